/*
 * Runs on-demand installation of the AI portrait app through the MarketInstaller base, using one
 * shared instance. A caller enters through installIfNotExist. From there checkCTAPermission checks
 * network consent, then judgeNetState checks connectivity and metering before installPackage is
 * called. The base class reports back through the onInstall overrides: failures become toasts, and
 * success goes to the Callback held in mInstallListener.
 */
package com.miui.gallery.util.market

import android.annotation.SuppressLint
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.agreement.AgreementsUtils
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.ui.ConfirmDialog
import com.miui.gallery.ui.NetworkConsider
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.xiaomi.micloudsdk.utils.NetworkUtils

class AiPortraitInstall : MarketInstaller() {
    /**
     * Shared by every caller of the singleton; the latest caller to get past the early returns in
     * installIfNotExist replaces it.
     */
    private var mInstallListener: Callback? = null

    companion object {
        private const val TAG = "AiPortraitInstall"

        fun getInstance(): AiPortraitInstall {
            return Holder.instance
        }
    }


    override fun getPackageName(): String {
        return "com.xiaomi.hyper.aiphoto"
    }
    fun isAiPortraitAvailable(): Boolean {
        return BaseMiscUtil.isPackageInstalled(packageName)
    }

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
        // Error code -6, and -4 paired with subcode -1, end here with only the log line.
        when(errorCode) {
            -6 -> return
            -4 -> if (subCode == -1) return
        }
        // Otherwise the subcode alone picks the text: errorCode -4 with subCode 16 shows the
        // storage message, and an unlisted subcode such as 3 gets the generic one.
        val msgId = when(subCode) {
            10 -> R.string.macarons_download_sdscard_fail
            28 -> R.string.macarons_download_network_fail
            11, 16 -> R.string.macarons_download_storage_fail
            else -> R.string.macarons_download_other_fail
        }
        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), msgId)
    }

    override fun onInstallSuccess() {
        DefaultLogger.d(TAG, "onInstallSuccess")
        mInstallListener?.onInstallSuccess()
    }

    override fun getDownloadNotificationTitle(): Int {
        return R.string.ai_plugin_installing_tip
    }

    override fun getPackageMinVersion(): Long {
        return 0L;
    }

    fun checkCTAPermission(activity: FragmentActivity) {
        // Without network consent the agreements are shown first; declining ends the flow without
        // a toast or callback.
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            AgreementsUtils.showUserAgreements(activity) { isOk ->
                if (isOk) {
                    judgeNetState(activity)
                }
            }
        } else {
            judgeNetState(activity)
        }
    }


    private fun judgeNetState(activity: FragmentActivity) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (BaseNetworkUtils.isActiveNetworkMetered()) {
                // Only isOk decides whether to install; isContinue is not read.
                NetworkConsider.consider(activity) { isOk: Boolean, isContinue: Boolean ->
                    if (isOk) {
                        installPackage()
                    }
                }

            } else {
                installPackage()
            }
        } else {
            // With no network nothing is installed and the listener hears nothing.
            ToastUtils.makeText(activity, R.string.no_network_connect)
        }
    }

    /**
     * Returns true when the app is present, or when hasAgreement goes straight to the consent and
     * network checks, which can still stop without installing. Returns false while an install runs
     * or when the dialog is shown, since the outcome then comes through the Callback.
     */
    fun installIfNotExist(
        activity: FragmentActivity,
        installListener: Callback?,
        hasAgreement: Boolean
    ): Boolean {
        // States 1 and 2 mean an install is already under way
        if (mInstallState == 1 || mInstallState == 2
        ) {
            ToastUtils.makeText(activity, R.string.ai_plugin_installing_tip)
            return false
        }
        if (isPackageAvailable) {
            return true
        }
        mInstallListener = installListener
        if (hasAgreement) {
            checkCTAPermission(activity)
            return true
        }

        ConfirmDialog.showConfirmDialog(
            activity.supportFragmentManager,
            R.string.ai_plugin_install_title,
            R.string.ai_plugin_install_msg,
            R.string.ai_cancel,
            R.string.ai_download_filter_photo_so_confirm_btn,
            object : ConfirmDialog.ConfirmDialogInterface {
                override fun onConfirm(dialog: DialogFragment) {
                    // Confirming runs the same checks as the hasAgreement path, then notifies the
                    // listener.
                    checkCTAPermission(activity)
                    mInstallListener?.onDialogConfirm()
                }

                override fun onCancel(dialog: DialogFragment) {
                    mInstallListener?.onDialogCancel()
                }
            }
        )
        DefaultLogger.d(TAG, "show download aiphoto app dialog")
        return false
    }

    /**
     * Every method has an empty default, so callers override only the events they need.
     */
    open interface Callback {
        fun onInstallSuccess() {}
        fun onDialogConfirm() {}
        fun onDialogCancel() {}
    }

    /**
     * Initialised on first access, so getInstance creates the single instance lazily.
     */
    object Holder {
        @SuppressLint("StaticFieldLeak")
        val instance: AiPortraitInstall = AiPortraitInstall()
    }

}
