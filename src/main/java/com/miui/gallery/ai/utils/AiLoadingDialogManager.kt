/*
 * Builds a non-cancelable ProgressDialog without showing it, so the caller must show and dismiss
 * it. Unlike tryToGetActivityContext, it unwraps any ContextThemeWrapper to its base context,
 * whether or not that base is an Activity.
 */
package com.miui.gallery.ai.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.ContextThemeWrapper
import com.miui.gallery.R
import miuix.appcompat.app.ProgressDialog

class AiLoadingDialogManager {
    companion object {
        fun getLoadingDialog(context: Context, message: String? = null, style: Int = R.style.AIDialog): ProgressDialog {
            val ctx = if (context is Activity) {
                context

            } else if (context is ContextThemeWrapper) {
                context.baseContext
            } else {
                context
            }

            return ProgressDialog(ctx, style).apply {
                // A null or empty message falls back to the loading string resource.
                if (TextUtils.isEmpty(message)) {
                    setMessage(context.resources.getString(R.string.ai_loading))
                } else {
                    setMessage(message)
                }
                setMax(100)
                setProgressStyle(0)
                // The progress is set to 50 of 100 when the dialog appears, and nothing here
                // updates it afterwards.
                setOnShowListener { setProgress(50) }
                setCancelable(false)
            }
        }
    }
}
