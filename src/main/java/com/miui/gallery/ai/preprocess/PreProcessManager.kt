/*
 * Keeps one lazily created SCRFDNcnn and feeds it bitmaps scaled to fit within 640x480 or 480x640.
 * init must succeed first: it loads the AI image libraries, creates the wrapper and loads its base
 * model, and until then checkBitmap returns false. checkBitmap scales its inputs and calls start
 * for a single bitmap, or recognition when a face bitmap is also given, loading the face feature
 * model on demand. It then recycles only the scaled copies. release tears everything down so init
 * can run again.
 */
package com.miui.gallery.ai.preprocess

import android.graphics.Bitmap
import com.miui.gallery.ai.utils.PhotoFilterUtil
import com.miui.gallery.assistant.library.LibraryConstantsHelper
import com.miui.gallery.assistant.library.LibraryManagerWrapper
import com.miui.gallery.util.BaseBitmapUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw

class PreProcessManager {
    private var mScrfdNcnn: SCRFDNcnn? = null
    /**
     * Set before the face feature model is loaded, so later calls skip the lock; release reads it
     * to decide whether releaseFaceFeatureModel is needed and then resets it.
     */
    @Volatile
    private var hasInitFaceFeature = false

    private object SingletonHolder {
        val holder = PreProcessManager()
    }

    fun init(): Boolean {
        val isSuccess = ensureInitSCRFDN()
        if (!isSuccess) {
            return false
        } else {
            mScrfdNcnn?.loadModel()
            return true
        }
    }

    /**
     * Returns true at once when the wrapper exists; otherwise a thrown error or a false result
     * from loading the library set leaves mScrfdNcnn null and returns false.
     */
    private fun ensureInitSCRFDN(): Boolean {
        if (mScrfdNcnn == null) {
            val loadSuccess = try {
                LibraryManagerWrapper.getInstance().loadLibrary(LibraryConstantsHelper.sAIImageLibraries)
            } catch (e: Throwable) {
                DefaultLogger.e("PreProcessManager", e)
                false
            }
            if (!loadSuccess) {
                logw("load lib failed", "PreProcessManager")
                return false
            }
            mScrfdNcnn = SCRFDNcnn()
        }
        return true
    }

    fun ensureLoadFaceFeatureModel() {
        if (hasInitFaceFeature) return
        synchronized(PreProcessManager::class.java) {
            hasInitFaceFeature = true
            ensureInitSCRFDN()
            mScrfdNcnn?.loadFaceFeatureModel()
        }
    }

    fun release() {
        try {
            logw("preprocess release", "PreProcessManager")
            mScrfdNcnn?.release()
            if (hasInitFaceFeature) {
                mScrfdNcnn?.releaseFaceFeatureModel()
            }
            mScrfdNcnn = null
            hasInitFaceFeature = false
        } catch (_: Throwable) {
        }
    }

    fun checkBitmap(bitmap: Bitmap, faceVectorBitmap: Bitmap?): Boolean {
        if (mScrfdNcnn == null) {
            logw("model load fail", "PreProcessManager")
            return false
        }
        var finalBitmap: Bitmap? = null
        var faceFinalBitmap: Bitmap? = null
        try {
            finalBitmap = getFinalBitmap(bitmap)
            return if (faceVectorBitmap != null) {
                ensureLoadFaceFeatureModel()
                faceFinalBitmap = getFinalBitmap(faceVectorBitmap)
                // Width and height passed here are those of the caller's original bitmap, not of
                // the scaled copy.
                mScrfdNcnn?.recognition(finalBitmap, faceFinalBitmap, true, bitmap.width, bitmap.height) ?: false
            } else {
                mScrfdNcnn?.start(finalBitmap, true, bitmap.width, bitmap.height) ?: false
            }
        } catch (_: Throwable) {
        } finally {
            // Recycles only copies made by getFinalBitmap; when no resize was needed the reference
            // equals the caller's bitmap and is left alone.
            if (finalBitmap !== bitmap) BaseBitmapUtils.recycleSilently(finalBitmap)
            if (faceFinalBitmap !== faceVectorBitmap) BaseBitmapUtils.recycleSilently(faceFinalBitmap)
        }
        // Reached only after a swallowed exception, so any failure reads as a negative result.
        return false
    }

    /**
     * Landscape images are bounded by 640x480 and all others, square included, by 480x640; e.g.
     * 1920x1080 goes to resize(640, 480), 800x800 goes to resize(480, 640), and 300x500 is
     * returned as is.
     */
    private fun getFinalBitmap(bitmap: Bitmap): Bitmap {
        if (bitmap.width > bitmap.height) {
            return if (bitmap.width > 640 || bitmap.height > 480) {
                PhotoFilterUtil.resize(bitmap, 640, 480)
            } else {
                bitmap
            }
        } else {
            return if (bitmap.width > 480 || bitmap.height > 640) {
                PhotoFilterUtil.resize(bitmap, 480, 640)
            } else {
                bitmap
            }
        }
    }

    companion object {
        /**
         * Shared instance held by SingletonHolder, used by callers instead of building their own.
         */
        val instance: PreProcessManager = SingletonHolder.holder
    }
}
