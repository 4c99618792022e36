/*
 * Hands out one IDLock per id, creating it on first request. @Synchronized keeps concurrent
 * callers from getting different locks for one id.
 */
package com.xiaomi.taiyi.sdk.base.utils

import java.util.concurrent.ConcurrentHashMap

class IDLockManager  {
    private val lockMap = ConcurrentHashMap<String, IDLock<Any>>()

    @Synchronized
    fun addAndGet(id: String): IDLock<Any> {
        return lockMap[id] ?: IDLock(id, Any()).apply { lockMap[id] = this }
    }
}
