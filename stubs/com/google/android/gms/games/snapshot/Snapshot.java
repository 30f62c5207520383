// Stand-in for Google Play Games Services v2's Snapshot (play-services-games-v2 is not served).
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotMetadata getMetadata();

    SnapshotContents getSnapshotContents();
}
