/*
 * Runs one-time setup once the CTA check is allowed. The first call sets a static flag and queues
 * cloud sync setup, an account check, tracking and cloud config initialization on a background
 * thread. Later calls return immediately.
 */
package com.miui.gallery.util;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.cloudcontrol.CloudControlManager;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.concurrent.ThreadManager;

public class CTACheckedUtil {
    public static boolean sIsCTAAllowed;

    public static void onCTAAllowedInit() {
        if (sIsCTAAllowed) {
            return;
        }
        DefaultLogger.w("CTACheckedUtil", "onCTAAllowedInit");
        sIsCTAAllowed = true;
        ThreadManager.execute(31, () -> {
            try {
                CloudUtils.setSyncAutomatically();
                CloudUtils.checkAccount(null, true, null);
                TrackController.init(GalleryApp.sGetAndroidContext());
                CloudControlManager.getInstance().initCloudConfig(GalleryApp.sGetAndroidContext());
            } catch (Exception e) {
                DefaultLogger.e("CTACheckedUtil", "CTA allowed, initialize error:%s", e);
            }
        });
    }
}
