/*
 * Pairs a ReentrantLock with an id and an optional payload. Any exception from locking or
 * unlocking is logged and swallowed instead of thrown.
 */
package com.xiaomi.taiyi.sdk.base.utils

import java.util.concurrent.locks.ReentrantLock

class IDLock<T>(val id: String, val value: T?) {
    private val lock = ReentrantLock()

    fun lock() {
        try {
            lock.lock()
        } catch (e: Exception) {
            SdkLog.e(TAG, "lock $id err. ${e.message}")
        }
    }

    /**
     * Unlocking from a thread that does not hold the lock throws IllegalMonitorStateException,
     * which is only logged here.
     */
    fun unlock() {
        try {
            lock.unlock()
        } catch (e: Exception) {
            SdkLog.e(TAG, "unlock $id err. ${e.message}")
        }
    }

    companion object {
        private const val TAG = "IDLock"
    }
}
