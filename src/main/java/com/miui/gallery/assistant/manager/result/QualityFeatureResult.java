/*
 * Carries one image's QualityScore and stores it on a MediaFeature when applied. A null feature is
 * ignored.
 */
package com.miui.gallery.assistant.manager.result;

import com.miui.gallery.assistant.jni.score.QualityScore;
import com.miui.gallery.assistant.model.MediaFeature;

public class QualityFeatureResult extends ImageFeatureResult {
    public QualityScore mQualityScore;

    public QualityFeatureResult(QualityScore score, long imageId) {
        super(0, imageId);
        this.mQualityScore = score;
    }

    /**
     * The score stays null here, so applying this result writes a null score onto the feature.
     */
    public QualityFeatureResult(int code, long imageId) {
        super(code, imageId);
    }

    @Override
    public void updateMediaFeature(MediaFeature mediaFeature) {
        if (mediaFeature != null) {
            mediaFeature.setQualityScore(getQualityScore());
        }
    }

    public QualityScore getQualityScore() {
        return mQualityScore;
    }
}
