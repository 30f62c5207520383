// Stand-in for Google Play Games Services v2's SnapshotMetadataChange (play-services-games-v2 is not
// served).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
