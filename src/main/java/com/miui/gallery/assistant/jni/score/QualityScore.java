package com.miui.gallery.assistant.jni.score;

/**
 * The quality scores of one image as the image-quality algorithm gives them, in its order:
 * exposure, saturation, balance, haze, noise, blur, composition, aesthetics (NIMA) and blur type.
 */
public class QualityScore {
    private final double[] mScores;

    public QualityScore(double[] scores) {
        mScores = scores;
    }

    public double[] getScores() {
        return mScores;
    }
}
