/*
 * Base for an installable SDK: subclasses check and perform the installation and report the
 * outcome through notifyInstallResult, which passes a result code to each registered
 * InstallCallback.
 */
package com.miui.gallery.editor.photo.core;

import android.content.Context;

import java.util.ArrayList;

public abstract class SDKProvider {

    private Context mContext;
    private ArrayList<InstallCallback> mInstallCallbacks;

    public SDKProvider(Context context) {
        mContext = context;
    }

    public void addInstallCallback(InstallCallback callback) {
        // The list is created on first registration; duplicates are kept, so a callback added
        // twice is notified twice.
        if (mInstallCallbacks == null) {
            mInstallCallbacks = new ArrayList<>();
        }
        mInstallCallbacks.add(callback);
    }

    public void removeInstallCallback(InstallCallback callback) {
        if (mInstallCallbacks != null) {
            mInstallCallbacks.remove(callback);
        }
    }

    public abstract boolean isInstalled();

    public abstract void install();

    protected Context getContext() {
        return mContext;
    }

    protected void notifyInstallResult(int result) {
        if (mInstallCallbacks != null) {
            // Iterates over a copy so callbacks may add or remove listeners while being notified.
            ArrayList<InstallCallback> callbacks = (ArrayList<InstallCallback>) mInstallCallbacks.clone();
            for (InstallCallback callback : callbacks) {
                callback.onDone(result);
            }
        }
    }

    public interface InstallCallback {
        int CODE_SUCCESS = 0x00;
        int CODE_FAILED = 0x01;

        void onDone(int code);
    }
}
