package com.drariro.sdk.client;

/**
 * The caller's photos for the photo show: the one before or after a photo (looping at the ends
 * when asked); the client answers the service's photo-source calls through it.
 */
public interface DrariRoPhotoSource {
    String getPrevPhoto(String path, boolean isLoop);

    String getNextPhoto(String path, boolean isLoop);
}
