/*
 * Carries the outcome of face analysis: either a status code alone, or code 0 with the analysed
 * items and their cluster information.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.MediaFeatureItem;

import java.util.List;

public class AnalyticGalleryFaceResult extends AlgorithmResult {
    public List<MediaFeatureItem> mFaceResult;
    public List<FaceClusterInfo> mClusterInfo;

    /**
     * Both lists stay null with this constructor, so callers of either getter must handle null.
     */
    public AnalyticGalleryFaceResult(int code) {
        super(code);
    }

    public AnalyticGalleryFaceResult(List<MediaFeatureItem> result, List<FaceClusterInfo> clusterInfo) {
        // Code 0 marks the data-carrying form.
        super(0);
        this.mFaceResult = result;
        this.mClusterInfo = clusterInfo;
    }

    public List<MediaFeatureItem> getFaceResult() {
        return mFaceResult;
    }

    public List<FaceClusterInfo> getClusterInfo() {
        return mClusterInfo;
    }

}
