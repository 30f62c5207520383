// Stand-in for Google Play Games Services v2's SnapshotMetadataChange (play-services-games-v2 is not
// served): the description and played time a commit sets (null: unchanged). The cover image is not
// kept.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private final String description;
    private final Long playedTimeMillis;

    private SnapshotMetadataChange(String description, Long playedTimeMillis) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }

    public String getDescription() {
        return description;
    }

    public Long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        /**
         * The bitmap is dropped here, unlike Play Games, whose builder keeps it as the cover image
         * a commit saves.
         */
        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis);
        }
    }
}
