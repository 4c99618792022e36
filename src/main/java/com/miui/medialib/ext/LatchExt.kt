package com.miui.medialib.ext

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Waits for the latch at most [seconds] seconds; true when it reached zero in time.
 */
fun CountDownLatch.awaitExt(seconds: Long): Boolean = try {
    await(seconds, TimeUnit.SECONDS)
} catch (e: InterruptedException) {
    Thread.currentThread().interrupt()
    false
}
