/*
 * Turns the burst photo screen's dialog and tip events into fragment dialogs and toasts, and sends
 * the user's answers back as BurstPhotoAction values through the one action callback given at
 * construction. showDialog dispatches on the event type to show and toggle helpers. Each helper
 * finds any existing fragment by its tag (the dialog type's enum name, or a fixed tag for the
 * processing dialog) and builds and wires a new one only when none is found. The lazily built
 * listeners are shared by the create paths and by restoreListener, which puts them back on
 * fragments that the FragmentManager recreated. The activity is held weakly, so lookups and shows
 * are skipped once it has been collected.
 */
package com.miui.gallery.ui.burst.dialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.R
import com.miui.gallery.agreement.AgreementsUtils
import com.miui.gallery.agreement.cn.CustomCTANetworkAgreementInjector
import com.miui.gallery.agreement.core.OnAgreementInvokedListener
import com.miui.gallery.card.ui.detail.DownloadDialog
import com.miui.gallery.picker.uri.DownloadConfirmDialog
import com.miui.gallery.storage.FileOperation
import com.miui.gallery.storage.StoragePermissionMissingExceptionProxy
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException
import com.miui.gallery.ui.DoubleCheckProgressDialogFragment
import com.miui.gallery.ui.ProgressDialogFragment
import com.miui.gallery.ui.burst.model.BurstNetworkMeteredParam
import com.miui.gallery.ui.burst.model.BurstOptionsParam
import com.miui.gallery.ui.burst.model.BurstPhotoAction
import com.miui.gallery.ui.burst.model.BurstPhotoDialogType
import com.miui.gallery.ui.burst.model.BurstPhotoEvent
import com.miui.gallery.ui.burst.model.BurstPhotoResult
import com.miui.gallery.ui.burst.model.VideoResolutionParam
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.ref.WeakReference

/**
 * Every user response in any dialog ends up as one invocation of action, so the owner handles all
 * dialog results in one place.
 */
class BurstPhotoDialogManager(activity: FragmentActivity, private val action: (BurstPhotoAction) -> Unit) {

    /**
     * Cached once so that restoreListener can walk every enum entry without asking for a new
     * values() array on each call.
     */
    private val dialogTypes = BurstPhotoDialogType.values()

    /**
     * A weak reference, so the manager does not keep a finished activity alive; every get() can
     * return null.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Forwards the option picked in the options dialog as SelectOption carrying that option.
     */
    val optionSelectedListener by lazy {
        BurstPhotoOptionDialog.OnBurstOptionSelectedListener {
            action.invoke(BurstPhotoAction.SelectOption(it))
        }
    }

    /**
     * Confirming a delete sends SelectOption() with its default arguments, the same action that an
     * accepted CTA agreement and the metered-download positive button send.
     */
    val deleteConfirmListener by lazy {
        BurstPhotoDeleteConfirmDialog.OnDeleteConfirmListener {
            action.invoke(BurstPhotoAction.SelectOption())
        }
    }

    val customCTAAgreeListener by lazy {
        // A declined agreement sends no action at all.
        OnAgreementInvokedListener { agree ->
            if (agree) {
                action.invoke(BurstPhotoAction.SelectOption())
            }
        }
    }

    val meteredDownloadButtonListener by lazy {
        // One listener serves both buttons and tells them apart by which; any other button value,
        // such as neutral, is ignored.
        DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> action.invoke(BurstPhotoAction.CancelDownload)
                DialogInterface.BUTTON_POSITIVE -> action.invoke(BurstPhotoAction.SelectOption())
            }
        }
    }

    val downloadCancelCallback by lazy {
        DownloadDialog.CallBack {
            action.invoke(BurstPhotoAction.CancelDownload)
        }
    }

    val videoResolutionSelectedListener by lazy {
        VideoResolutionDialog.OnItemSelectedListener { level, resolution ->
            action.invoke(BurstPhotoAction.CompressVideo(level, resolution))
        }
    }

    val videoProgressCancelListener by lazy {
        DialogInterface.OnCancelListener {
            action.invoke(BurstPhotoAction.CancelExportVideo)
        }
    }

    /**
     * event.params is star-projected, so each branch uses a safe cast, and a param of the wrong
     * type makes that branch do nothing. For example, a DELETE_CONFIRM event whose params is a
     * String never shows the dialog.
     */
    fun showDialog(event: BurstPhotoEvent.ShowDialogOrTips<*>) {
        DefaultLogger.d(TAG, "show dialog -- type[${event.type}]")
        when (event.type) {
            BurstPhotoDialogType.OPTIONS -> (event.params as? BurstOptionsParam)?.let {
                showSaveOptions(it.isTimed, it.selectedCount, it.supportVideoExport)
            }
            BurstPhotoDialogType.NETWORK_UNCONNECTED -> toast(R.string.picker_no_network_message)
            BurstPhotoDialogType.NETWORK_METERED -> (event.params as? BurstNetworkMeteredParam)?.let {
                showNetworkMetered(it.downloadCount, it.localCount, it.downloadSize)
            }
            BurstPhotoDialogType.NETWORK_CTA -> showCTAAgreements()
            BurstPhotoDialogType.DELETE_CONFIRM -> (event.params as? Int)?.let { showDeleteConfirm(it) }
            BurstPhotoDialogType.PROCESSING -> toggleProcessing(event.show)
            BurstPhotoDialogType.RESOLUTION -> (event.params as? VideoResolutionParam)?.let {
                showVideoResolution(it.width, it.height)
            }
            BurstPhotoDialogType.DOWNLOAD -> toggleDownloadProgress(event.show)
            BurstPhotoDialogType.VIDEO_COMPRESS -> toggleExportVideoProgress(event.show)
            BurstPhotoDialogType.DELETE_ERROR -> (event.params as? StoragePermissionMissingException)?.let {
                StoragePermissionMissingExceptionProxy.offer(it, activityRef.get())
            }
            BurstPhotoDialogType.SAVE_FAILED -> (event.params as? BurstPhotoResult)?.let {
                // Besides real failures, this result type carries progress: code 2 updates the
                // download dialog with progressFloat, code 1 updates the export dialog with
                // progressInt, -1 shows a toast, -4 asks for permissions, and any other code is
                // only logged.
                when (it.code) {
                    -1 -> toast(R.string.burst_save_error_msg)
                    -4 -> activityRef.get()?.let { context ->
                        if (it.noPermissionResults.isNotEmpty()) {
                            // A permission request is made for each result flagged applicable, one
                            // request per path; results that are not applicable are skipped.
                            it.noPermissionResults.forEach { r ->
                                if (r.applicable) {
                                    FileOperation.requestPermission(context, r.path, r.type)
                                }
                            }
                        }
                    }
                    2 -> updateDownloadProgress(it.progressFloat)
                    1 -> updateExportVideoProgress(it.progressInt)
                    else -> DefaultLogger.e(TAG, "save failed -- code[${it.code}]")
                }
            }
        }
    }

    /**
     * Fragments that the FragmentManager recreates do not keep the lambdas set on them before, so
     * this should run after the activity's fragments are restored to reconnect them to this
     * manager's listeners. Types with no listener fall through to else, such as PROCESSING,
     * NETWORK_UNCONNECTED, DELETE_ERROR and SAVE_FAILED.
     */
    fun restoreListener() {
        DefaultLogger.d(TAG, "restore dialog listener")
        dialogTypes.forEach {
            when (it) {
                BurstPhotoDialogType.OPTIONS ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? BurstPhotoOptionDialog)?.setSelectedListener(optionSelectedListener) }

                BurstPhotoDialogType.DELETE_CONFIRM ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? BurstPhotoDeleteConfirmDialog)?.setOnConfirmListener(deleteConfirmListener) }

                BurstPhotoDialogType.NETWORK_METERED ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? DownloadConfirmDialog)?.apply {
                        // The same listener goes on both buttons, as when the dialog is first
                        // created in showNetworkMetered.
                        setPositiveListener(meteredDownloadButtonListener)
                        setNegativeListener(meteredDownloadButtonListener)
                    } }

                BurstPhotoDialogType.NETWORK_CTA ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? CustomCTANetworkAgreementInjector)?.setListener(customCTAAgreeListener) }

                BurstPhotoDialogType.RESOLUTION ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? VideoResolutionDialog)?.setOnItemSelectedListener(videoResolutionSelectedListener) }

                BurstPhotoDialogType.VIDEO_COMPRESS ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f -> (f as? DoubleCheckProgressDialogFragment)?.setOnCancelListener(videoProgressCancelListener) }

                BurstPhotoDialogType.DOWNLOAD ->
                    activityRef.get()?.supportFragmentManager?.findFragmentByTag(it.name)?.let { f-> (f as? DownloadDialog)?.setCallBack(downloadCancelCallback) }

                else -> {}
            }
        }
    }

    /**
     * Passes the shared agreement listener, so a later agree becomes SelectOption.
     */
    fun showCTAAgreements() {
        activityRef.get()?.let { AgreementsUtils.showUserAgreements(it, customCTAAgreeListener) }
    }

    /**
     * Only updates a progress dialog that is already showing and never creates one, so progress
     * sent before toggleExportVideoProgress(true) is dropped.
     */
    fun updateExportVideoProgress(progress: Int) {
        activityRef.get()?.supportFragmentManager?.findFragmentByTag(BurstPhotoDialogType.VIDEO_COMPRESS.name)?.let {
            (it as? DoubleCheckProgressDialogFragment)?.setProgress(progress)
        }
    }

    fun updateDownloadProgress(progressFloat: Float) {
        activityRef.get()?.supportFragmentManager?.findFragmentByTag(BurstPhotoDialogType.DOWNLOAD.name)?.let {
            (it as? DownloadDialog)?.updateProgress(progressFloat)
        }
    }

    fun toggleExportVideoProgress(show: Boolean) {
        activityRef.get()?.let {
            val fm = it.supportFragmentManager ?: return
            // An existing fragment is reused as found. Style, message and cancel listener are set
            // only on a new instance, and a recreated instance gets its listener back through
            // restoreListener.
            var fg = fm.findFragmentByTag(BurstPhotoDialogType.VIDEO_COMPRESS.name) as? DoubleCheckProgressDialogFragment
            if (fg == null) {
                fg = DoubleCheckProgressDialogFragment()
                fg.setStyle(1)
                fg.setMessage(activityRef.get()?.getString(R.string.burst_save_video_progerss))
                // Cancelling the progress dialog sends CancelExportVideo.
                fg.setOnCancelListener(videoProgressCancelListener)
            }
            if (show) {
                fg.showAllowingStateLoss(fm, BurstPhotoDialogType.VIDEO_COMPRESS.name)
            } else {
                fg.dismissSafely()
            }
        }
    }

    /**
     * Follows the same find-or-create pattern as the export dialog. A new DownloadDialog gets only
     * its cancel callback, and its progress comes later through updateDownloadProgress.
     */
    fun toggleDownloadProgress(show: Boolean) {
        activityRef.get()?.let {
            val fm = it.supportFragmentManager ?: return
            var fg = fm.findFragmentByTag(BurstPhotoDialogType.DOWNLOAD.name) as? DownloadDialog
            if (fg == null) {
                fg = DownloadDialog()
                fg.setCallBack(downloadCancelCallback)
            }
            if (show) {
                fg.showAllowingStateLoss(fm, BurstPhotoDialogType.DOWNLOAD.name)
            } else {
                fg.dismissSafely()
            }
        }
    }

    /**
     * width and height are used only when a new dialog is built. If a RESOLUTION fragment already
     * exists, it is shown again with the dimensions it was created with, so a later call with
     * other values does not change it.
     */
    fun showVideoResolution(width: Int, height: Int) {
        activityRef.get()?.let {
            val fm = it.supportFragmentManager ?: return
            var fg = fm.findFragmentByTag(BurstPhotoDialogType.RESOLUTION.name) as? VideoResolutionDialog
            if (fg == null) {
                fg = VideoResolutionDialog.newInstance(width, height)
                fg.setOnItemSelectedListener(videoResolutionSelectedListener)
            }
            // Shown in every case where the activity still exists; unlike the toggle helpers, this
            // method has no hide path.
            fg.showAllowingStateLoss(fm, BurstPhotoDialogType.RESOLUTION.name)
        }
    }

    /**
     * Uses PROCESSING_DIALOG_TAG instead of the enum name. The dialog has no listener, so
     * restoreListener does not need to find it.
     */
    fun toggleProcessing(show: Boolean) {
        activityRef.get()?.supportFragmentManager?.let {
            var fg = it.findFragmentByTag(PROCESSING_DIALOG_TAG) as? ProgressDialogFragment
            if (fg == null) {
                fg = ProgressDialogFragment().apply {
                    // Indeterminate, because the processing step reports no progress values.
                    setIndeterminate(true)
                    setMessage(activityRef.get()?.getString(R.string.burst_save_processing))
                }
            }
            if (show) {
                fg.showAllowingStateLoss(it, PROCESSING_DIALOG_TAG)
            } else {
                fg.dismissSafely()
            }
        }
    }

    /**
     * count is read only when the dialog is first created; an existing confirm dialog keeps its
     * original count.
     */
    fun showDeleteConfirm(count: Int) {
        activityRef.get()?.supportFragmentManager?.let {
            var fg = it.findFragmentByTag(BurstPhotoDialogType.DELETE_CONFIRM.name) as? BurstPhotoDeleteConfirmDialog
            if (fg == null) {
                fg = BurstPhotoDeleteConfirmDialog.newInstance(count)
                fg.setOnConfirmListener(deleteConfirmListener)
            }
            fg.showAllowingStateLoss(it, BurstPhotoDialogType.DELETE_CONFIRM.name)
        }
    }

    /**
     * The three counts are used only when the dialog is built. Both buttons go to the shared
     * listener, which maps negative to CancelDownload and positive to SelectOption().
     */
    fun showNetworkMetered(downloadCount: Int, localCount: Int, downloadSize: Int) {
        activityRef.get()?.supportFragmentManager?.let {
            var fg = it.findFragmentByTag(BurstPhotoDialogType.NETWORK_METERED.name) as? DownloadConfirmDialog
            if (fg == null) {
                fg = DownloadConfirmDialog.newInstance(downloadCount, localCount, downloadSize, false)
                fg.setPositiveListener(meteredDownloadButtonListener)
                fg.setNegativeListener(meteredDownloadButtonListener)
            }
            fg.showAllowingStateLoss(it, BurstPhotoDialogType.NETWORK_METERED.name)
        }
    }

    /**
     * Note the argument order passed to newInstance: isTimed, supportVideoExport, then
     * selectedCount, which differs from this method's parameter order. An existing options dialog
     * is shown again with its original arguments.
     */
    fun showSaveOptions(isTimed: Boolean, selectedCount: Int, supportVideoExport: Boolean) {
        activityRef.get()?.supportFragmentManager?.let {
            var fg = it.findFragmentByTag(BurstPhotoDialogType.OPTIONS.name) as? BurstPhotoOptionDialog
            if (fg == null) {
                fg = BurstPhotoOptionDialog.newInstance(
                    isTimed,
                    supportVideoExport,
                    selectedCount
                )
                fg.setSelectedListener(optionSelectedListener)
            }
            fg.showAllowingStateLoss(it, BurstPhotoDialogType.OPTIONS.name)
        }
    }

    /**
     * message is a string resource id, passed on to ToastUtils.makeText; nothing is shown if the
     * activity is gone.
     */
    fun toast(message: Int) {
        activityRef.get()?.let { ToastUtils.makeText(it, message) }
    }

    companion object {
        /**
         * Log tag used for the show, restore and unknown-code messages.
         */
        private const val TAG = "BurstPhotoDialogManager"
        /**
         * Fragment tag for the processing dialog, kept apart from the enum-name tags used by the
         * other dialogs.
         */
        private const val PROCESSING_DIALOG_TAG = "BurstProcessingDialog"
    }
}
