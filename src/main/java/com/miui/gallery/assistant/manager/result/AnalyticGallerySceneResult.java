/*
 * Holds scene analysis output over media items: either a status code alone, or code 0 with the
 * item list and a list of Integer scene updates.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.model.MediaFeatureItem;

import java.util.List;

public class AnalyticGallerySceneResult extends AlgorithmResult {
    public List<MediaFeatureItem> mFaceResult;
    public List<Integer> mSceneUpdate;

    /**
     * Both lists stay null here, so getFaceResult and getSceneUpdateItem can return null.
     */
    public AnalyticGallerySceneResult(int code) {
        super(code);
    }

    public AnalyticGallerySceneResult(List<MediaFeatureItem> result, List<Integer> sceneUpdate) {
        super(0);
        this.mFaceResult = result;
        this.mSceneUpdate = sceneUpdate;
    }

    public List<MediaFeatureItem> getFaceResult() {
        return mFaceResult;
    }

    public List<Integer> getSceneUpdateItem() {
        return mSceneUpdate;
    }

}
