/*
 * Detects labelled sounds in video files with a SoundUnderstandManager engine, on its own
 * HandlerThread, and reports each step to one IDetectVideoListener. init creates or reuses the
 * thread, handler and engine, checks that the engine is supported, initializes the algorithm
 * module and stores the support result in GalleryPreferences. Only a zero result from the module
 * makes isAvailable true. After that, dispatchFilePathToDetect queues file paths on the worker,
 * which opens each file and turns the engine's JSON into detectSuccess callbacks, while a
 * main-looper handler holds the analysis timeout. release clears availability and queued work,
 * stops the thread and releases the engine on a pool thread.
 */
package com.miui.gallery.search.sound

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.search.utils.SearchSoundUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.aicr.sed.SoundUnderstandManager
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "SearchSoundManager"
private const val ACTION_DETECT_FILE_VIDEO = 100
private const val ACTION_DETECT_FINISH = 101
private const val ACTION_ANALYZE_TIME_OUT = 102
private const val ACTION_REFRESH_VERSION_CONFIG = 104
private const val ACTION_CONNECTION_TIME_OUT = 105

/**
 * The constructor values only seed the listener and sync flag; init overwrites both, and no
 * detection runs until init succeeds.
 */
class SearchSoundManager(detectVideoListener: IDetectVideoListener? = null, isSyncDetect: Boolean = true) {
    var detectVideoListener: IDetectVideoListener? = detectVideoListener
        private set
    /**
     * Set true only in connectSuccess and false in release; both the caller threads and the worker
     * thread read it.
     */
    private val isAvailable: AtomicBoolean = AtomicBoolean(false)
    var mAlgorithmVersion = 0
        private set
    private var soundManager: SoundUnderstandManager? = null
    private var mHandlerThread: HandlerThread? = null
    private var mDetectViewHandler: Handler? = null
    private var isSyncDetect = isSyncDetect
    /**
     * Counts the init calls that get past the availability check, so release can tell whether a
     * new init has happened since it started.
     */
    private var initCount = 0
    /**
     * Lives on the main looper, apart from the worker, so its timeout message can still be handled
     * while the worker is blocked inside the synchronous analysis.
     */
    private val mTimeOutHandler: DetectVideoHandler by lazy {
        DetectVideoHandler(Looper.getMainLooper())
    }

    companion object {
        /**
         * One process-wide instance, built with a null listener and sync detection.
         */
        fun getInstance(): SearchSoundManager = Singleton.instance

        fun isAicrAvailable(): Boolean {
            return BaseMiscUtil.isPackageInstalled("com.xiaomi.aicr")
        }

        /**
         * True while support is recorded; otherwise true only once the last record is at least 24
         * hours old, so an unsupported device is asked again at most about once a day.
         */
        fun isShouldRequestSed(): Boolean {
            return if (!GalleryPreferences.SoundSearchPref.isSupportSed()) {
                shouldResetSedSupportState()
            } else true;
        }

        fun shouldResetSedSupportState(): Boolean {
            // Math.abs makes a stored time in the future count too, for example a record 25 hours
            // ahead also returns true.
            return Math.abs(System.currentTimeMillis() - GalleryPreferences.SoundSearchPref.getSedSupportUpdateTime()) >= 24 * 60 * 60 * 1000L //超过最大间隔24小时，重新请求服务
        }

        private class Singleton {
            companion object {
                val instance =
                    SearchSoundManager()
            }
        }
    }

    interface IDetectVideoListener {
        fun connectSuccess()

        /**
         * type carries either a sound-type code parsed from the engine result or one of the fixed
         * codes this class sends itself.
         */
        fun detectSuccess(path: String, type: Int, timeStamp: Double = 0.0)

        fun detectFinish()

        /**
         * Has an empty default body, so implementers may ignore it; this class only ever passes 0.
         */
        fun connectFail(code: Int) {

        }
    }

    /**
     * Drops the path silently when it is empty, before init succeeds, or when no worker handler
     * exists. One looper means files are analyzed one at a time, in order.
     */
    fun dispatchFilePathToDetect(filePath: String) {
        if (filePath.isEmpty()) return
        if (!isAvailable()) {
            return
        }
        if (mDetectViewHandler == null) {
            DefaultLogger.w(TAG, "dispatchFilePathToDetect: mDetectViewHandler is null.")
            return
        }
        val detectFileMsg = Message.obtain(mDetectViewHandler, ACTION_DETECT_FILE_VIDEO, filePath)
        detectFileMsg.sendToTarget()
    }

    //只做同步检测
    private fun syncDetectVideo(file: ParcelFileDescriptor, filePath: String) {
        // Every report for a file, including this start marker, goes through detectSuccess.
        detectVideoListener?.detectSuccess(filePath, 101)
        // The 60-second timeout only logs an error; it does not stop the blocking call, and it is
        // removed as soon as the call returns.
        mTimeOutHandler.sendMessageDelayed(mTimeOutHandler.obtainMessage(ACTION_ANALYZE_TIME_OUT, filePath), 60 * 1000)
        var result: String? = null
        soundManager?.let {
            result = it.syncAnalyzeFileContentVideo(file, filePath)
        }
        mTimeOutHandler.removeMessages(ACTION_ANALYZE_TIME_OUT)

        // Also reached when soundManager is null, since result then stays null.
        if (result == null) {
            detectVideoListener?.detectSuccess(filePath, -104)
            return
        }
        DefaultLogger.d(TAG, "syncDetectVideo: detect result is $result")
        try {
            val jsonObject = JSONObject(result)
            // A missing key throws and ends in the catch below; the value is itself JSON text
            // holding an array of labels.
            val soundTypes = jsonObject.getString("soundType")
            //无标签结果
            if (soundTypes == null || soundTypes.isEmpty() || TextUtils.equals(soundTypes, "unrecognized sound type")) {
                detectVideoListener?.detectSuccess(filePath, -104, 0.0)
                return
            }
            val jsonArray = JSONArray(soundTypes)
            val jsonSize = jsonArray.length()
            //空json
            if (jsonSize <= 0) {
                detectVideoListener?.detectSuccess(filePath, -104, 0.0)
                return
            }
            var index = 0
            // Each label with at least one timestamp is reported with its first one, e.g.
            // {"type":3,"timeStamp":"[1.5,4.0]"} gives detectSuccess(path, 3, 1.5); labels with
            // empty timestamps are skipped.
            while (index < jsonSize) {
                val label = jsonArray.getJSONObject(index)
                val soundTypeResult = label.getInt("type")
                val timeStamps = JSONArray(label.getString("timeStamp"))
                if (timeStamps.length() > 0) {
                    detectVideoListener?.detectSuccess(filePath, soundTypeResult, timeStamps.getDouble(0))
                }
                index++
            }
            // Once parsing starts, the file ends with code 102 either way, since the catch sends
            // the same code.
            detectVideoListener?.detectSuccess(filePath, 102, 0.0)
        } catch (e: Exception) {
            detectVideoListener?.detectSuccess(filePath, 102, 0.0)
        }
    }

    /**
     * handles detect, finish, timeout, config refresh and connection fail messages
     */
    private inner class DetectVideoHandler(looper: Looper) : Handler(looper) {
        /**
         * Both handlers in this class are of this type. Detection, refresh and connection messages
         * are posted to the worker, and the timeout message to the main looper.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ACTION_DETECT_FILE_VIDEO -> {
                    detectVideo(msg.obj as String)
                }
                ACTION_DETECT_FINISH -> {
                    detectVideoListener?.detectFinish()
                }
                ACTION_REFRESH_VERSION_CONFIG -> {
                    // Drops any other queued refresh, so back-to-back inits refresh only once.
                    removeMessages(msg.what)
                    // obj is the engine's algoVersion, set in init.
                    SearchSoundUtils.refreshConfig(msg.obj as Int, soundManager?.soundTypeCode)
                }
                ACTION_ANALYZE_TIME_OUT -> {
                    removeMessages(ACTION_ANALYZE_TIME_OUT)
                    DefaultLogger.e(TAG, "detect time out, stop analyze file content result is ")
                }
                ACTION_CONNECTION_TIME_OUT -> {
                    removeMessages(msg.what)
                    // The same code 0 is used both for an unsupported engine and for a failed
                    // module init.
                    detectVideoListener?.connectFail(0)
                }
            }
        }


    }

    /**
     * Runs on the calling thread if called directly. The read-only descriptor is closed by use
     * when analysis returns. When isSyncDetect is false, the file is opened and closed with no
     * analysis and no callback.
     */
    fun detectVideo(filePath: String) {
        if (!isAvailable()) {
            DefaultLogger.w(TAG, "detectVideo: is run set fail")
            return
        }
        try {
            val file = File(filePath)
            if (!file.exists()) {
                DefaultLogger.w(TAG, "detectVideo: file $filePath is not exists")
                detectVideoListener?.detectSuccess(filePath, 102)
                return
            }
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { parcelFileDescriptor ->
                if (isSyncDetect) {
                    syncDetectVideo(parcelFileDescriptor, filePath)
                }
            }
        } catch (e: Exception) {
            DefaultLogger.w(TAG, "detectVideo: detect $filePath exception, $e")
            // Clears a timeout that may already be scheduled if the exception came from the
            // analysis.
            mTimeOutHandler.removeMessages(ACTION_ANALYZE_TIME_OUT)
            detectVideoListener?.detectSuccess(filePath, 102)
        }
    }

    fun release() {
        DefaultLogger.w(TAG, "release start")
        // Cleared first, so dispatch calls made from now on are dropped.
        isAvailable.set(false)
        mTimeOutHandler.removeCallbacksAndMessages(null)
        mDetectViewHandler?.let {
            it.removeCallbacksAndMessages(null)
        }
        mHandlerThread?.let {
            // After quitSafely and interrupt, the next init treats this thread as unusable and
            // starts a new one.
            it.quitSafely()
            it.interrupt()
        }
        // The engine is released on a pool thread, and the listener is cleared only after that, so
        // callbacks during release still arrive; a later init's listener is kept, even the same
        // one. soundManager is kept, and the next init reuses it.
        val releasingInit = initCount
        ThreadManager.getMiscPool().submit {
            soundManager?.let {
                try {
                    val result = it.release()
                    DefaultLogger.w(TAG, "release: release result is $result")
                } catch (e: Exception) {
                    DefaultLogger.w(TAG, "release: release exception $e")
                }
            }
            if (initCount == releasingInit) {
                detectVideoListener = null
            }
            DefaultLogger.w(TAG, "release finish")
        }
    }

    fun init(detectVideoListener: IDetectVideoListener?, isSyncDetect: Boolean) {
        // Because of this early return, a different listener only takes effect after release.
        if (isAvailable()) {
            DefaultLogger.w(TAG, "init: is available , need not init too!!")
            return
        }
        initCount++
        this.detectVideoListener = detectVideoListener
        this.isSyncDetect = isSyncDetect
        if (mHandlerThread == null ||
            (mHandlerThread != null && !mHandlerThread!!.isAlive) ||
            (mHandlerThread != null && mHandlerThread!!.isInterrupted) ||
            mHandlerThread!!.looper == null) {
            DefaultLogger.i(
                TAG, "init detect video thread, interrupted is " +
                    "${mHandlerThread?.isInterrupted}, is alive ${mHandlerThread?.isAlive}"
            )
            mHandlerThread = HandlerThread(TAG).also { it.start() }
        }

        // Each init binds a fresh handler to the current thread's looper.
        mDetectViewHandler = DetectVideoHandler(mHandlerThread!!.looper)

        // The engine is built once and reused across init and release cycles.
        val soundUnderstandManager = soundManager ?: SoundUnderstandManager(GalleryApp.sGetAndroidContext()).also { soundManager = it }
        mAlgorithmVersion = soundUnderstandManager.algoVersion
        mDetectViewHandler?.let {
            val message = Message.obtain()
            message.what = ACTION_REFRESH_VERSION_CONFIG
            message.obj = soundUnderstandManager.algoVersion
            it.sendMessage(message)
        }
        val status = soundUnderstandManager.checkStatus()
        DefaultLogger.w(TAG, "init: status is $status")
        val result: Boolean
        // Both isSupport and a checkStatus of 0 are needed; otherwise connectFail is queued at
        // once on the worker.
        if (soundUnderstandManager.isSupport && status == 0) {
            initAlgo(soundUnderstandManager)
            result = true
        } else {
            DefaultLogger.w(TAG, "init: not support")
            DefaultLogger.fd(TAG, "don't support sound search")
            mDetectViewHandler?.sendEmptyMessage(ACTION_CONNECTION_TIME_OUT)
            result = false
        }
        // Records true even when initAlgo then fails, because only support and status decide it;
        // isShouldRequestSed reads this record.
        GalleryPreferences.SoundSearchPref.setIsSupportSed(result)
        GalleryPreferences.SoundSearchPref.setSedSupportUpdateTime(System.currentTimeMillis())
    }

    private fun initAlgo(soundManager: SoundUnderstandManager) {
        val r = soundManager.initAlgoModule(null)
        if (r == 0) {
            connectSuccess()
        } else {
            DefaultLogger.w(TAG, "initAlgo:init result is $r")
            DefaultLogger.fd(TAG, "init sound algo fail, reason is $r")
            // A failed module init reports connectFail only after 60 seconds, not at once.
            mDetectViewHandler?.sendEmptyMessageDelayed(ACTION_CONNECTION_TIME_OUT, 60 * 1000)
        }
    }

    private fun connectSuccess() {
        isAvailable.set(true)
        detectVideoListener?.connectSuccess()
    }

    fun isAvailable(): Boolean {
        return isAvailable.get()
    }

    /**
     * Removing first keeps only one finish message queued, and it runs after detections already
     * queued on the worker.
     */
    fun ensureDetectFinish() {
        mDetectViewHandler?.removeMessages(ACTION_DETECT_FINISH)
        mDetectViewHandler?.sendEmptyMessage(ACTION_DETECT_FINISH)
    }

}
