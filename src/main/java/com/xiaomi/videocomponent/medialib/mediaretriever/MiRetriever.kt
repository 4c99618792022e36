/*
 * Wraps one libvlc MediaMetadataRetriever in a small state machine with the states RELEASE,
 * PREPARED, STARTING and PAUSE. Through it, callers open a source, read its metadata into a
 * VideoInfo, start or pause frame decoding, and release it. Each public action first asks an admit
 * helper whether the current mState allows it, and silently returns if not. Calls therefore go
 * setDataSource, then getVideoInfo or startDecode/pauseDecode, then release. The url is only read
 * when setDataSource runs, and release hands the native object to an IO task and reports through
 * IRetrieverCallback.
 */
package com.xiaomi.videocomponent.medialib.mediaretriever

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.xiaomi.videocomponent.framework.utils.AsyncTaskUtils
import com.xiaomi.videocomponent.framework.utils.TxtUtils
import com.xiaomi.videocomponent.medialib.mediainfo.VideoInfo
import com.xiaomi.videocomponent.medialib.mediaretriever.IRetriever.STATE
import org.videolan.libvlc.MediaMetadataRetriever

/**
 * 封装使用的MediaMetadataRetriever
 */
class MiRetriever(
    var url: String,
    val context: Context,
    var retrieverCallback: IRetrieverCallback
) {
    /**
     * Native retriever, non-null only between a successful setDataSource and
     * clearAndGetTrueRetriever.
     */
    private var mRetriever: MediaMetadataRetriever? = null
    /**
     * Starts in RELEASE so the first setDataSource is admitted.
     */
    private var mState = STATE.RELEASE
    /**
     * Only writer of mState, so every transition is logged together with the instance.
     */
    private fun setMState(mState: STATE) {
        Log.d(TAG, "$this mState$mState")
        this.mState = mState
    }
    /************************************* Function start **************************************************/
    /**
     * 切换播放源
     */
    fun switchSource(targetUrl: String) {
        Log.d(TAG, "$this start switch  $mRetriever targetUrl - $targetUrl   curUrl - $url")
        // Only the stored url changes; an open retriever keeps its old source until it is released
        // and setDataSource runs again.
        url = targetUrl
        Log.d(TAG, "$this end switch  $mRetriever targetUrl - $targetUrl   curUrl - $url")
    }

    /**
     * 设置数据源
     */
    fun setDataSource() {
        Log.d(TAG, "setDataSource: $mRetriever $url ${mState.name}")
        // Admitted only from RELEASE, so a second call while PREPARED, STARTING or PAUSE leaves
        // the existing retriever untouched.
        if (!admitPrepared()) {
            Log.e(TAG, "setDataSource not admitPrepared")
            return
        }
        try {
            try {
                // A new native object is created for each open; any exception from creation or
                // setDataSource releases it quietly and nulls it.
                mRetriever = MediaMetadataRetriever()
                Log.d(TAG, "$this create setDataSource start curUrl - $url $mRetriever")
                mRetriever?.setDataSource(context, Uri.parse(url))
                mRetriever?.setFrameParam(1, Bitmap.Config.RGB_565)
                setMState(STATE.PREPARED)
            } catch (e: Exception) {
                Log.e(TAG, "$this setDataSource error " + e.message)
                e.printStackTrace()
                runCatching { mRetriever?.release() }
                mRetriever = null
            }
        } finally {
            // The state is decided purely by whether mRetriever survived, so a failed open falls
            // back to RELEASE and a later setDataSource is admitted again.
            if (mRetriever != null) {
                setMState(STATE.PREPARED)
            } else {
                setMState(STATE.RELEASE)
            }
        }
        Log.d(TAG, "$this setDataSource end curUrl - $url $mRetriever")
    }

    /**
     * 开始解码帧
     */
    fun startDecode() {
        Log.d(TAG, "startDecode:$mState,${RetrieverOpt.mCanStartDecoder}")
        // Needs PREPARED or PAUSE plus the shared RetrieverOpt.mCanStartDecoder flag; otherwise
        // nothing is started.
        if (!admitStartDecode()) {
            return
        }
        try {
            mRetriever?.startDecoder()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Moves to STARTING whenever a retriever exists, whether or not startDecoder returned
        // normally.
        if (mRetriever != null) {
            setMState(STATE.STARTING)
        }
    }

    /**
     * 暂停解码帧（保持上下文）
     */
    fun pauseDecode() {
        // Allowed from PREPARED or STARTING; PAUSE is entered after the call regardless of its
        // outcome.
        if (!admitPauseDecode()) {
            return
        }
        try {
            mRetriever?.pauseDecoder()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setMState(STATE.PAUSE)
    }

    /**
     * 释放和销毁
     */
    fun release() {
        // Any state other than RELEASE may be released, so repeated release calls are ignored.
        if (!admitRelease()) {
            Log.e(TAG, "release not admitRelease")
            return
        }
        try {
            Log.d(TAG, "release MediaMetadataRetriever: $mRetriever start")
            // Detaches the retriever and resets state on the calling thread, so this instance can
            // be reopened at once while the old native object is freed on an IO task.
            val retriever = clearAndGetTrueRetriever()
            AsyncTaskUtils.exeIOTask {
                retriever?.release()
                Log.d(TAG, "release MediaMetadataRetriever: $mRetriever end")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取视频信息
     */
    fun getVideoInfo(): VideoInfo? {
        Log.d(TAG, "getVideoInfo start: $mRetriever $url")
        // Metadata is read only in STARTING or PREPARED; PAUSE and RELEASE return null.
        if (!checkFunctionInject()) {
            return null
        }
        // Stays null if reading fails before the VideoInfo is built; a later failure returns the
        // partly filled object.
        var videoInfo: VideoInfo? = null
        try {
            // The type of each default picks the parse: 0L yields a Long, 0 an Int, "" keeps the
            // string.
            val duration = extractValue(9, 0L)
            videoInfo = VideoInfo(url, duration)
            videoInfo.videoWidth = extractValue(18, 0)
            videoInfo.videoHeight = extractValue(19, 0)
            videoInfo.rotation = extractValue(24, 0)
            videoInfo.date = extractValue(5, "")
            // Falls back to 1 track when there is no count, so the codec loop still runs once.
            videoInfo.trackCount = mRetriever?.trackCount ?: 1
            videoInfo.isHdr = extractValue(52, 0) != 0
            videoInfo.market = extractValue(56, "")
            videoInfo.captureFps = extractValue(25, "")
            videoInfo.isMiMovie = extractValue(59, 0) != 0
            videoInfo.isLogVideo = extractValue(58, 0) != 0
            videoInfo.isSubtitleVideo = extractValue(53, 0) != 0
            videoInfo.isTagVideo = extractValue(54, 0) != 0
            videoInfo.videoTrack = extractValue(26, "")
            // An empty string becomes null, so setFps receives no value instead of "".
            videoInfo.setFps(extractValue(50, "").ifEmpty { null })
            videoInfo.videoDuration = extractValue(60, 0L)
            videoInfo.isReal8k = extractValue(62, 0) != 0
            videoInfo.isVideo360 = extractValue(63, 0) != 0
            // Unlike the other flags, which test for non-zero, this one is set only when the value
            // equals exactly 4.
            videoInfo.isCineLook =
                extractValue(64, 0) == 4
            //根据轨道判断codec
            for (i in 0 until videoInfo.trackCount) {
                val trackType = mRetriever?.getTrackType(i)
                if (trackType == MediaMetadataRetriever.TrackType.VideoTrack) {
                    videoInfo.videoCodec =
                        extractValue(0, 103, "")
                } else if (trackType == MediaMetadataRetriever.TrackType.AudioTrack) {
                    videoInfo.audioCodec =
                        extractValue(1, 103, "")
                }
            }
            // Called last, once every field above has been filled.
            videoInfo.initType()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "getVideoInfo end: $mRetriever $url $videoInfo")
        return videoInfo
    }
    /************************************* Function end **************************************************/
    /************************************* Helper start **************************************************/
    private fun inPreparedState(): Boolean {
        return STATE.PREPARED.name == mState.name
    }

    private fun inStartingState(): Boolean {
        return STATE.STARTING.name == mState.name
    }

    private fun inPauseState(): Boolean {
        return STATE.PAUSE.name == mState.name
    }

    private fun inReleaseState(): Boolean {
        return STATE.RELEASE.name == mState.name
    }

    private fun admitPrepared(): Boolean {
        return inReleaseState()
    }

    private fun admitStartDecode(): Boolean {
        return (inPreparedState() || inPauseState()) && RetrieverOpt.mCanStartDecoder
    }

    private fun admitPauseDecode(): Boolean {
        return inPreparedState() || inStartingState()
    }

    private fun admitRelease(): Boolean {
        return !inReleaseState()
    }

    private fun checkFunctionInject(): Boolean {
        if (!inStartingState() && !inPreparedState()) {
            Log.e(TAG, "checkFunctionInject invalid")
            return false
        }
        return true
    }


    /**
     * Dispatches on the runtime class name of defaultValue: Integer parses with toInt, Long with
     * toLong, and anything else returns the raw string. For example, "1920" with default 0 yields
     * 1920 as an Int. A missing or empty result returns the default unchanged. A non-numeric
     * result for an Int or Long default throws NumberFormatException, which getVideoInfo catches.
     * defaultValue must be non-null because of the !!.
     */
    private fun <T> extractValue(key: Int, defaultValue: T): T {
        val result = mRetriever?.extractMetadata(key)
        if (!TxtUtils.isEmpty(result)) {
            //保证最终返回的类型和初始化传入的值类型保持
            return when (defaultValue!!::class.java.simpleName.uppercase()) {
                "INTEGER" -> result?.toInt() as T
                "LONG" -> result?.toLong() as T
                else -> result.toString() as T
            }

        }
        return defaultValue
    }

    /**
     * Same parsing as the single-key version, but asks the retriever with a pair of keys.
     */
    private fun <T> extractValue(key: Int, key2: Int, defaultValue: T): T {
        val result = mRetriever?.extractMetadata(key, key2)
        if (!TxtUtils.isEmpty(result)) {
            return when (defaultValue!!::class.java.simpleName.uppercase()) {
                "INTEGER" -> result?.toInt() as T
                "LONG" -> result?.toLong() as T
                else -> result.toString() as T
            }
        }
        return defaultValue
    }

    /**
     * 清空mRetriever，并且清空状态
     */
    fun clearAndGetTrueRetriever(): MediaMetadataRetriever? {
        // Captured before clearing, so the caller still receives the object it must free.
        val trueRetriever = mRetriever
        try {
            Log.d(TAG, "clearAndGetTrueRetriever: $trueRetriever start")
            // State and field are reset before the callback runs, so the callback sees this
            // instance already in RELEASE.
            setMState(STATE.RELEASE)
            mRetriever = null
            retrieverCallback.retrieverHasDestroy()
            Log.d(TAG, "clearAndGetTrueRetriever: $trueRetriever end")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return trueRetriever
    }

    /************************************* Helper end **************************************************/
    /************************************* inner class & interface start **************************************************/
    /**
     * mRetriever.release 后的回调回上层
     */
    interface IRetrieverCallback {
        /**
         * Called synchronously from clearAndGetTrueRetriever, before the native release on the IO
         * task has run.
         */
        fun retrieverHasDestroy()
    }

    companion object {
        private const val TAG = "Retriever- MiRetriever"
    }
    /************************************* inner class & interface end **************************************************/
}
