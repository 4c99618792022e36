/*
 * Keeps a single disk LRU string cache in an ai_cache folder under the app cache, opened once when
 * the shared instance is created. Each entry holds one value at index 0, and the store is capped
 * at 10 MiB (10485760 bytes). If opening fails, the cache stays null, so putString does nothing
 * and getString returns null.
 */
package com.miui.gallery.ai.utils

import com.bumptech.glide.disklrucache.DiskLruCache
import com.miui.gallery.GalleryApp
import com.miui.gallery.util.MiscUtil
import java.io.File

class AiCacheHelper private constructor() {
    object Holder {
        val instance = AiCacheHelper()
    }

    companion object {
        fun getInstance() = Holder.instance
    }

    private var lruCache: DiskLruCache? = null

    private fun getCacheDir(): String {
        val outDir = File(GalleryApp.sGetAndroidContext().cacheDir, "ai_cache")
        if (!outDir.exists()) {
            outDir.mkdirs()
        }
        return outDir.absolutePath
    }

    init {
        lruCache = try {
            // Using the app version code as the cache version means entries written under a
            // different version are discarded on open.
            DiskLruCache.open(
                File(getCacheDir()),
                MiscUtil.getAppVersionCode().toInt(),
                1,
                (10 * 1024 * 1024).toLong()
            )
        } catch (ignore: Exception) {
            null
        }
    }

    fun putString(key: String, value: String) {
        var editor: DiskLruCache.Editor? = null
        try {
            // edit gives null when the cache is missing or closed, or when the key is already
            // being edited, and the write is then skipped.
            editor = edit(key)
            if (editor != null) {
                editor[0] = value
                editor.commit()
            }
        } catch (e: Exception) {
            if (editor != null) {
                try {
                    // A failed write is aborted so the entry is not left locked in an editing
                    // state.
                    editor.abort()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    fun getString(key: String): String? {
        return try {
            val snapshot = lruCache?.get(key)
            snapshot?.getString(0)
        } catch (ignore: Exception) {
            null
        }
    }

    private fun edit(key: String): DiskLruCache.Editor? {
        return try {
            lruCache?.takeIf { !it.isClosed }?.edit(key)
        } catch (ignore: Exception) {
            null
        }
    }
}
