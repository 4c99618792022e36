package com.miui.gallery.assistant.jni.filter;

/**
 * The scene that the native filter finds in one image: its tag and the confidence of it.
 */
public class SceneResult {
    public int mTag;
    public float mConfidence;

    public SceneResult(int tag, float confidence) {
        mTag = tag;
        mConfidence = confidence;
    }
}
