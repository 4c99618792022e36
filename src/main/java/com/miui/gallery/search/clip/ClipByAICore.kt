/*
 * Implements ClipInterface on top of the system ClipManager. Model setup, text feature extraction,
 * release, and stored media-vision queries and deletions pass straight through to it. The only
 * local work is in extractVisionFeature, which moves the image bytes into shared memory and hands
 * the manager a file descriptor instead of the array.
 */
package com.miui.gallery.search.clip

import android.os.Bundle
import android.os.MemoryFile
import android.os.ParcelFileDescriptor
import com.miui.gallery.GalleryApp
import com.miui.gallery.util.IoUtils
import com.miui.gallery.util.MemoryFileUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logi
import com.xiaomi.aicr.clip.ClipManager

class ClipByAICore : ClipInterface {
    /**
     * Created once per instance with the application context; every method below calls through it.
     */
    val clipManager = ClipManager(GalleryApp.sGetAndroidContext())

    val isSupportClip: Int
        get() = clipManager.isSupportClip()

    override fun isSupportClipSearch(): Boolean {
        // 0 表示支持
        val resultCode = isSupportClip
        "isSupportClipSearch result is: $resultCode".logi("ClipByAICore")
        return resultCode == 0;
    }

    override fun initVision(): Int {
        return clipManager.initVisionModel()
    }

    override fun initText(): Int {
        DefaultLogger.i("ClipByAICore", "init text model")
        return clipManager.initTextModel()
    }

    override fun extractTextFeature(text: String?, features: FloatArray?): Int {
        return clipManager.extractTextFeature(text, features)
    }

    /**
     * Looks up stored media by a feature vector, asking for at most topN results.
     */
    fun queryMediaVision(features: FloatArray, topN: Int): List<Bundle> {
        return clipManager.queryMediaVision(features, topN)
    }

    fun queryMediaVisionByText(text: String, topN: Int): List<Bundle> {
        return clipManager.queryMediaVision_text(text, topN)
    }

    /**
     * Tells whether queryMediaVisionByText is supported by the manager.
     */
    val isSupportQueryMediaVisionByText: Boolean
        get() = clipManager.isSupportQueryMediaVision_text()

    fun deleteAll() {
        clipManager.deleteAll()
    }

    fun deleteMediaVision(id: String?) {
        // A null or empty id returns without calling the manager.
        if (id.isNullOrEmpty()) {
            return
        }
        clipManager.deleteMediaVision(id)
    }

    override fun extractVisionFeature(
        bitmap: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        dataType: Int,
        features: FloatArray?
    ): Int {
        if (bitmap == null) {
            // 1 is the failure result here. result also starts at 1, so an exception during
            // extraction returns 1 as well.
            return 1
        }
        var file: MemoryFile? = null
        var pfd: ParcelFileDescriptor? = null
        var result = 1
        try {
            file = MemoryFileUtils.createMemoryFile("memory-file", bitmap.size)
            file.writeBytes(bitmap, 0, 0, bitmap.size)
            // Pinning the memory keeps the system from purging the bytes before the manager reads
            // them through the descriptor.
            file.allowPurging(false)
            pfd = MemoryFileUtils.getParcelFileDescriptor(file)
            result = clipManager.extractVisionFeatureByPfd(
                pfd,
                width,
                height,
                stride,
                dataType,
                features
            )
        } catch (e: java.lang.Exception) {
            DefaultLogger.w("ClipByAICore", "extract error", e)
        } finally {
            // The descriptor is released before the memory file is closed, even when extraction
            // throws.
            IoUtils.releaseParcelFileDescriptor(pfd)
            file?.close()
        }
        return result
    }

    override fun releaseVision(): Int {
        return clipManager.releaseVisionModel()
    }

    override fun releaseText(): Int {
        return clipManager.releaseTextModel()
    }

    companion object
}
