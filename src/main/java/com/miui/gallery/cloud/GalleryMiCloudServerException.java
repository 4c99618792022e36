package com.miui.gallery.cloud;

/**
 * The cloud (or the AI image service) answered with an error code: as base.exception.GalleryMiCloudServerException,
 * under the name that the AI requests and the device provider throw.
 */
public class GalleryMiCloudServerException extends com.miui.gallery.base.exception.GalleryMiCloudServerException {
    public GalleryMiCloudServerException(int errorCode, String message) {
        super(errorCode, message);
    }
}
