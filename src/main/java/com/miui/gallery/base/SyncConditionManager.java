package com.miui.gallery.base;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncstate.SyncStateUtil;
import com.miui.gallery.cloud.temperaturecontrol.BackgroundDownloadSyncThreadMonitorForTemperature;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.ServerControlledList;
import com.miui.gallery.util.SyncConfig;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.SyncLogger;

/**
 * Whether a sync request of a priority may run now: 0 go on, 2 stop the sync (signed out, sync off, no consent,
 * a background request without the network it needs), 3 put the request off (no network for a request that the
 * user waits for, a background backup off the charger when the settings ask for one), 4 let a background thumbnail
 * download sleep while the device is hot (the temperature monitor's rule).
 */
public class SyncConditionManager {
    private static final String TAG = "SyncConditionManager";
    public static final int RESULT_OK = 0;
    public static final int RESULT_EXIT = 2;
    public static final int RESULT_INTERRUPT = 3;
    public static final int RESULT_SLEEP = 4;

    private static SyncConfig sSyncConfig;

    private SyncConditionManager() {
    }

    public static int check(int priority) {
        Context context = GalleryApp.sGetAndroidContext();
        if (!SyncUtil.isGalleryCloudSyncable(context) || !BaseGalleryPreferences.CTA.canConnectNetwork()) {
            return RESULT_EXIT;
        }
        if (!BaseNetworkUtils.isNetworkConnected()) {
            SyncLogger.i(TAG, "check net not connected, priority " + priority);
            return RequestItemBase.isBackgroundPriority(priority) ? RESULT_EXIT : RESULT_INTERRUPT;
        }
        if (RequestItemBase.isCancellablePriority(priority)) {
            if (RequestItemBase.isBackgroundMicroOrThumnailDownloadPriority(priority)
                    && !BackgroundDownloadSyncThreadMonitorForTemperature.isTemperatureCanSync(context)) {
                SyncLogger.i(TAG, "temperature is high, priority " + priority);
                return RESULT_SLEEP;
            }
            if ((priority == 2 || priority == 4) && !GalleryPreferences.Sync.getPowerCanSync()
                    && !GalleryPreferences.Sync.getIsPlugged()) {
                return RESULT_INTERRUPT;
            }
            if (RequestItemBase.isBackgroundPriority(priority) && BaseNetworkUtils.isActiveNetworkMetered()) {
                return RESULT_EXIT;
            }
        }
        return RESULT_OK;
    }

    /** As check, and a request that is no longer waiting or running is put off. */
    public static int checkForItem(RequestItemBase item) {
        int result = check(item.priority);
        if (result == RESULT_OK && item.getStatus() != RequestItemBase.STATUS_WAITING
                && item.getStatus() != RequestItemBase.STATUS_RUNNING) {
            result = RESULT_INTERRUPT;
        }
        return result;
    }

    /** RESULT_EXIT when the cloud says that the account's space is full, else RESULT_OK. */
    public static int checkCloudSpace(Context context) {
        SyncStateUtil.CloudSpaceInfo info = SyncStateUtil.getCloudSpaceInfo(context);
        return info != null && info.mInfo != null && info.mInfo.isSpaceFull() ? RESULT_EXIT : RESULT_OK;
    }

    public static synchronized SyncConfig sGetSyncConfig() {
        if (sSyncConfig == null) {
            sSyncConfig = ServerControlledList.getSyncConfig();
            if (sSyncConfig == null) {
                sSyncConfig = new SyncConfig();
            }
        }
        return sSyncConfig;
    }
}
