package com.miui.gallery.util;

/**
 * The app-update check: tells its listener whether an update waits (a red dot to show) or not.
 */
public class RequestUpdateHelper {

    public interface OnRequestUpdateFinishListener {
        void onRedDotShow();

        void onNotUpdate();
    }
}
