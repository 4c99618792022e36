/*
 * Shows a horizontal progress dialog for story photo downloads, scaled 0–100, with a double
 * back-press guard that cancels through a registered callback. Callers set the callback, call
 * show, feed fractional progress and dismiss; the back key goes from the key listener into
 * backPress.
 */
package com.miui.gallery.biz.story

import android.app.Activity
import android.view.KeyEvent
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.card.ui.detail.DownloadDialog
import com.miui.gallery.util.ToastUtils
import miuix.appcompat.app.ProgressDialog

class StoryAlbumDownloadDialog(val activity: Activity?) {

    private var mProgressDialog: ProgressDialog
    private var mCallBack: DownloadDialog.CallBack? = null
    private var mLastBackPressedTime: Long = 0

    init {
        // Without an activity the application context is used, and the message becomes null
        // because it is read from the activity's resources.
        mProgressDialog = ProgressDialog(activity ?: GalleryApp.sGetAndroidContext()).apply {
            setMessage(activity?.resources?.getString(R.string.story_photo_downloading))
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setIndeterminate(false)
            max = 100
            setCanceledOnTouchOutside(false)
            setOnKeyListener { dialog, keyCode, event ->
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        // Only ACTION_DOWN while showing is consumed, so a single press counts
                        // once.
                        if (event.action == KeyEvent.ACTION_DOWN && isShowing) {
                            backPress();
                        } else false
                    }
                    else -> false
                }
            }
        }
    }

    fun show(style: Int? = null, message: String? = null) {
        try {
            // Null arguments keep the style or message set in init.
            style?.apply(mProgressDialog::setProgressStyle)
            message?.apply(mProgressDialog::setMessage)
            mProgressDialog?.takeUnless { it.isShowing }?.show()
        } catch (e: Exception) {
        }
    }

    fun dismiss() {
        mProgressDialog?.takeIf { it.isShowing }?.apply { mProgressDialog.dismiss() }
    }

    fun dismissSafely() {
        dismiss()
    }

    fun updateProgress(progress: Float) {
        // A fraction of 0.5 becomes 50; the cast truncates, so 0.999 shows 99.
        mProgressDialog.progress = (100 * progress).toInt()
    }

    // First back press only warns; a second one within 3 seconds cancels the download.
    fun backPress(): Boolean {
        var time = System.currentTimeMillis()
        // Presses 2000 ms apart cancel; presses 4000 ms apart only warn again and restart the
        // window.
        if (time - mLastBackPressedTime > 3 * 1000) {
            mLastBackPressedTime = time
            ToastUtils.makeText(activity, activity?.getString(R.string.story_back_stop_download))
        } else {
            mCallBack?.cancel()
            mProgressDialog.dismiss()
        }
        // Returning true in both branches keeps the dialog from handling the back key itself.
        return true
    }

    fun setCallBack(callBack: DownloadDialog.CallBack) {
        mCallBack = callBack
    }

    companion object
}
