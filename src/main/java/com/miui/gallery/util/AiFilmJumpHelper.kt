/*
 * Starts another app's service with a fixed text query. sendQueryToXiaoAi builds an explicit
 * intent for CLASS_NAME in PACKAGE_NAME, and getTargetSdkVersion decides which start call it uses.
 * On API 26 and later, the service is started in the foreground only when the target package
 * itself targets API 26 or higher. Otherwise, or on older platforms, a plain startService is used.
 */
package com.miui.gallery.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.util.logger.DefaultLogger

class AiFilmJumpHelper {
    companion object {
        // ai短片跳转-小爱短视频搜索
        const val SPEECH_QUERY_THIRD_ACTION = "com.miui.voiceassist.query"
        const val SPEECH_QUERY_THIRD_EXIT_ACTION = "com.miui.voiceassist.query.exit"
        const val VOICE_ASSIST_START_FROM_KEY = "voice_assist_start_from_key"
        const val SPEECH_ASSIST_QUERY_KEY = "assist_query"
        const val SPEECH_ASSIST_SHOW_TEXT = "assist_text_shown"
        const val NEED_TTS = "need_tts"
        const val PACKAGE_NAME = "com.miui.voiceassist"
        const val CLASS_NAME = "com.xiaomi.voiceassistant.SpeechQueryService"

        const val SHOW_QUERY_ONLY = 1

        fun sendQueryToXiaoAi(activity: FragmentActivity?) {
            if (activity == null) {
                DefaultLogger.w("AiFilmJumpHelper", "sendQueryToXiaoAi: context is null!!!")
                return
            }
            var intent = Intent()
            // The extras carry the calling package, the query text, the SHOW_QUERY_ONLY display
            // flag and a request for speech output.
            intent.action = SPEECH_QUERY_THIRD_ACTION
            intent.putExtra(VOICE_ASSIST_START_FROM_KEY, "com.miui.gallery")
            intent.putExtra(SPEECH_ASSIST_QUERY_KEY, "我要剪视频")
            intent.putExtra(SPEECH_ASSIST_SHOW_TEXT, SHOW_QUERY_ONLY)
            intent.putExtra(NEED_TTS, true)
            // setClassName makes the intent explicit, so it is addressed to that single service
            // class rather than resolved by action.
            intent.setClassName(PACKAGE_NAME, CLASS_NAME)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // An uninstalled target package yields 0 here, which is below O and therefore
                // selects startService.
                val targetSdkVersion = getTargetSdkVersion(activity, PACKAGE_NAME)
                if (targetSdkVersion >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent)
                } else {
                    activity.startService(intent)
                }
            } else {
                activity.startService(intent)
            }
        }

        /**
         * Returns the installed package's targetSdkVersion, or 0 when the name is empty or the
         * package is not found. Callers compare the result against SDK levels, so 0 counts as
         * older than every level.
         */
        fun getTargetSdkVersion(context: Context, packageName: String): Int {
            try {
                if (!TextUtils.isEmpty(packageName)) {
                    val pInfo = context.packageManager.getPackageInfo(packageName, 0)
                    return pInfo.applicationInfo!!.targetSdkVersion
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // no op
            }
            return 0
        }
    }
}
