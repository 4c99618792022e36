/*
 * Fetches video info through RetrieverOpt, caches valid results by url, and coordinates pausing
 * the decoder with an ongoing frame retrieval. State is shared through public mutable fields.
 * pause polls mRetrieveringFrame and uses mWaitRetrieveringFrameEndAndPause as a pending-pause
 * flag. Either a completed pause or canStart clears that flag.
 */
package com.xiaomi.videocomponent.galleryvideo.gallery

import android.util.Log
import com.xiaomi.videocomponent.framework.ApplicationContextHolder
import com.xiaomi.videocomponent.galleryvideo.utils.VideoFormatCheck
import com.xiaomi.videocomponent.medialib.mediaretriever.RetrieverOpt
import java.util.concurrent.atomic.AtomicBoolean

/**
 * description: KGallery 视频信息获取及解码暂停控制
 */

object KGalleryRetriever {
    private const val TAG = "KGalleryRetriever"

    /**
     * Keyed by url; written only by prepare, with no locking.
     */
    @JvmField
    val mCacheVideoInfo = mutableMapOf<String, GalleryVideoInfo>()

    @JvmField
    var mWaitRetrieveringFrameEndAndPause: AtomicBoolean = AtomicBoolean(false)

    @JvmField
    var mRetrieveringFrame: Boolean = false

    @JvmField
    var mRetrieverTagListeners: HashMap<String, MutableList<Any>> = hashMapOf()

    /**
     * 获取视频文件信息
     */
    fun prepare(url: String?, useCache: Boolean): GalleryVideoInfo {
        // A null url yields info wrapping a null VideoInfo, which is never cached.
        if (url == null) {
            Log.e(TAG, "prepare error, url is null!!!")
            return GalleryVideoInfo(null as com.xiaomi.videocomponent.medialib.mediainfo.VideoInfo?)
        }
        val videoInfo = RetrieverOpt.init(
            url, ApplicationContextHolder.getAppContext(), useCache
        )
        val galleryVideoInfo = GalleryVideoInfo(videoInfo)
        // Frame support needs valid info, a supported format for the url, and a video that is not
        // a special type.
        galleryVideoInfo.isSupportFrame = (videoInfo != null && videoInfo.isValid
                && VideoFormatCheck.supportFrame(url) && !galleryVideoInfo.isSpecialTypeVideo())
        if (videoInfo != null && videoInfo.isValid) {
            // Caches only when the info reports the same url that was requested.
            if (url == galleryVideoInfo.url) {
                Log.d(TAG, "save mCacheVideoInfo $url  $galleryVideoInfo")
                mCacheVideoInfo[url] = galleryVideoInfo
            }
        }

        return galleryVideoInfo
    }

    /**
     * 暂停
     */
    fun pause(url: String, quickly: Boolean, canWait: Boolean) {
        Log.d(TAG, "pause:$url,quickly:$quickly,canWait:$canWait,mRetrieveringFrame:${mRetrieveringFrame}")
        // While waiting is allowed and a frame retrieval is marked active, sets the pending flag,
        // blocks the caller for 200 ms and recurses. If canStart clears the flag during the sleep,
        // the wait ends without pausing.
        if (canWait && mRetrieveringFrame) {
            mWaitRetrieveringFrameEndAndPause.set(true)
            Thread.sleep(200)
            if (mWaitRetrieveringFrameEndAndPause.get()) {
                pause(url, quickly, canWait)
            }
        } else {
            RetrieverOpt.pauseResolve(url, quickly)
            mWaitRetrieveringFrameEndAndPause.set(false)
        }
    }

    /**
     * 暂停后重新加载
     */
    fun canStart() {
        Log.d(TAG, "canStart")
        RetrieverOpt.canStartDecoder()
        // Clearing the flag makes any pause still waiting give up.
        mWaitRetrieveringFrameEndAndPause.set(false)
    }

    /**
     * 重置
     */
    fun initializeSurfaceTokenToZero() {
        RetrieverOpt.initializeSurfaceTokenToZero()
    }
}
