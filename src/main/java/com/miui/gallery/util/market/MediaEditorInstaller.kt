package com.miui.gallery.util.market

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.util.logger.DefaultLogger

/**
 * The media editor app (com.miui.mediaeditor), which the gallery's editing and creation entries open: installed
 * through the app store when it is missing. One caller's callback is kept at a time; a screen that comes back while
 * an install runs puts its own callback in (resetInstallListener) and drops it when it goes (removeInstallListener).
 */
class MediaEditorInstaller private constructor() : MarketInstaller() {
    private var mInstallListener: Callback? = null

    override fun getPackageName(): String = "com.miui.mediaeditor"

    override fun getPackageMinVersion(): Long = 0L

    override fun getDownloadNotificationTitle(): Int = 0

    /** Whether an install runs (started or installing). */
    val isInstalling: Boolean
        get() = mInstallState == 1 || mInstallState == 2

    override fun onInstalling() {
        DefaultLogger.d(TAG, "onInstalling")
    }

    override fun onInstallLimit() {
        DefaultLogger.d(TAG, "onInstallLimit")
    }

    override fun onInstallStart() {
        DefaultLogger.d(TAG, "onInstallStart")
    }

    override fun onInstallResume() {
        DefaultLogger.d(TAG, "onInstallResume")
    }

    override fun onInstallFail(errorCode: Int, subCode: Int) {
        DefaultLogger.e(TAG, "onInstallFail: $errorCode,$subCode")
    }

    override fun onInstallSuccess() {
        DefaultLogger.d(TAG, "onInstallSuccess")
        mInstallListener?.onInstallSuccess()
    }

    /**
     * True when the media editor is there: the caller goes on. Otherwise the install starts (unless one runs
     * already) and the answer is false: the callback hears of its success.
     */
    fun installIfNotExist(
        activity: FragmentActivity?,
        installListener: Callback?,
        hasAgreement: Boolean
    ): Boolean {
        if (isInstalling) {
            onInstalling()
            return false
        }
        if (isPackageAvailable) {
            return true
        }
        mInstallListener = installListener
        if (activity == null) {
            DefaultLogger.w(TAG, "no activity to install the media editor from")
            return false
        }
        DefaultLogger.d(TAG, "install the media editor, agreed before: $hasAgreement")
        installPackage()
        return false
    }

    fun resetInstallListener(installListener: Callback?) {
        mInstallListener = installListener
    }

    fun removeInstallListener() {
        mInstallListener = null
    }

    interface Callback {
        fun onInstallSuccess() {}
    }

    companion object {
        private const val TAG = "MediaEditorInstaller"

        @SuppressLint("StaticFieldLeak")
        private val instance = MediaEditorInstaller()

        @JvmStatic
        fun getInstance(): MediaEditorInstaller = instance
    }
}
