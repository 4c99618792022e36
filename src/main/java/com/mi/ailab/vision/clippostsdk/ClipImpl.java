/*
 * Wraps three native scoring functions from the ClipPostSDK library, which loads once when the
 * class initializes. Each public method passes its arguments straight to its private native
 * counterpart and returns that result unchanged.
 */
package com.mi.ailab.vision.clippostsdk;

import java.util.List;

public class ClipImpl {

    public static String TAG = ClipImpl.class.getSimpleName();

    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("ClipPostSDK");
    }


    public float getBestScore(float[] data) {
        return getBestScoreJni(data);
    }


    /**
     * The caller's ResultVideo goes to native code along with the list and text array.
     */
    public int getVideoSimilarityAndBeginFrame(List<float []> data, float[] text, Clip.ResultVideo resv) {
        return getVideoSimilarityAndBeginFrameJni(data, text, resv);
    }


    public float getBestVideoScore(float[] text, int searchcount){
        return getBestVideoScoreJni(text, searchcount);
    }


    private native float getBestScoreJni(float[] data);

    private native int getVideoSimilarityAndBeginFrameJni(List<float []> data, float[] text, Clip.ResultVideo resv);

    private native float getBestVideoScoreJni(float[] text, int searchcount);
}
