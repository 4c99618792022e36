package us.renbenix.edit.sdk.core;

/**
 * Told when an effect install starts (on the calling thread) and when it ends, with its code
 * (InstallAsyncTask: 200 done, 400 failed; UnInstallAsyncTask: 0 done, 1 failed).
 */
public interface IPGInstallCallback {
    void onInstallStart();

    void onInstallFinish(int code);
}
