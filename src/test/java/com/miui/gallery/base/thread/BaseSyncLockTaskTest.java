/*
 * UploadTask is a minimal BaseSyncLockTask that does no work and has a fixed key. Two acquireLock
 * calls must leave one held SyncLock in mSyncLock, and one releaseLock must null the field and
 * free that lock.
 */
package com.miui.gallery.base.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.base.service.AsyncUpDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A sync task keeps the CPU awake from its first acquire until one release. */
@RunWith(RobolectricTestRunner.class)
public class BaseSyncLockTaskTest {

    static class UploadTask extends BaseSyncLockTask<Void> {
        UploadTask() {
            // The arguments just pass through to BaseSyncLockTask; the test looks only at the
            // lock.
            super(1, 5, 3, 1, null);
        }

        @Override
        public Void run() {
            return null;
        }

        @Override
        public String getKey() {
            return "upload";
        }
    }

    @Test
    public void acquireLock_reusesTheLock_andOneReleaseFreesIt() {
        UploadTask task = new UploadTask();
        task.acquireLock();
        AsyncUpDownloadService.SyncLock lock = task.mSyncLock;
        // A second acquire must keep the existing lock instead of making another.
        task.acquireLock();
        assertSame(lock, task.mSyncLock);
        assertTrue(lock.isHeld());

        // One release after two acquires frees the lock, so acquires are not counted.
        task.releaseLock();
        assertNull(task.mSyncLock);
        assertFalse(lock.isHeld());
    }
}
