/*
 * Disables app components through PackageManager without killing the app process, and checks the
 * current state first.
 */
package com.miui.gallery.util;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.miui.gallery.GalleryApp;

public class ComponentUtils {

    public static void setComponentDisable(ComponentName componentName) {
        PackageManager pm = GalleryApp.sGetAndroidContext().getPackageManager();
        if(!isComponentDisabled(componentName)) {
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static boolean isComponentDisabled(ComponentName componentName) {
        PackageManager pm = GalleryApp.sGetAndroidContext().getPackageManager();
        // Only an explicitly set disabled state counts. A component left at its manifest default
        // reads as COMPONENT_ENABLED_STATE_DEFAULT and is reported as not disabled.
        return pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
