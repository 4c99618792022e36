/*
 * Implements ClipInterface with a CLIP model shipped as a downloadable library and resolved
 * through LibraryManager. isSupportClipSearch must run first, because it checks and loads the
 * library and only then creates the ClipImpl that every other method uses. Before that, init calls
 * return -1, and extract and release calls return 0. Model files are found in the library
 * directory using names from a SearchClipConfig built at construction.
 */
package com.miui.gallery.search.clip

import com.mi.ailab.vision.clipsdk.ClipImpl
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.library.Library
import com.miui.gallery.assistant.library.LibraryManager
import com.miui.gallery.assistant.library.LibraryUtils
import com.miui.gallery.search.utils.SearchClipConfig
import com.miui.gallery.search.utils.SearchClipConfigFactroy
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.io.File

class ClipByTechnology : ClipInterface {
    @JvmField
    var mClipImpl: ClipImpl? = null
    @JvmField
    var mSearchClipConfig: SearchClipConfig? = null

    init {
        // If building the config throws, the error is logged and mSearchClipConfig stays null.
        try {
            // 构造的时候就要更新config
            mSearchClipConfig = SearchClipConfig.Builder().cloneFrom(SearchClipConfigFactroy.get()).build()
        } catch (e: java.lang.Exception) {
            DefaultLogger.e("ClipByTechnology", e)
        }
    }

    override fun isSupportClipSearch(): Boolean {
        // sIsLoadSuccess 每次调用时重新计算
        val instance = LibraryManager.getInstance()
        instance.refreshLibraryInfo(SEMANTIC_SEARCH_CLIP_LIB_ID)
        val status = instance.getLibraryIsDownload(SEMANTIC_SEARCH_CLIP_LIB_ID)
        DefaultLogger.d(TAG, "load Library status is $status")
        // Any status other than these three counts as usable.
        sIsLoadSuccess = status != Library.LibraryStatus.STATE_ABI_UNAVAILABLE
                && status != Library.LibraryStatus.STATE_NOT_DOWNLOADED
                && status != Library.LibraryStatus.STATE_NO_LIBRARY_INFO
        // Loading can still fail after a usable status. In that case false is returned,
        // sIsLoadSuccess keeps the value just set, and no ClipImpl is made.
        if (!instance.loadLibrary(SEMANTIC_SEARCH_CLIP_LIB_ID)) {
            DefaultLogger.d(TAG, "load false")
            return false
        }
        if (sIsLoadSuccess) {
            // A new ClipImpl is made on each successful check, replacing any earlier one.
            mClipImpl = ClipImpl()
        }
        return sIsLoadSuccess
    }

    override fun initVision(): Int {
        val clipImpl = mClipImpl
        if (clipImpl == null) {
            "clip not init".logw(TAG)
            return -1
        }
        // The image DLC file sits directly in the library directory, and the library directory
        // itself is passed as the DSP path.
        val dlcpath = File(
            LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext()),
            mSearchClipConfig?.getImgDLCName()
        ).absolutePath
        val dsppath = File(LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext())).absolutePath
        return clipImpl.initVision(dlcpath, dsppath)
    }

    override fun initText(): Int {
        val clipImpl = mClipImpl
        if (clipImpl == null) {
            "clip not init".logw(TAG)
            return -1
        }
        val dlcpath = File(
            LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext()),
            mSearchClipConfig?.getTxtDLCName()
        ).absolutePath
        val dsppath = File(LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext())).absolutePath
        DefaultLogger.d(TAG, "dlcpath is [%s], dsppath is [%s]", dlcpath, dsppath)
        DefaultLogger.d(
            TAG,
            "VocabName is [%s], MergesName is [%s]",
            mSearchClipConfig?.getVocabName(dsppath),
            mSearchClipConfig?.getMergesName(dsppath)
        )
        // Vocab and merges names are resolved against the DSP path; when the config is null, they
        // are passed as null.
        return clipImpl.initText(
            dlcpath, dsppath,
            mSearchClipConfig?.getVocabName(dsppath),
            mSearchClipConfig?.getMergesName(dsppath)
        )
    }

    override fun extractTextFeature(text: String?, features: FloatArray?): Int {
        // Without a ClipImpl, no extraction happens, features is left untouched and 0 is returned.
        return mClipImpl?.extractTextFeature(text, features) ?: 0
    }

    override fun extractVisionFeature(
        bitmap: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        dataType: Int,
        features: FloatArray?
    ): Int {
        return mClipImpl?.extractVisionFeature(
            bitmap,
            width,
            height,
            stride,
            dataType,
            features
        ) ?: 0
    }

    override fun releaseVision(): Int {
        val clipImpl = mClipImpl
        if (clipImpl == null) {
            DefaultLogger.e(TAG, "no need release clip")
            return 0
        }
        DefaultLogger.fd(TAG, "release Vision Model()")
        clipImpl.releaseVision()
        // Returns 0 whether or not a model was present.
        return 0
    }

    override fun releaseText(): Int {
        val clipImpl = mClipImpl
        if (clipImpl == null) {
            DefaultLogger.e(TAG, "no need release clip")
            return 0
        }
        DefaultLogger.fd(TAG, "release text Model()")
        clipImpl.releaseText()
        return 0
    }

    companion object {
        private const val TAG = "ClipByTechnology"
        /**
         * Library id used for every LibraryManager refresh, status and load call in this class.
         */
        private const val SEMANTIC_SEARCH_CLIP_LIB_ID = 20231003L

        @JvmField
        var sIsLoadSuccess = false
    }
}
