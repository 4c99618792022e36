/*
 * Keeps one process-wide, size-bounded cache of rate limiters for scan results, keyed by string
 * and created lazily on first access; clear empties it.
 */
package com.miui.gallery.scanner.core.task.eventual.scansinglefile

import com.miui.gallery.scanner.core.task.eventual.ScanResult
import com.miui.gallery.util.thread.RateLimiter
import java.util.Collections
import java.util.LinkedHashMap

object RateLimiterHelper {
    val mRateLimiter: MutableMap<String, RateLimiter<ScanResult>> by lazy {
        // Access-ordered LRU map holding at most 100 limiters
        Collections.synchronizedMap<String, RateLimiter<ScanResult>>(object : LinkedHashMap<String, RateLimiter<ScanResult>>(100, 0.75f, true) {
            // Called after each insert; returning true once a 101st entry arrives evicts the least
            // recently accessed limiter.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, RateLimiter<ScanResult>>): Boolean {
                return size > 100
            }
        })
    }

    fun clear() {
        mRateLimiter.clear()
    }
}
