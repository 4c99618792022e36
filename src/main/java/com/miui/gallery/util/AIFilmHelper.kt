/*
 * Decides whether the AI film entry view is shown by running support checks in order and hiding
 * the view at the first one that fails. Three checks run on the calling thread: the installed
 * version of one package, a capability query to a content provider, and the AI-search setting.
 * Only the last check, for media-editor support, runs on the request pool, and its outcome is
 * posted back to the main handler. The view is held through a WeakReference, so every visibility
 * write goes through get() and does nothing once the view has been collected.
 */
package com.miui.gallery.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.miui.gallery.GalleryApp
import com.miui.gallery.search.utils.SearchUtils
import com.miui.gallery.ui.AiFilmView
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.mediaeditor.api.MediaEditorApiHelper
import java.lang.ref.WeakReference

class AIFilmHelper {
    companion object {
        @JvmField
        val uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider")

        /**
         * Returns true only when the package is installed with a versionCode of at least
         * 506126001. A missing package is caught and printed, and the result stays false. A null
         * context returns false, although the lookup itself uses the application context's
         * PackageManager.
         */
        fun ensureAssistupport(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            var supported = false
            val packageManager = GalleryApp.sGetAndroidContext().packageManager
            try {
                val info = packageManager.getPackageInfo("com.miui.voiceassist", 0)
                if (info.versionCode >= 506126001) {
                    supported = true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return supported
        }

        fun ensureMIAISupport(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            try {
                context.packageManager.getPackageInfo("com.xiaomi.aicr", 0)
            } catch (e: java.lang.Exception) {
            }
            // The request asks the provider about capability 5000 with scope 1, and the gallery
            // package name is passed as the call argument.
            val bundle = Bundle()
            bundle.putInt("Capability", 5000)
            bundle.putInt("scope", 1)
            // Starts at -2002 and keeps that value when the call returns null, when the reply has
            // no "Status" key, or when the call throws. Only a status of exactly 1 makes the
            // method return true.
            var key_scene_status = -2002
            try {
                val ret: Bundle? =
                    context.contentResolver.call(uri, "is_support", "com.miui.gallery", bundle)
                if (ret != null) {
                    key_scene_status = ret.getInt("Status", -2002)
                }
                DefaultLogger.w(
                    "AIFilmHelper",
                    "ensureMIAISupport key_scene_status:$key_scene_status"
                )
            } catch (exception: Exception) {
                DefaultLogger.e(
                    "AIFilmHelper",
                    "ensureMIAISupport is_support exception ${exception.message}"
                )
                exception.printStackTrace()
            }
            return key_scene_status == 1
        }

        fun ensureMediaeditorSupport(context: Context?): Boolean {
            if (context == null) {
                return false
            }

            return MediaEditorApiHelper.isDeviceSupportAutoVideo()
        }

        /**
         * Each synchronous check that fails hides the view, logs which check failed and returns at
         * once, so later checks never run. For example, an old package version hides the view
         * without the provider ever being queried.
         */
        fun ensureShowAiFilm(context: Context?, filmView: WeakReference<AiFilmView>) {
            if (context == null) {
                filmView?.get()?.visibility = View.GONE
                return
            }

            // If the view has already been collected there is nothing to update, so no checks run
            // and no visibility changes.
            if (filmView?.get() == null) {
                return
            }

            if (!ensureAssistupport(context)) {
                DefaultLogger.i("AIFilmHelper", "ensureAssistupport not support")
                filmView?.get()?.visibility = View.GONE
                return
            }

            if (!ensureMIAISupport(context)) {
                DefaultLogger.i("AIFilmHelper", "ensureMIAISupport not support")
                filmView?.get()?.visibility = View.GONE
                return
            }
            if (!SearchUtils.useAISearch(false)) {
                DefaultLogger.i("AIFilmHelper", "useAISearch not support")
                filmView?.get()?.visibility = View.GONE
                return
            }

            // The media-editor check runs on the request pool, and both outcomes post the
            // visibility write to the main handler because views may only be changed on the main
            // thread. If the view is collected before the post runs, get() returns null and the
            // write is skipped.
            ThreadManager.getRequestPool().asExecutorService().execute {
                if (ensureMediaeditorSupport(context)) {
                    ThreadManager.getMainHandler().post {
                        DefaultLogger.i("AIFilmHelper", "ensureMediaeditorSupport filmView visible")
                        filmView?.get()?.visibility = View.VISIBLE
                    }
                } else {
                    ThreadManager.getMainHandler().post {
                        DefaultLogger.i("AIFilmHelper", "ensureMediaeditorSupport not support")
                        filmView?.get()?.visibility = View.GONE
                    }
                }
            }
        }
    }
}
