/*
 * Holds per-frame float arrays keyed by frame number, along with a MIME type and a flag; setOutPut
 * replaces any earlier array for the same frame, and getOutput returns the live map itself.
 */
package com.miui.gallery.search.utils;

import android.util.ArrayMap;

public class MediaVisionFeatureResultInfo {
    public int mMimeType;
    public int mFlag;
    public ArrayMap<Long, float[]> mFrameOutputs = new ArrayMap<>();

    public MediaVisionFeatureResultInfo(int mimeType) {
        this.mMimeType = mimeType;
    }

    public int getFlag() {
        return this.mFlag;
    }

    public ArrayMap<Long, float[]> getOutput() {
        return this.mFrameOutputs;
    }

    public void setOutPut(long frameNum, float[] output) {
        this.mFrameOutputs.put(Long.valueOf(frameNum), output);
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }
}
