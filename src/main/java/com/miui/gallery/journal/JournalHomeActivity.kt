/*
 * Hosts the journal home screen: a splash, a native loading and empty layer, and a WebView that
 * renders the remote home page and can read local gallery images through request interception.
 * onCreate builds the views, starts a background load of the journal list and starts a splash
 * timer. Whichever of these two finishes last decides, through mJournalLoaded and mSplashFinished,
 * between the empty view with a guide dialog and the WebView. The WebViewClient reports page
 * readiness to onWebInitFinished. On wide foldable screens only a blocking dialog is shown and no
 * views are built, so every view field stays null.
 */
package com.miui.gallery.journal

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.miui.gallery.R
import com.miui.gallery.activity.BaseActivity
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.home.JournalHomeJsBridge
import com.miui.gallery.journal.model.JournalEntity
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.journal.utils.ImageUtils
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.concurrent.ThreadManager

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import miuix.androidbasewidget.widget.ProgressBar
import miuix.appcompat.app.AlertDialog
import miuix.os.DeviceHelper

class JournalHomeActivity : BaseActivity() {
    var mFoldInDialog: AlertDialog? = null
    var mHomeContainers: RelativeLayout? = null
    var mWebView: WebView? = null
    var mLoadingView: RelativeLayout? = null
    var mLoadingTextView: TextView? = null
    var mPb: ProgressBar? = null
    var mSplashView: RelativeLayout? = null
    var mEmptyView: RelativeLayout? = null
    /**
     * Filled by initData and read by initView as the container's top margin, so initData has to
     * run before initView.
     */
    var mStatusBarHeight: Int = 0
    var mJournalList: List<JournalEntity>? = null
    var mGuideDialog: JournalGuideDialog? = null

    var mJsBridge: JournalHomeJsBridge? = null
    private var mSplashHandler: Handler? = null
    /**
     * Set on the main thread once the background list load returns, even when the list is empty or
     * null.
     */
    private var mJournalLoaded = false
    /**
     * Set when the splash message is first handled; initData checks it to decide whether it must
     * trigger the view switch itself.
     */
    private var mSplashFinished = false

    inner class SplashHandler :
        Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main looper either when the splash delay expires or when initData re-sends
         * the message after a late data load, so the view switch always happens after both events,
         * in either order.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what != 1200) {
                super.handleMessage(msg)
            }
            Log.d(TAG, "splash timeout")
            mSplashView?.visibility = View.GONE
            mSplashFinished = true
            // Data still loading: stop here, and initData will post the same message once the list
            // arrives because mSplashFinished is now true.
            if (!mJournalLoaded) {
                return
            }
            // A null or empty list skips the web page entirely: the empty view and the
            // non-cancelable guide dialog replace the loading layer.
            if (mJournalList.isNullOrEmpty()) {
                mLoadingView?.visibility = View.GONE
                mEmptyView?.visibility = View.VISIBLE
                showGuideDialog()
            } else {
                // With journals present the WebView is shown even if the page has not finished
                // loading; onWebInitFinished may later reveal the same views again.
                mHomeContainers?.visibility = View.GONE
                mWebView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        if (DeviceHelper.isFoldable()) {
            mFoldInDialog = createFoldInDialog()
        }
        // On a wide screen the activity stops before setContentView, leaving all views, the bridge
        // and the splash handler null; the dialog's OK button finishes the activity.
        if (mFoldInDialog != null && DeviceHelper.isWideScreen(this)) {
            mFoldInDialog?.dismiss()
            mFoldInDialog?.show()
            return
        }
        setContentView(R.layout.activity_journal_home)
        initData()
        initView()
        configureWebView()
        // The timer starts only after the views exist, because the handler writes to them when it
        // fires.
        val splashHandler: Handler = SplashHandler()
        mSplashHandler = splashHandler
        val splashMsg: Message = Message.obtain()
        splashMsg.what = MSG_SPLASH_TIMEOUT
        splashHandler.sendMessageDelayed(splashMsg, SPLASH_SHOWING_TIME)
    }

    override fun onStart() {
        super.onStart()
        // On non-foldables mFoldInDialog is null, so the comparison is false and nothing is shown.
        if (DeviceHelper.isWideScreen(this) && mFoldInDialog?.isShowing == false) {
            mFoldInDialog?.show()
        }
    }

    fun initData() {
        // The list is fetched off the main thread; every view and flag update inside is posted
        // back with runOnUiThread.
        ThreadManager.getMiscPool().submit {
            val journalList = JournalManager.getJournalList()
            runOnUiThread {
                mJournalList = journalList
                mJournalLoaded = true
                if (mSplashFinished) {
                    mSplashHandler?.sendEmptyMessage(MSG_SPLASH_TIMEOUT)
                }
            }
            // An empty result is tracked with a count of 0 and never loads HOME_URL, so the
            // WebView stays hidden.
            if (journalList.isNullOrEmpty()) {
                JournalOneTrackHelper.trackHomeActivityExpose(
                    JournalAccountManager.getUserId(),
                    0
                )
                return@submit
            }
            runOnUiThread {
                mWebView?.loadUrl(HOME_URL)
            }
            // journalList is non-empty here, so its size is reported; the -1 fallback would apply
            // only to a null list, which already returned above.
            JournalOneTrackHelper.trackHomeActivityExpose(
                JournalAccountManager.getUserId(),
                journalList?.size ?: -1
            )
        }
        mStatusBarHeight = MiscUtil.getStatusBarHeight(this)
    }

    fun initView() {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.topMargin = mStatusBarHeight
        mHomeContainers = findViewById<RelativeLayout>(R.id.rl_home_containers)?.also {
            it.layoutParams = params
        }
        findViewById<ImageView>(R.id.iv_home_close)!!.setOnClickListener { finish() }
        // loading view
        mLoadingView = findViewById<RelativeLayout>(R.id.rl_home_loading)
        mLoadingTextView = findViewById<TextView>(R.id.tv_home_loading)
        mPb = findViewById<ProgressBar>(R.id.pb_home)
        mSplashView = findViewById<RelativeLayout>(R.id.rl_home_splash)
        mEmptyView = findViewById<RelativeLayout>(R.id.rl_home_empty)

        // Remote debugging of WebView contents is disabled process-wide, not just for this view.
        WebView.setWebContentsDebuggingEnabled(false)
        mWebView = findViewById<WebView>(R.id.wv_home)?.also {
            it.overScrollMode = View.OVER_SCROLL_NEVER
            it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true

            // File access is disabled in the WebView; local images reach the page only through
            // shouldInterceptRequest below.
            it.settings.allowFileAccess = false
            it.settings.setAllowFileAccessFromFileURLs(false)
            it.settings.setAllowUniversalAccessFromFileURLs(false)
        }
        mJsBridge = JournalHomeJsBridge(this)
        // The page reaches the bridge under the name JournalHomeJsBridge; onDestroy destroys it
        // before the WebView.
        mWebView?.addJavascriptInterface(mJsBridge!!, "JournalHomeJsBridge")
    }


    fun configureWebView() {
        mWebView?.webViewClient = object : WebViewClient() {
            // Every navigation is consumed: URLs that are not https on HOME_URL's host are
            // dropped, and allowed ones are reloaded in this same WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val target = Uri.parse(url)
                if (target.scheme != "https" || target.host != Uri.parse(HOME_URL).host) {
                    return true
                }
                view.loadUrl(url)
                return true
            }

            // Reset at the start of each page load and set by any of the three error callbacks, so
            // onPageFinished reports whether that load saw an error.
            var isError: Boolean = false
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.i(TAG, "onPageFinished")
                isError = false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.i(TAG, "onPageFinished")
                onWebInitFinished(isError)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Log.e(TAG, "onReceivedError: ${error?.errorCode}")
                isError = true
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.e(TAG, "onReceivedHttpError: ${errorResponse?.statusCode}")
                isError = true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                Log.e(TAG, "onReceivedSslError: ${error?.primaryError}")
                isError = true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                val urlPath = request?.url?.path
                Log.d(TAG, "urlPath: $urlPath")
                // Only request paths containing "sdcard" are handled here; all others go to the
                // default WebView handling.
                if (TextUtils.isEmpty(urlPath) || !urlPath!!.contains("sdcard")) {
                    return super.shouldInterceptRequest(view, request)
                }
                val thumb = request?.url?.getQueryParameter("thumbRatio")
                val type = request?.url?.getQueryParameter("mimeType")
                // width and height are only logged; the served image depends only on thumbRatio
                // and mimeType.
                val width = request?.url?.getQueryParameter("width")
                val height = request?.url?.getQueryParameter("height")
                Log.d(TAG, "thumb: $thumb, width: $width, height: $height")
                val file = File(urlPath)
                // Returning null lets the WebView handle the request itself when the file is
                // missing or resolves outside the storage root derived from the path.
                if (!file.exists() || !isInsideBase(file, storageRootOf(urlPath))) {
                    return null
                }
                // Serve local images directly, or compressed when a thumb ratio and mime type are given
                return if (TextUtils.isEmpty(thumb) || TextUtils.isEmpty(type)) {
                    // Without both a thumb ratio and a mime type, the file is streamed unchanged
                    // and labeled image/jpg.
                    WebResourceResponse("image/jpg", "UTF-8", FileInputStream(file))
                } else {
                    WebResourceResponse(
                        type,
                        "UTF-8",
                        ImageUtils.compressImgSize(FileInputStream(file), thumb!!.toDouble(), type!!)
                    )
                }
            }
        }
    }

    /**
     * Cuts the path after the first directory that contains "sdcard", e.g. "/sdcard/DCIM/a.jpg"
     * gives start 1, end 7 and base "/sdcard"; with no later slash the whole path becomes the
     * base.
     */
    private fun storageRootOf(path: String): File {
        val start = path.indexOf("sdcard")
        val end = path.indexOf('/', start)
        return File(if (end < 0) path else path.substring(0, end))
    }

    /**
     * Compares canonical paths with a trailing separator, so "../" segments are resolved first and
     * the base itself never matches; any IOException while resolving counts as outside.
     */
    private fun isInsideBase(file: File, base: File): Boolean {
        return try {
            file.canonicalPath.startsWith(base.canonicalPath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * An error keeps the native layer visible with an error text and no spinner; success swaps the
     * layer for the WebView.
     */
    fun onWebInitFinished(isError: Boolean) {
        if (isError) {
            mLoadingTextView?.text = getString(R.string.loading_error)
            mPb?.visibility = View.GONE
        } else {
            mWebView?.visibility = View.VISIBLE
            mHomeContainers?.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        if (mWebView == null) {
            super.onBackPressed()
        } else {
            // The page's goBack() decides: only a result that parses as true keeps the activity
            // open, and any other result, including "null", performs the normal back action.
            mWebView?.evaluateJavascript("javascript:goBack()") { value ->
                if (!value.toBoolean()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onDestroy() {
        // Pending splash messages are dropped first so the handler cannot touch views after the
        // activity is torn down.
        mSplashHandler?.removeCallbacksAndMessages(null)
        mSplashHandler = null
        mGuideDialog?.dismiss()
        mGuideDialog = null
        mJsBridge?.destroy()
        mJsBridge = null
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

    /**
     * Non-cancelable, so the only way out is OK, which finishes the activity.
     */
    fun createFoldInDialog(): AlertDialog {
        return AlertDialog.Builder(this).setTitle("重要提示")
            .setMessage("Xiaomi MIX Fold 系列内屏暂未适配，请切换外屏使用。")
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                finish()
            }
            .setCancelable(false)
            .create()
    }

    /**
     * Any earlier guide dialog is dismissed before a new non-cancelable one is shown, so at most
     * one is open.
     */
    fun showGuideDialog() {
        mGuideDialog?.dismiss()
        mGuideDialog = JournalGuideDialog(this).also {
            it.setCancelable(false)
        }
        mGuideDialog?.show()
    }

    companion object {
        private const val TAG = "JournalHomeActivity"
        private const val MSG_SPLASH_TIMEOUT = 0x4B0
        private const val SPLASH_SHOWING_TIME: Long = 1200
        private const val HOME_URL = "https://journal.example/ai-scrapbook"
    }

}
