/*
 * Debounces main-thread work: each sendMessage cancels any pending block and schedules the new one
 * after the timeout, so only the latest call in the window runs; clearMsg drops the pending one.
 */
package com.miui.gallery.pinned

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MessageHandler {
    private val DEBOUNCE_TIME = 30L

    private var msgJob: Job? = null

    fun sendMessage(timeout: Long = DEBOUNCE_TIME, msgBlock: () -> Unit) {
        msgJob?.cancel()
        msgJob = CoroutineScope(Dispatchers.Main).launch {
            delay(timeout)
            msgBlock.invoke()
        }
    }

    fun clearMsg() {
        msgJob?.cancel()
    }
}
