/*
 * Keeps one process-wide application Context in a static field; init sets it and passes it to the
 * DeviceUtils singleton, and getAppContext returns null until init has run.
 */
package com.xiaomi.videocomponent.framework;

import android.content.Context;
import android.util.Log;

import com.xiaomi.videocomponent.framework.utils.DeviceUtils;

public class ApplicationContextHolder {

    public static Context mApplication;

    public static void init(Context context) {
        Log.d("ApplicationContextHolder", "init: ");
        // Stores the application Context rather than the caller's, so a passed-in Activity is not
        // held by the static field.
        mApplication = context.getApplicationContext();
        DeviceUtils.getInstance().init(mApplication);
    }

    public static Context getAppContext() {
        return mApplication;
    }

}
