// Stand-in for Google Play Games Services v2's SnapshotMetadata (play-services-games-v2 is not
// served).
package com.google.android.gms.games.snapshot;

import android.net.Uri;

public interface SnapshotMetadata {
    String getUniqueName();

    String getDescription();

    String getDeviceName();

    Uri getCoverImageUri();

    long getPlayedTime();

    long getLastModifiedTimestamp();
}
