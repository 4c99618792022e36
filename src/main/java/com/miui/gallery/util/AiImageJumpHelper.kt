/*
 * Starts an external AI photo activity with an implicit intent restricted to one package, sending
 * hasAccess as false. A null activity, or an intent that no activity can handle, only logs a
 * warning and starts nothing.
 */
package com.miui.gallery.util

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.miui.gallery.util.logger.DefaultLogger

class AiImageJumpHelper {
    companion object {
        fun jumpToAiPage(activity: FragmentActivity?) {
            if (activity == null) {
                DefaultLogger.w("AiImageJumpHelper", "jumpToAiPage: context is null!!!")
                return
            }
            val intent = Intent().apply {
                action = "com.xiaomi.hyper.action.AI_PHOTO"
                setPackage("com.xiaomi.hyper.aiphoto")
                putExtra("hasAccess", false)
            }
            // Resolving first keeps startActivity from throwing when nothing matches. The logged
            // component is null because only the action and package are set.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            } else {
                DefaultLogger.w("AiImageJumpHelper", "jumpToAiPage:can't resolve activity ${intent.component}")
            }
        }
    }
}
