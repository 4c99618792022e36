/*
 * Collects counts of images and videos still to back up and freezes them into a
 * GooglePhotosMediaRemainingToBackUp. build snapshots the current fields, so one builder can make
 * several results, and later setter calls leave earlier results unchanged.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosMediaRemainingToBackUp that GooglePhotosMediaRemainingToBackUp.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzal extends zzax {
    /**
     * No range check is made: a negative count passes through to the built value unchanged.
     */
    private long imagesRemaining;
    private long videosRemaining;

    @Override
    public zzax setImagesRemaining(long imagesRemaining) {
        this.imagesRemaining = imagesRemaining;
        return this;
    }

    @Override
    public zzax setVideosRemaining(long videosRemaining) {
        this.videosRemaining = videosRemaining;
        return this;
    }

    @Override
    public GooglePhotosMediaRemainingToBackUp build() {
        final long imagesRemainingValue = imagesRemaining;
        final long videosRemainingValue = videosRemaining;
        return new GooglePhotosMediaRemainingToBackUp() {
            @Override
            public long getImagesRemaining() {
                return imagesRemainingValue;
            }

            @Override
            public long getVideosRemaining() {
                return videosRemainingValue;
            }
        };
    }
}
