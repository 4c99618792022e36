package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosMediaRemainingToBackUp (the backup client fills it from the backup service's answer).
 */
public abstract class zzax {
    public abstract zzax setImagesRemaining(long imagesRemaining);

    public abstract zzax setVideosRemaining(long videosRemaining);

    public abstract GooglePhotosMediaRemainingToBackUp build();
}
