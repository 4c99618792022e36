/*
 * Uses the enabled state of this receiver component, kept by PackageManager, as a persisted
 * boolean for the priority storage setting; onReceive does nothing. isPriorityStorage reads the
 * component state through the app context and falls back to a boolean resource when the state was
 * never changed. setPriorityStorage writes enabled or disabled without killing the app.
 */
package com.miui.gallery.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;

/**
 * The enabled state of this component stores the priority storage setting.
 */
public class PriorityStorageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public static boolean isPriorityStorage() {
        Context context = GalleryApp.sGetAndroidContext();
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, PriorityStorageBroadcastReceiver.class);
        int ret = packageManager.getComponentEnabledSetting(componentName);

        boolean result;
        // DEFAULT means the state was never set, so the packaged resource decides. ENABLED gives
        // true, and any other state, such as disabled, reads as false.
        switch(ret) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                result = context.getResources().getBoolean(R.bool.priority_storage);
                break;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static void setPriorityStorage(boolean enabled) {
        Context context = GalleryApp.sGetAndroidContext();

        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, PriorityStorageBroadcastReceiver.class);

        int newState;
        if (enabled) {
            newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        // DONT_KILL_APP keeps the running process alive while the component state changes.
        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);

    }
}
