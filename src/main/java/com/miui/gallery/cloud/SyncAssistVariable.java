/*
 * Static sync status shared across the app. Initiative syncs use a pending flag with a start time,
 * guarded by sSyncPendingLock, that stops counting as pending after 10 minutes. Server-to-owner
 * syncs use a progress flag with a start time used only to log duration.
 */
package com.miui.gallery.cloud;

import android.content.Context;

import com.miui.gallery.util.SyncLogger;

/**
 * 辅助云同步的一些变量值，用于获取同步状态等信息
 */
public class SyncAssistVariable {

    private static final String TAG = "SyncAssistVariable";
    /**
     * 10 * 60 * 1000 = 600,000 ms, after which a pending initiative sync no longer blocks a new
     * one.
     */
    private static final long SYNC_INITIATIVE_PENDING_INTERVAL = 10 * 60 * 1000;//10min

    private static boolean sSyncOwnerFromServerProgressing = false;
    private static long sSyncStartTime = 0;

    private static Object sSyncPendingLock = new Object();
    private static boolean sSyncInitiativePending;
    private static long sSyncInitiativePendingStartTime = 0;

    /**
     * Example: onSyncInitiativeStart at time t, then a check at t+5 min returns false and a check
     * at t+11 min returns true; after onSyncInitiativeEnd it returns true at once.
     */
    public static boolean canSyncInitiative() {
        synchronized (sSyncPendingLock) {
            boolean ret = (!sSyncInitiativePending) || (System.currentTimeMillis() - sSyncInitiativePendingStartTime) > SYNC_INITIATIVE_PENDING_INTERVAL;
            SyncLogger.i(TAG, "sSyncInitiativePending: %s, canSyncInitiative: %s", sSyncInitiativePending, ret);
            return ret;
        }
    }

    /**
     * Start and end must be paired; without the end call, new syncs stay blocked until the
     * 10-minute window passes.
     */
    public static void onSyncInitiativeStart(){
        synchronized (sSyncPendingLock) {
            sSyncInitiativePending = true;
            sSyncInitiativePendingStartTime = System.currentTimeMillis();
            SyncLogger.i(TAG, "onSyncInitiativeStart");
        }
    }

    public static void onSyncInitiativeEnd(){
        synchronized (sSyncPendingLock) {
            sSyncInitiativePending = false;
            sSyncInitiativePendingStartTime = 0;
            SyncLogger.i(TAG, "onSyncInitiativeEnd");
        }
    }

    /**
     * 从服务器同步当前用户数据开始时调用
     */
    public static void onSyncOwnerFromServerStart() {
        SyncLogger.d(TAG, "onSyncOwnerFromServerStart");
        sSyncOwnerFromServerProgressing = true;
        sSyncStartTime = System.currentTimeMillis();
    }

    /**
     * 从服务器同步当前用户数据结束时调用
     */
    public static void onSyncOwnerFromServerEnd(Context context) {
        // Logs and clears only after a matching start, so an end without a start does nothing.
        if(sSyncOwnerFromServerProgressing){
            SyncLogger.d(TAG, "onSyncOwnerFromServerEnd, time cost: %d", System.currentTimeMillis() - sSyncStartTime);
            sSyncOwnerFromServerProgressing = false;
        }
    }

    public static boolean isSyncOwnerFromServer() {
        return sSyncOwnerFromServerProgressing;
    }
}
