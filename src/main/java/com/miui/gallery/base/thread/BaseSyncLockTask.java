/*
 * Adds a lazily created upload/download sync lock to a task. Both methods synchronize on the task;
 * acquireLock creates the lock on first use, then acquires it.
 */
package com.miui.gallery.base.thread;

import com.miui.gallery.base.service.AsyncUpDownloadService;

public abstract class BaseSyncLockTask<T> extends BaseTask<T> {
    public AsyncUpDownloadService.SyncLock mSyncLock;

    public BaseSyncLockTask(int type, int priority, int maxRetries, int maxConcurrentCount, RequestCommandQueue.OnItemChangedListener listener) {
        super(type, priority, maxRetries, maxConcurrentCount, listener);
    }

    public final void acquireLock(){
        synchronized (this) {
            if (mSyncLock == null) {
                mSyncLock = AsyncUpDownloadService.newSyncLock(TAG);
            }
            mSyncLock.acquire();
        }
    }

    public final void releaseLock(){
        synchronized (this) {
            if (mSyncLock != null) {
                mSyncLock.release();
                // Clearing the field makes the next acquireLock create a fresh lock instead of
                // reusing the released one.
                mSyncLock = null;
            }
        }
    }
}
