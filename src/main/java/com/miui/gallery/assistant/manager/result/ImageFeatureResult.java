/*
 * Base for results tied to one image id. Each subclass decides through updateMediaFeature how it
 * writes itself into a MediaFeature.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.model.MediaFeature;

public abstract class ImageFeatureResult extends AlgorithmResult {
    public final long mImageId;

    public ImageFeatureResult(int code, long imageId) {
        super(code);
        mImageId = imageId;
    }

    public abstract void updateMediaFeature(MediaFeature mediaFeature);
}
