// Stand-in for Google Play Games Services v2's SnapshotContents (play-services-games-v2 is not
// served).
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
