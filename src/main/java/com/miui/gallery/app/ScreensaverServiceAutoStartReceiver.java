package com.miui.gallery.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

/**
 * BroadcastReceiver that starts the screensaver service on boot or when the privacy mode changes,
 * unless the privacy mode is enabled.
 */
public class ScreensaverServiceAutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidContext.startEntryClass(context);

        boolean isBootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        boolean isPrivacyModeChanged = ApplicationHelper.getIntentProvider()
                .getActionPrivacyModeChanged().equals(intent.getAction());
        boolean isPrivacyModeEnabled = GalleryUtils.isPrivacyModeEnabled();

        // Only boot or a privacy-mode change starts the service, and never while privacy mode is
        // on. The service stops itself if the screensaver is off.
        if ((isBootCompleted || isPrivacyModeChanged) && !isPrivacyModeEnabled) {
            context.startService(new Intent(context, ScreensaverService.class));
        }
    }
}
