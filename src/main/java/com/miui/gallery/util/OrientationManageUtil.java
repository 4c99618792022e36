/*
 * Chooses an activity's requested orientation from the device form factor and the system
 * auto-rotate setting, and keeps it in step with that setting. changeScreenOrientation pins
 * non-pad devices to portrait. On other devices it applies the lock state and asks the supplied
 * helper to register an observer, after which SystemOrientationLockObserver reapplies the choice
 * on each setting change.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class OrientationManageUtil {
    public static boolean isScreenOrientationLocked(Context context) {
        // The accelerometer_rotation setting is 0 when auto-rotate is off, and a missing value
        // also defaults to 0, so it counts as locked.
        return Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation", 0) == 0;
    }

    public static void changeScreenOrientation(Configuration configuration, Activity activity, OrientationLockObserveHelper orientationLockObserveHelper) {
        if (configuration == null || activity == null) {
            return;
        }
        // Phones stay in portrait; pads and foldables follow the system rotation lock
        if (!BaseBuildUtil.isPad() && (!BaseBuildUtil.isFoldableDevice() || !BaseBuildUtil.isLargeScreenIndependentOrientation())) {
            SystemUiUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity);
            return;
        }
        if (isScreenOrientationLocked(activity)) {
            SystemUiUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND, activity);
        } else {
            SystemUiUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity);
        }
        // The helper is called only on this path, after the first orientation is set, so it must
        // be non-null here.
        orientationLockObserveHelper.registerOrientationLockObserver();
    }

    public static class SystemOrientationLockObserver extends ContentObserver {
        /**
         * Weak reference, so a registered observer does not keep the activity alive; once the
         * activity is collected, onChange does nothing.
         */
        public WeakReference<Context> mContextRef;

        public SystemOrientationLockObserver(Handler handler, Context context) {
            super(handler);
            this.mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onChange(boolean selfChange) {
            Context context = this.mContextRef.get();
            if (context == null) {
                return;
            }
            if (OrientationManageUtil.isScreenOrientationLocked(context)) {
                // When rotation is locked, the current display rotation becomes a fixed
                // orientation, for example ROTATION_90 gives SCREEN_ORIENTATION_LANDSCAPE, so the
                // screen stays as it is now. The context is cast to Activity, so it must be one.
                SystemUiUtil.setRequestedOrientation(OrientationManageUtil.getScreenOrientation(((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation()), (Activity) context);
            } else {
                SystemUiUtil.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR, (Activity) context);
            }
        }
    }

    // Maps a display rotation to the matching requested screen orientation
    public static int getScreenOrientation(int rotation) {
        // Any rotation other than the four Surface values gives SCREEN_ORIENTATION_USER.
        if (rotation != Surface.ROTATION_0) {
            if (rotation != Surface.ROTATION_90) {
                return rotation != Surface.ROTATION_180 ? rotation != Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public interface OrientationLockObserveHelper {
        void registerOrientationLockObserver();
    }
}
