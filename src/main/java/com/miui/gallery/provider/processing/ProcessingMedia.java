package com.miui.gallery.provider.processing;

/**
 * A media that the camera reports as still processing (a row of its processing list), as opposed
 * to a {@link ProcessingItem} that the gallery adds itself.
 */
public class ProcessingMedia extends ProcessingItem {

    public ProcessingMedia(long mediaStoreId, String path, boolean isBlurred, long timeStamp) {
        super(mediaStoreId, path, isBlurred, timeStamp);
    }
}
