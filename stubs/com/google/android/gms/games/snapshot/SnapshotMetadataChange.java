/*
 * Part of the stand-in for Google Play Games services (not served): the metadata that committing a
 * snapshot changes (null: unchanged).
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new Builder().build();

    private final String description;
    private final Long playedTimeMillis;
    private final Long progressValue;
    private final Bitmap coverImage;

    private SnapshotMetadataChange(Builder b) {
        description = b.description;
        playedTimeMillis = b.playedTimeMillis;
        progressValue = b.progressValue;
        coverImage = b.coverImage;
    }

    public String getDescription() { return description; }
    public Long getPlayedTimeMillis() { return playedTimeMillis; }
    public Long getProgressValue() { return progressValue; }
    public Bitmap getCoverImage() { return coverImage; }

    public static final class Builder {
        private String description;
        private Long playedTimeMillis;
        private Long progressValue;
        private Bitmap coverImage;

        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setPlayedTimeMillis(long playedTimeMillis) { this.playedTimeMillis = playedTimeMillis; return this; }
        public Builder setProgressValue(long progressValue) { this.progressValue = progressValue; return this; }
        public Builder setCoverImage(Bitmap coverImage) { this.coverImage = coverImage; return this; }

        public SnapshotMetadataChange build() { return new SnapshotMetadataChange(this); }
    }
}
