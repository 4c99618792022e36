/*
 * Checks whether the AI image native library is ready and refreshes its info. It also runs a
 * confirm-then-download flow that shows a horizontal progress dialog. ensureDownloadSo shows a
 * confirmation dialog, and its positive button submits download to AiThreadManager.requestPool.
 * download reads the library status and then starts downloadLibrary, shows progress for a running
 * download, or runs successBlock at once. Dialog creation, show and dismiss are posted to
 * AiThreadManager.mainHandler, while status reads and successBlock run on the calling or listener
 * thread. isDownloadingSo and the progress dialog reference are shared across those threads.
 */
package com.miui.gallery.ai.utils

import android.content.Context
import com.miui.gallery.R
import com.miui.gallery.assistant.library.Library.LibraryStatus
import com.miui.gallery.assistant.library.LibraryManager
import com.miui.gallery.assistant.library.LibraryManagerWrapper
import com.miui.gallery.net.library.LibraryDownloadManager
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog

class AiDownloadFilterSoHelper {
    companion object {
        private const val TAG = "AiDownloadFilterSoHelper"
        /**
         * Every LibraryManagerWrapper call in this class uses this one id.
         */
        private const val AI_IMAGE_LIBRARY_ID = 20232001L
    }

    private var mConfirmDownloadSoDialog: AlertDialog? = null
    /**
     * Held weakly, so once the dialog is collected ensureInitProgressDialog builds a new one.
     */
    private var mProgressDialog: WeakReference<ProgressDialog>? = null
    /**
     * Set before the download is submitted and cleared in onDownloadResult or when no download
     * starts, so a repeated call shows the progress dialog instead of asking again.
     */
    private var isDownloadingSo = false
    /**
     * Set after the first refresh and never cleared, so refreshAiImageLibrary(false) refreshes at
     * most once per helper instance.
     */
    private var hasRefresh = false

    /**
     * The async is awaited at once, so the read is sequential on IO; only STATE_LOADED and
     * STATE_AVAILABLE count as ready, the same two states download treats as done.
     */
    suspend fun hasFilterSo(): Boolean {
        return withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val deferred = async {
                LibraryManagerWrapper.getInstance().getLibraryStatus(AI_IMAGE_LIBRARY_ID)
            }
            val status = deferred.await()
            DefaultLogger.d(TAG, "hasFilterSo: refresh and get library status cost time is ${System.currentTimeMillis() - startTime}")

            return@withContext (status == LibraryStatus.STATE_LOADED || status == LibraryStatus.STATE_AVAILABLE)
        }
    }

    fun refreshAiImageLibrary(isForce: Boolean) {
        if (isForce || hasRefresh.not()) {
            LibraryManagerWrapper.getInstance().refreshLibraryInfo(AI_IMAGE_LIBRARY_ID)
            LibraryManagerWrapper.getInstance().getLibraryStatus(AI_IMAGE_LIBRARY_ID)
            hasRefresh = true
        }
    }

    fun ensureDownloadSo(context: Context, successBlock: () -> Unit) {
        // ensureInitProgressDialog posts the creation first, and the show is posted after it on
        // the same handler, so the dialog exists when show runs.
        if (isDownloadingSo) {
            ensureInitProgressDialog(context)
            AiThreadManager.mainHandler.post { mProgressDialog?.get()?.show() }
            return
        }
        // Built once with the first context passed and reused by later calls; the cancel button
        // only closes it.
        mConfirmDownloadSoDialog = mConfirmDownloadSoDialog ?: AlertDialog.Builder(context, R.style.AlertDialog_Theme_DayNight)
            .setTitle(R.string.ai_download_filter_photo_so_title)
            .setMessage(R.string.ai_download_filter_photo_so_message)
            .setNegativeButton(R.string.ai_cancel, null)
            .setPositiveButton(R.string.ai_download_filter_photo_so_confirm_btn) { _, _ ->
                mConfirmDownloadSoDialog?.dismiss()
                // Without a network connection nothing is submitted and isDownloadingSo stays
                // false, so the next call asks again.
                if (BaseNetworkUtils.isNetworkConnected().not()) {
                    ToastUtils.makeText(context, R.string.ai_no_net_toast)
                    return@setPositiveButton
                }
                isDownloadingSo = true
                AiThreadManager.requestPool.submit {
                    download(context, successBlock)
                }
            }.create()
        // Keeps repeated calls from showing the same dialog twice.
        if (!mConfirmDownloadSoDialog!!.isShowing) {
            mConfirmDownloadSoDialog?.show()
        }
    }

    fun download(context: Context, successBlock: () -> Unit) {
        val libraryStatus = LibraryManagerWrapper.getInstance().getLibraryStatus(AI_IMAGE_LIBRARY_ID)
        ensureInitProgressDialog(context)
        // This is recomputed from the fresh status, so it is true only when a new download starts
        // here; STATE_LOADED, STATE_AVAILABLE and STATE_DOWNLOADING all clear it.
        isDownloadingSo = libraryStatus == LibraryStatus.STATE_NOT_DOWNLOADED || libraryStatus == LibraryStatus.STATE_ABI_UNAVAILABLE
        when (libraryStatus) {
            LibraryStatus.STATE_NOT_DOWNLOADED, LibraryStatus.STATE_ABI_UNAVAILABLE -> {
                val library = LibraryManagerWrapper.getInstance().getLibrary(AI_IMAGE_LIBRARY_ID)
                AiThreadManager.mainHandler.post {
                    mProgressDialog?.get()?.show()
                }
                LibraryManagerWrapper.getInstance().downloadLibrary(library, true, object : LibraryManager.DownloadListener {
                    override fun onDownloadProgress(libraryID: Long, progress: Int) {
                        logw(" lib $libraryID download progress is $progress", TAG)
                        isDownloadingSo = true
                        val progressDialog: ProgressDialog? = mProgressDialog?.get()
                        // Values above max are clamped, so a progress of 105 shows 100, which
                        // matches max = 100 from showProgressDialog.
                        if (progress >= 100) {
                            progressDialog?.progress = 100
                        } else {
                            progressDialog?.progress = progress
                        }
                    }

                    override fun onDownloadResult(libraryID: Long, result: Int, reason: LibraryDownloadManager.FailReason?) {
                        logw(" lib $libraryID download progress is $result, reason is $reason", TAG)
                        // Cleared on success and on failure alike, and progress is reset to 0 so a
                        // reused dialog starts empty.
                        isDownloadingSo = false
                        AiThreadManager.mainHandler.post {
                            mProgressDialog?.get()?.dismiss()
                            mProgressDialog?.get()?.progress = 0
                        }
                        // 0: download succeeded, 1: download failed
                        when (result) {
                            0 -> {
                                AiThreadManager.mainHandler.post {
                                    mProgressDialog?.get()?.dismiss()
                                }
                                // successBlock runs on the listener's thread and not through
                                // mainHandler, and the library info is refreshed only after it
                                // returns.
                                successBlock()
                                LibraryManagerWrapper.getInstance().refreshLibraryInfo(AI_IMAGE_LIBRARY_ID)
                            }
                            // Any result other than 0 or 1 gets only the dismissal posted above.
                            1 -> {
                                ToastUtils.makeText(context, R.string.ai_download_filter_so_fail_toast)
                            }
                        }
                    }
                })
            }
            // No listener is attached here, so this helper shows the dialog but never updates its
            // progress for this download.
            LibraryStatus.STATE_DOWNLOADING -> {
                DefaultLogger.w(TAG, "download: filter photo so is downloading!")
                AiThreadManager.mainHandler.post {
                    mProgressDialog?.get()?.show()
                }
            }
            LibraryStatus.STATE_LOADED, LibraryStatus.STATE_AVAILABLE -> {
                AiThreadManager.mainHandler.post {
                    mProgressDialog?.get()?.dismiss()
                }
                // Runs on the thread that called download, which is a requestPool thread when
                // reached from ensureDownloadSo.
                successBlock()
            }
            else -> DefaultLogger.w(TAG, "download: other library status $libraryStatus")
        }
    }

    /**
     * Creation is posted, so mProgressDialog can still be null right after this returns; callers
     * post their show afterwards on the same handler.
     */
    fun ensureInitProgressDialog(context: Context) {
        if (mProgressDialog?.get() == null) {
            AiThreadManager.mainHandler.post {
                mProgressDialog = WeakReference(showProgressDialog(context))
            }
        }
    }

    /**
     * Builds and configures the dialog without showing it; callers show it themselves.
     */
    fun showProgressDialog(context: Context): ProgressDialog {
        return ProgressDialog(context).apply {
            setMessage(context.getString(R.string.ai_download_filter_photo_so_downloading))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = 100
        }
    }
}
