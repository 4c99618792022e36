/*
 * Sits in front of one MiRetriever and caches VideoInfo per url, so repeated getVideoInfo calls
 * for the same source skip reopening the retriever. On a cache miss it opens the retriever through
 * readyRetriever and keeps the result only if it is valid. A null or invalid result releases the
 * retriever instead. switchSource updates the url here and in the MiRetriever together, so later
 * lookups and opens use the new source.
 */
package com.xiaomi.videocomponent.medialib.mediaretriever

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.LruCache
import com.xiaomi.videocomponent.framework.utils.TxtUtils
import com.xiaomi.videocomponent.medialib.mediainfo.VideoInfo
import org.videolan.libvlc.MediaMetadataRetriever

/**
 * 提供对MediaMetadataRetriever的统一管理，构造、释放、更换请求源等功能
 */
class RetrieverFun(
    var url: String,
    val context: Context
) {
    /**
     * Default callback only logs. It is passed to the MiRetriever at construction, so reassigning
     * this property later does not reach that instance.
     */
    var retrieverCallback = object : MiRetriever.IRetrieverCallback {
        override fun retrieverHasDestroy() {
            Log.d(TAG, "destroy Retriever")
        }
    }
    private val mRetriever: MiRetriever = MiRetriever(url, context, retrieverCallback)
    /**
     * Keyed by url, with no eviction.
     */
    private val cacheVideoInfo: MutableMap<String, VideoInfo> = mutableMapOf()
    private val mLruSeekBar: LruCache<String, List<Bitmap>> = LruCache(2)
    private val mLruVideoTags: LruCache<String, List<Bitmap>> = LruCache(2)
    /************************************* Function start **************************************************/
    /**
     * 获取视频详细信息
     */
    fun getVideoInfo(): VideoInfo? {
        Log.d(TAG, "start getVideoInfo $url")
        if (!checkFunctionInject()) {
            return null
        }
        // A cached entry is returned only while isValid holds; otherwise the source is read again.
        val cacheInfo = cacheVideoInfo[url]
        if (cacheInfo != null && cacheInfo.isValid) {
            return cacheInfo
        }
        // setDataSource does nothing unless the MiRetriever is in RELEASE, so a retriever left
        // open by an earlier call is reused as is.
        readyRetriever()
        val videoInfo = mRetriever.getVideoInfo()
        if (videoInfo != null && videoInfo.isValid) {
            cacheVideoInfo[url] = videoInfo
        } else {
            Log.e(TAG, "getVideoInfo error and release Retriever")
            // Release returns MiRetriever to RELEASE, so the next call reopens the source.
            mRetriever.release()
        }
        Log.d(TAG, "end getVideoInfo $videoInfo")
        return videoInfo
    }

    fun pauseDecoder() {
        Log.d(TAG, "start pauseDecoder $url")
        mRetriever.pauseDecode()
        Log.d(TAG, "end pauseDecoder")
    }

    /**
     * 切换播放源
     */
    fun switchSource(targetUrl: String) {
        Log.d(TAG, "start switch targetUrl - $targetUrl   curUrl - $url")
        url = targetUrl
        mRetriever.switchSource(targetUrl)
        Log.d(TAG, "end switch targetUrl - $targetUrl   curUrl - $url")
    }
    /************************************* Function end **************************************************/
    /************************************* Helper start **************************************************/
    private fun checkFunctionInject(): Boolean {
        // An empty url makes getVideoInfo return null without touching the retriever.
        return !(TxtUtils.isEmpty(url))
    }

    /**
     * With the default false, only the source is opened; true also starts decoding.
     */
    private fun readyRetriever(openRetriever: Boolean = false) {
        mRetriever.setDataSource()
        if (openRetriever) {
            mRetriever.startDecode()
        }
    }

    fun clearAndGetTrueRetriever(): MediaMetadataRetriever? {
        return mRetriever.clearAndGetTrueRetriever()
    }
    /************************************* Helper end **************************************************/

    /************************************* inner class & interface start **************************************************/
    private var mSurfaceToken: Int? = null
    fun initializeSurfaceTokenToZero() {
        this.mSurfaceToken = 0
    }

    companion object {
        private const val TAG = "Retriever- RetrieverOpt"
    }
    /************************************* inner class & interface end **************************************************/
}
