/*
 * Shows one custom-layout toast at a time from any thread. makeText cancels the last tracked
 * toast, then posts to the main handler. The posted block inflates ai_toast_layout, stores the
 * toast weakly and shifts it 64dp while keeping its gravity.
 */
package com.miui.gallery.ai.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.miui.gallery.R
import com.miui.gallery.ai.ext.dp2px

import java.lang.ref.WeakReference

object AiToastUtils {

    /**
     * The reference is weak, so a toast that has been garbage collected is simply not cancelled.
     */
    private var mToast: WeakReference<Toast?>? = null

    fun makeText(context: Context?, @StringRes text: Int, duration: Int = Toast.LENGTH_SHORT) {
        context ?: return
        makeText(context, context.getString(text), duration)
    }

    fun makeText(context: Context?, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        context ?: return
        // Cancelling happens on the calling thread before the post, so a toast whose posted block
        // has not run yet is not cancelled.
        cancelCurrentToast()
        val applicationContext = context.applicationContext
        AiThreadManager.mainHandler.post {
            val toast = Toast.makeText(applicationContext, text, duration)
            mToast = WeakReference(toast)
            val layoutId = R.layout.ai_toast_layout
            val view = LayoutInflater.from(applicationContext).inflate(layoutId, null)
            val messageTv = view.findViewById<TextView>(android.R.id.message)
            messageTv.text = text
            toast.view = view
            toast.setGravity(toast.gravity, 0, 64.dp2px())
            toast.show()
        }
    }

    fun cancelCurrentToast() {
        mToast?.get()?.cancel()
    }
}
