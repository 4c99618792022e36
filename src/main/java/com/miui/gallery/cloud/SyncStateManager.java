/*
 * Decides, per sync priority, whether work may proceed, returning one of the RESULT_ codes. Each
 * priority has one lazily created instance in a 13-slot array, reached through the static methods.
 * A check combines the instance's cancel flag, cloud syncability, CTA network consent and a
 * network, charging and temperature test. An EXIT from that test cancels the priority, which stays
 * cancelled until setCancelled(priority, false). sGetSyncConfig loads the sync configuration once
 * and keeps it.
 */
package com.miui.gallery.cloud;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.temperaturecontrol.BackgroundDownloadSyncThreadMonitorForTemperature;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.PreferenceHelper;
import com.miui.gallery.util.ServerControlledList;
import com.miui.gallery.util.SyncConfig;
import com.miui.gallery.util.SyncLog;

public class SyncStateManager {
    public static final String TAG = "SyncStateManager";

    public static final int RESULT_OK = 0;
    public static final int RESULT_EXIT = 2;
    public static final int RESULT_INTERRUPT = 3;
    public static final int RESULT_SLEEP = 4;
    public static final int RESULT_NETWORK_ERROR = 5;

    private static SyncConfig sSyncConfig;
    private static Object sSyncConfigLock = new Object();

    /**
     * Indexed directly by priority, so priorities must be 0 to 12 or instance throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final SyncStateManager[] sInstances = new SyncStateManager[13];

    private boolean mCanceled = false;
    private final int mPriority;

    private SyncStateManager(int priority) {
        mPriority = priority;
    }

    /**
     * True if cancelled explicitly or if the gallery cloud is not syncable, so the result can
     * change without setCanceled.
     */
    private synchronized boolean isCanceled() {
        Context context = GalleryApp.sGetAndroidContext();
        return mCanceled || !GalleryCloudUtils.isGalleryCloudSyncable(context);
    }


    private synchronized void setCanceled(boolean cancelled) {
        SyncLog.d(TAG, "setCanceled: " + cancelled + ", call stack: " + GalleryUtils.getCallStackInfo());
        mCanceled = cancelled;
    }

    /**
     * Any non-EXIT result from checkNetAndPower is replaced by EXIT if the instance counts as
     * cancelled when re-checked.
     */
    private synchronized int checkStateInternal() {
        int result = checkNetAndPower();
        if (isCanceled()) {
            result = RESULT_EXIT;
        }
        return result;
    }

    /**
     * Only an OK result is narrowed: an item whose status is not 0 turns it into INTERRUPT, and
     * other results pass through.
     */
    private synchronized int checkForItemInternal(RequestItemBase item) {
        int result = checkStateInternal();
        if (result == RESULT_OK && item.getStatus() != 0) {
            result = RESULT_INTERRUPT;
        }
        return result;
    }

    /**
     * Checked in order: cancel, CTA consent, then environment. Since an environment EXIT sets the
     * cancel flag, later checks return EXIT from the first branch even after conditions recover.
     */
    private synchronized int checkNetAndPower() {
        int result;
        if (isCanceled()) {
            // 1、已经被 cancel 了
            result = RESULT_EXIT;
        } else if (!PreferenceHelper.CTA.canConnectNetwork()) {
            SyncLog.d(TAG, "check cta false");
            result = RESULT_EXIT;
        } else {
            result = checkNetAndPowerAndTemperature(mPriority);
            if (result == RESULT_EXIT) {
                setCanceled(true);
            }
            SyncLog.d(TAG, "check network and power, priority=" + mPriority + ", result=" + result);
        }
        return result;
    }

    /**
     * Starts at OK and downgrades by priority. Examples: priority 6 on an unmetered network while
     * not plugged in gives INTERRUPT; 9 or 8 on a metered network gives INTERRUPT; 10 on a metered
     * network stays OK; a background priority on a metered network with Wi-Fi-only backup gives
     * EXIT.
     */
    private static int checkNetAndPowerAndTemperature(int priority) {
        int returnStatus = RESULT_OK;
        Context context = GalleryApp.sGetAndroidContext();

        // 是否有网络
        boolean hasNet = NetworkUtils.isNetworkConnected(context);
        // 仅在 Wifi 下同步（设置）
        boolean backupOnlyInWifi = PreferenceHelper.Sync.getBackupOnlyInWifi();
        // 当前网络是否为非计量网络
        boolean isFreeNet = hasNet && !NetworkUtils.isActiveNetworkMetered();
        // 是否允许在非充电状态下同步
        boolean canSyncNoCharging = PreferenceHelper.Sync.getPowerCanSync();
        boolean charge = PreferenceHelper.Sync.getIsPlugged();

        //是否可以拉取温度
        boolean canSyncTemperature = BackgroundDownloadSyncThreadMonitorForTemperature.isTemperatureCanSync(context);

        // 1、判断基本网络
        if (!hasNet) { // 没有网络
            SyncLog.i(TAG, "check net not connected");
            returnStatus = RequestItemBase.isBackgroundPriority(priority) ? RESULT_EXIT : RESULT_INTERRUPT;
        } else if (RequestItemBase.isCancellablePriority(priority)) {
            if (!canSyncTemperature && RequestItemBase.isBackgroundMicroOrThumnailDownloadPriority(priority)) {
                SyncLog.i(TAG, "temperature is high ！");
                returnStatus = RESULT_SLEEP;
            } else if (isFreeNet) {
                if (priority == 6 && !charge) {
                    returnStatus = RESULT_INTERRUPT;
                } else if ((priority == 4 || priority == 2) && !canSyncNoCharging) {
                    returnStatus = RESULT_INTERRUPT;
                }
            } else if (priority == 9 || priority == 8) {
                returnStatus = RESULT_INTERRUPT;
            } else if (priority != 10) {
                // With Wi-Fi-only backup on, only background priorities are stopped; the rest stay
                // OK.
                if (backupOnlyInWifi) { // 判断仅wifi导致的退出
                    if (RequestItemBase.isBackgroundPriority(priority)) {
                        returnStatus = RESULT_EXIT;
                    }
                } else if (!canSyncNoCharging && (priority == 4 || priority == 2)) {
                    returnStatus = RESULT_INTERRUPT;
                } else if (RequestItemBase.getDownloadTypeByPriority(priority) != 0 && RequestItemBase.isBackgroundPriority(priority)) {
                    returnStatus = RESULT_EXIT;
                }
            }
        }
        return returnStatus;
    }

    /**
     * Class-synchronized, so concurrent callers for the same priority share a single instance.
     */
    private static synchronized SyncStateManager instance(int priority) {
        if (sInstances[priority] == null) {
            sInstances[priority] = new SyncStateManager(priority);
        }
        return sInstances[priority];
    }

    public static void setCancelled(int priority, boolean cancelled) {
        instance(priority).setCanceled(cancelled);
    }

    /**
     * Visits every index 0 to 12 and changes only those that RequestItemBase treats as background.
     */
    public static void setCancelledForAllBackground(boolean cancelled) {
        for (int priority = 0; priority < sInstances.length; ++priority) {
            if (RequestItemBase.isBackgroundPriority(priority)) {
                setCancelled(priority, cancelled);
            }
        }
    }

    public static boolean isCancelled(int priority) {
        return instance(priority).isCanceled();
    }

    public static int check(int priority) {
        return instance(priority).checkStateInternal();
    }

    public static int checkForItem(RequestItemBase item) {
        return instance(item.priority).checkForItemInternal(item);
    }

    /**
     * Loaded on first call and never reloaded; a null from ServerControlledList falls back to a
     * default SyncConfig.
     */
    public static SyncConfig sGetSyncConfig() {
        synchronized (sSyncConfigLock) {
            if (sSyncConfig == null) {
                sSyncConfig = ServerControlledList.getSyncConfig();
                if (sSyncConfig == null) {
                    sSyncConfig = new SyncConfig();
                }
            }
            return sSyncConfig;
        }
    }
}
