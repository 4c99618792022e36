package com.miui.gallery.base.service;

import android.content.Context;
import android.os.PowerManager;

import com.miui.gallery.util.StaticContext;

/**
 * The background transfer's service side: the locks that keep the CPU awake while a sync task
 * runs (a partial wake lock a task, named by the task's tag).
 */
public class AsyncUpDownloadService {
    private static final String LOCK_PREFIX = "gallery:sync:";

    public static SyncLock newSyncLock(String tag) {
        return new SyncLock(tag);
    }

    /** One task's wake lock; not counted, so one release frees it however often it was acquired. */
    public static class SyncLock {
        private final PowerManager.WakeLock mWakeLock;

        SyncLock(String tag) {
            PowerManager powerManager = (PowerManager) StaticContext.sGetAndroidContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_PREFIX + tag);
            mWakeLock.setReferenceCounted(false);
        }

        public void acquire() {
            mWakeLock.acquire();
        }

        public void release() {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        public boolean isHeld() {
            return mWakeLock.isHeld();
        }
    }
}
