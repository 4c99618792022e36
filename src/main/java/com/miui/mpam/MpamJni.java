package com.miui.mpam;

import android.util.Log;

public class MpamJni {
    private static boolean loadFlag = false;

    static {
        try {
            System.loadLibrary("mpam_jni");
            loadFlag = true;

            Log.d("MPAM", "load library success");
        } catch(Throwable t) {
            Log.e("MPAM", "load library failed," + t.toString());
            loadFlag = false;
        }
    }

    public static boolean isLibraryLoaded() {
        return loadFlag;
    }

    /**
     * Set scenario id in the native library.
     *
     * @param scene   The scenario id
     */
    public static native void nSetScenario(int scene);
}
