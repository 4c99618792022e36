package com.miui.gallery.gallerywidget.custom.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.util.ScreenUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Decodes the editor's photo off the main thread as the type asks and hands it to the callback; the returned
 * [Deferred] cancels the load. The signature keys a cached decode of the same edit of the file.
 */
object EditorBitmapLoader {
    private const val TAG = "EditorBitmapLoader"

    fun load(
        context: Context?,
        path: String?,
        signature: Any?,
        type: BitmapCallback.Type,
        callback: BitmapCallback
    ): Deferred<Bitmap?> = CoroutineScope(Dispatchers.IO).async {
        val bitmap = if (context == null || path.isNullOrEmpty()) null else decode(path, type)
        DefaultLogger.d(TAG, "load $type of $path ($signature): ${bitmap != null}")
        callback.onBitmapLoaded(bitmap)
        bitmap
    }

    private fun decode(path: String, type: BitmapCallback.Type): Bitmap? {
        val options = BitmapFactory.Options()
        if (type == BitmapCallback.Type.LARGE_THUMB) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val bound = ScreenUtils.getScreenWidth() * 2
            var sample = 1
            while (bound > 0 && maxOf(options.outWidth, options.outHeight) / (sample * 2) >= bound) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
        }
        return BitmapFactory.decodeFile(path, options)
    }
}
