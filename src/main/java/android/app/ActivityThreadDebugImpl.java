/*
 * Debug hooks for the app's main thread. One initializes the resource monitor when an application
 * binds, and the other reports whether the current process holds any activity still at or before
 * the pause state.
 */
package android.app;

import android.content.Context;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import miui.stability.ResMonitorStub;

public class ActivityThreadDebugImpl implements ActivityThreadDebugStub {
    private static final String TAG;

    private static final int ON_PAUSE = 4;

    public void onBindApplication(Application app) {
        Context appContext = app.getApplicationContext();
        if (appContext != null) {
            try {
                ResMonitorStub.getInstance().init(appContext);
            } catch (Exception e) {
                // An init failure is logged with the package name and not rethrown, so binding
                // continues.
                Log.w(TAG, "Caught exception in onBindApplication: " + e + ". App: " +
                        appContext.getPackageName());
            }
        } else {
            Log.w(TAG, "AppContext is null. Cannot init ResMonitor!");
        }
    }

    public static boolean hasVisibleActivities() {
        ActivityThread thread = ActivityThread.currentActivityThread();
        if (thread == null || thread.mActivities == null) {
            return false;
        }
        ArrayMap<IBinder, ActivityThread.ActivityClientRecord> activities = thread.mActivities;
        for (int i = 0; i < activities.size(); i++) {
            ActivityThread.ActivityClientRecord r = activities.valueAt(i);
            // A record counts when it has an activity and its state is ON_PAUSE (4) or lower; a
            // later state, such as stopped, does not.
            if (r.activity != null && r.getLifecycleState() <= ON_PAUSE) {
                return true;
            }
        }
        return false;
    }

    static {
        TAG = ActivityThreadDebugImpl.class.getSimpleName();
    }
}
