/*
 * Holds one image's SceneResult with code 0, or a status code alone. Unlike the other image
 * results, applying it leaves the MediaFeature unchanged.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.jni.filter.SceneResult;
import com.miui.gallery.assistant.model.MediaFeature;

public class SceneFeatureResult extends ImageFeatureResult {
    public SceneResult mSceneResult;
    public SceneFeatureResult(SceneResult sceneResult, long imageId) {
        super(0, imageId);
        this.mSceneResult = sceneResult;
    }

    /**
     * mSceneResult stays null with this constructor.
     */
    public SceneFeatureResult(int code, long imageId) {
        super(code, imageId);
    }

    @Override
    public void updateMediaFeature(MediaFeature mediaFeature) {
        // Scene results are not written to the media feature.
    }
}
