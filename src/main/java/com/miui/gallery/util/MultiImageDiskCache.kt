/*
 * Stores bitmaps as JPEG files in a Glide DiskLruCache under cacheDir and decodes them back on
 * lookup. The cache opens lazily: putImage, getImage and loadAllKeysToMemoryCache call
 * checkInitDiskCache first. Every access goes through the nullable mDiskCache, so after a failed
 * open writes do nothing and reads return null or an empty set. Keys pass through getCacheKey
 * before each store, lookup and removal.
 */
package com.miui.gallery.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.disklrucache.DiskLruCache
import com.miui.gallery.glide.util.DefaultLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MultiImageDiskCache(private val cacheDir: File, private val maxSize: Long) {
    private var mDiskCache: DiskLruCache? = null

    fun putImage(key: String, image: Bitmap) {
        checkInitDiskCache()
        val bytes: ByteArray = bitmapToByteArray(image)
        val outputStream: FileOutputStream
        var cacheKey = getCacheKey(cacheDir, key)
        try {
            // DiskLruCache.edit returns null while another edit of the same key is open, and then
            // nothing is written.
            val editor: DiskLruCache.Editor? = mDiskCache?.edit(cacheKey)
            if (editor != null) {
                try {
                    outputStream = FileOutputStream(editor.getFile(0))
                    outputStream.use { it.write(bytes) }
                    editor.commit()
                } finally {
                    // This also runs after a commit, but it discards the entry only if the write
                    // or commit threw, so no partial file stays.
                    editor.abortUnlessCommitted()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun checkInitDiskCache() {
        if (mDiskCache == null) {
            try {
                // App version 1 with one value per entry, which is why files are read at index 0;
                // if the open fails, mDiskCache stays null and the next call tries again.
                mDiskCache = DiskLruCache.open(cacheDir, 1, 1, maxSize.toLong())
            } catch (e: Exception) {
                DefaultLogger.e("MultiImageDiskCache", e)
            }
        }
    }

    fun getImage(key: String): Bitmap? {
        checkInitDiskCache()
        var cacheKey = getCacheKey(cacheDir, key)
        try {
            var snapShot: DiskLruCache.Value? = mDiskCache?.get(cacheKey)
            if (snapShot != null) {
                val file: File = snapShot.getFile(0)
                return fileToBitmap(file)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun loadAllKeysToMemoryCache(): Set<String> {
        checkInitDiskCache()
        val keys = HashSet<String>()
        val directory = mDiskCache?.directory
        directory?.listFiles()?.let {
            for (file in it) {
                val key = file.name
                // Entry files are named "<key>.<index>"; the journal is skipped
                if (!StringUtils.equalsIgnoreCase(key, "journal") && file.isFile) {
                    // For example "abc.0" and "abc.0.tmp" both give "abc", and the set keeps it
                    // once.
                    keys.add(key.removeSuffix(".tmp").substringBeforeLast("."))
                }
            }
        }
        return keys
    }

    fun getCacheKey(cacheDir: File, key: String): String {
        return File(cacheDir, key).name
    }

    /**
     * Unlike the other accessors this does not open the cache, so it does nothing until an earlier
     * call has opened it.
     */
    fun deleteByKey(key: String) {
        mDiskCache?.remove(getCacheKey(cacheDir, key))
    }

    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        return outputStream.toByteArray()
    }

    fun fileToBitmap(file: File): Bitmap? {
        return BitmapFactory.decodeFile(file.path)
    }

    companion object
}
