/*
 * Small helpers for the current thread and process and for time. The process values are computed
 * once, on first read, and then cached; the thread id and the clocks are read again on every call.
 */
package com.xiaomi.taiyi.sdk.base.utils

import android.app.Application
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

val MY_UID by lazy { Process.myUid() }

val MY_PID by lazy { Process.myPid() }

/**
 * On API 33 and later this uses Process.myProcessName; older devices fall back to
 * Application.getProcessName.
 */
val MY_PROCESS_NAME: String by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Process.myProcessName()
    } else {
        Application.getProcessName()
    }
}

/**
 * This is a getter rather than lazy, so each read reports the thread that is reading it.
 */
val MY_TID: Long
    get() = Thread.currentThread().id

/**
 * This counts milliseconds since boot, so it is unaffected by wall-clock changes, unlike
 * timestamp.
 */
fun bootMills() = SystemClock.elapsedRealtime()

fun timestamp() = System.currentTimeMillis()

/**
 * A new formatter is built on each call, in the device locale and time zone. The result is 17
 * digits, running from the year down to milliseconds.
 */
fun formatTime(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(Calendar.getInstance().time)
