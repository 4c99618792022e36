/*
 * Holds a shared request ThreadPool and a main-looper handler, each built lazily on first access.
 */
package com.miui.gallery.ai.utils

import com.android.internal.CompatHandler
import com.miui.gallery.concurrent.ThreadPool

import android.os.Looper

class AiThreadManager {

    companion object {

        val requestPool by lazy { ThreadPool(2, 2, "ai-request-pool") }

        val mainHandler by lazy { CompatHandler(Looper.getMainLooper()) }
    }
}
