/*
 * Declares native entry points that load face models, run detection or recognition on bitmaps and
 * release the models; all work happens in native code, and this class holds no Java state.
 */
package com.miui.gallery.ai.preprocess;

import android.graphics.Bitmap;

public class SCRFDNcnn {

    public native boolean loadModel();

    public native boolean loadFaceFeatureModel();

    public native boolean recognition(Bitmap inputBitmap, Bitmap inputAvatar, boolean useGPU, int detectorPath, int recognizerPath);

    public native boolean start(Bitmap inputBitmap, boolean useGPU, int detectorPath, int recognizerPath);

    public native void release();

    public native void releaseFaceFeatureModel();
}
