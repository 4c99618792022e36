/*
 * Reports whether an activity is in multi-window mode, returning false for a null activity or when
 * the platform call throws.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.app.Activity;

public class AppUtils {
    public static boolean isInMultiWindowMode(Activity activity) {
        if (activity != null) {
            try {
                return activity.isInMultiWindowMode();
            }catch (Exception ex){
                return false;
            }
        }
        return false;
    }
}
