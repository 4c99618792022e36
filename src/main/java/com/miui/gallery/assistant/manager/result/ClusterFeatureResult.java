/*
 * Carries one image's cluster feature vector and copies it into a MediaFeature on update. A null
 * feature is ignored.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.model.MediaFeature;

public class ClusterFeatureResult extends ImageFeatureResult {
    public Float[] mClusterFeature;

    public ClusterFeatureResult(Float[] clusterFeature, long imageId) {
        super(0, imageId);
        this.mClusterFeature = clusterFeature;
    }

    /**
     * The vector stays null with this constructor, so updateMediaFeature would then set a null
     * cluster feature on the target.
     */
    public ClusterFeatureResult(int code, long imageId) {
        super(code, imageId);
    }

    @Override
    public void updateMediaFeature(MediaFeature mediaFeature) {
        if (mediaFeature != null) {
            mediaFeature.setClusterFeature(getClusterFeature());
        }
    }

    public Float[] getClusterFeature() {
        return mClusterFeature;
    }
}
