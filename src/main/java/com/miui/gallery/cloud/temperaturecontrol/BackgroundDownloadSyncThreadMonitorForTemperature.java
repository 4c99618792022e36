/*
 * Keeps a static flag that allows background download sync by device temperature, with a gap
 * between the two thresholds. A reading above the configured maximum blocks sync, and only a
 * reading below the separate resume threshold allows it again. Only sync thread type 2 attaches
 * the shared instance to TemperatureChangedListener, and being plugged in overrides the flag.
 */
package com.miui.gallery.cloud.temperaturecontrol;

import android.content.Context;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.preference.GalleryPreferences;

public class BackgroundDownloadSyncThreadMonitorForTemperature implements TemperatureChangedListener.TemperatureListener {
    private static BackgroundDownloadSyncThreadMonitorForTemperature mInstance = null;
    public static boolean sCouldSyncConsiderTemperature = true;

    private BackgroundDownloadSyncThreadMonitorForTemperature() {
    }

    public static void startMonitor(int syncThreadType) {
        if (syncThreadType == 2) {
            if (mInstance == null) {
                mInstance = new BackgroundDownloadSyncThreadMonitorForTemperature();
            }
            // Repeated starts add the same instance again, which the listener set stores only
            // once.
            TemperatureChangedListener.addListener(mInstance);
        }
    }

    public static void endMonitor(int syncThreadType) {
        if (syncThreadType == 2) {
            // If start was never called, mInstance is null here, and removeListener ignores null.
            TemperatureChangedListener.removeListener(mInstance);
        }
    }

    public void notifyTemperatureChanged(float celsius) {
        // Readings between the two thresholds leave the flag unchanged. For example, with limits
        // of 45 and 40, a reading of 42 keeps whatever the last crossing set.
        if (celsius > SyncConditionManager.sGetSyncConfig().MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC) {
            sCouldSyncConsiderTemperature = false;
        } else if (celsius < SyncConditionManager.sGetSyncConfig().MAX_TEMPERATURE_ALLOWED_WHEN_BACKGROUND_SYNC_BEGIN) {
            sCouldSyncConsiderTemperature = true;
        }
    }

    public static boolean isTemperatureCanSync(Context context) {
        // Being plugged in allows sync whatever the last temperature reading was.
        return sCouldSyncConsiderTemperature || GalleryPreferences.Sync.getIsPlugged();
    }
}
