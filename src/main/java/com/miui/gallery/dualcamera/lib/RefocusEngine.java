/*
 * Lazily created, process-wide singleton whose refocus and cancel calls return false and whose
 * listener and lifecycle methods do nothing.
 */
package com.miui.gallery.dualcamera.lib;

public class RefocusEngine {
    private static final String TAG = "RefocusEngine";
    private static RefocusEngine sInstance;

    private RefocusEngine() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized RefocusEngine getInstance() {
        if (sInstance == null) {
            sInstance = new RefocusEngine();
        }
        return sInstance;
    }

    public boolean refocus(String filePath, OnRefocusListener onRefocusListener, boolean value) {
        return false;
    }

    public boolean cancel(String filePath) {
        return false;
    }

    public void unregisterListener(OnRefocusListener listener) {

    }

    public void resume() {

    }

    public void pause() {

    }

    public void waitPause() {

    }

    public void release() {

    }

}
