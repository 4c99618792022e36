/*
 * Runs the AI access screen, where the user must accept a privacy dialog before using the feature.
 * onCreate builds the layout, wires the try button and opens the privacy dialog. Agreeing calls
 * checkAccess, which needs a network connection, shows a loading dialog and runs
 * RequestUtils.requestVersionAndCheck on IO. An mError of 0 grants access through
 * AiGalleryUtil.conferUseAccess; any other value opens a no-access dialog that closes the
 * activity. Once access is held, the try button hands off to AiJumpGuideHelper; otherwise it
 * reopens the privacy dialog.
 */
package com.miui.gallery.ai.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope

import com.miui.gallery.R
import com.miui.gallery.ai.ext.dp2px
import com.miui.gallery.ai.utils.AiAgreement
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.ktx.dimenPxOffset
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.logger.DefaultLogger

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.androidbasewidget.widget.LinkMovementMethod
import miuix.animation.Folme
import miuix.appcompat.app.AlertDialog

/**
 *   鉴权相关界面
 */
class AiAccessActivity : AiBaseActivity() {


    /**
     * Sets the status_bar_holder height to the system status_bar_height dimension so the content
     * starts below the status bar.
     */
    fun fitView() {
        val view = findViewById<View>(R.id.status_bar_holder)
        view.layoutParams.height = dimenPxOffset(this, "status_bar_height", "android")
        // Assigning the params back to the view makes it lay out again with the new height.
        view.layoutParams = view.layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_ai_access)
        // Both the platform and appcompat action bars are hidden because the layout has its own
        // back image.
        actionBar?.hide()
        appCompatActionBar?.hide()
        fitView()
        // mGoBtn is lateinit, so it must be assigned before Folme, the click listener and
        // tryToFitBtn use it.
        mGoBtn = findViewById(R.id.go_try)
        findViewById<View>(R.id.back_image).setOnClickListener(View.OnClickListener { finish() })
        val touch = Folme.useAt(mGoBtn).touch()
        touch.handleTouchOf(mGoBtn)
        mGoBtn.setOnClickListener {
            trackClick("403.104.3.1.31440","立即体验")
            if (!AiGalleryUtil.hasUseAccess()) {
                showPrivacyDialog()
            } else {//跳转目标页面
                // The loading dialog is built on Main through withContext, and jumpTargetPage is
                // then called from this IO coroutine.
                lifecycleScope.launch(Dispatchers.IO) {
                    val instance = AiJumpGuideHelper.getInstance()
                    val loadingDialog = withContext(Dispatchers.Main) { AiLoadingDialogManager.getLoadingDialog(this@AiAccessActivity)}
                    instance.jumpTargetPage(this@AiAccessActivity, loadingDialog = loadingDialog, enterSource = "授权页")
                    finish()
                }
            }

        }
        tryToFitBtn()
        // The privacy dialog opens on every creation, whether or not access was granted earlier.
        showPrivacyDialog()
    }

    lateinit var mGoBtn: TextView

    fun showPrivacyDialog() {
        val formatMessage: Spanned =
            HtmlCompat.fromHtml(
                getString(
                    R.string.ai_image_privacy_message,
                    "1", "2", "3", AiAgreement.getPrivacyUrl(), AiAgreement.getUserAgreementUrl(),
                    AiAgreement.getPrivacyUrl()
                ), 0
            )

        // The dialog is not cancelable, so it closes only through its buttons: exit finishes the
        // activity and agree calls checkAccess.
        val build = AlertDialog.Builder(this, R.style.AIDialog)
            .setTitle(R.string.ai_privacy_title)
            .setMessage(formatMessage)
            .setCancelable(false)
            .setOnShowListener { dialog ->
                val params: MutableMap<String, Any> = HashMap()
                params["tip"] = "403.104.2.1.31439"
                TrackController.trackExpose(params)
            }
            .setNegativeButton(R.string.ai_exit) { dialog, _ ->
                trackClick("403.104.1.1.31396","退出")
                finish()
            }
            .setPositiveButton(R.string.ai_agree_privacy_btn) { dialog, _ ->
                trackClick("403.104.1.1.31396","同意并继续")
                checkAccess()
            }
            .show()
        (build.findViewById<View>(R.id.message) as? TextView)?.movementMethod =
            LinkMovementMethod.getInstance()

    }

    fun tryToFitBtn() {
        // With full-screen gesture navigation the button's bottom margin becomes 44dp; otherwise
        // the layout's margin stays.
        if (AiGalleryUtil.isFullScreenGestureNav(this)) {
            (mGoBtn?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                bottomMargin = dp2px(44f).toInt()
                mGoBtn?.layoutParams = this
            }

        }
    }

    fun checkAccess() {
        // Without a network connection, only a toast is shown; no loading dialog or request
        // starts.
        if (!BaseNetworkUtils.isNetworkConnected()) {
            AiToastUtils.makeText(this, R.string.ai_no_net_toast)
            return
        }
        val loadingDialog = AiLoadingDialogManager.getLoadingDialog(this)
        loadingDialog.show()
        // The coroutine runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val requestVersionAndCheck =
                    RequestUtils.requestVersionAndCheck()
                DefaultLogger.w(TAG, "checkAccess:$requestVersionAndCheck")
                // Only an mError of 0 counts as success: access is stored and the loading dialog
                // closes, which leaves the screen open for the try button.
                if (requestVersionAndCheck.mError == 0) {
                    AiGalleryUtil.conferUseAccess()
                    // This block runs on IO, so the dismissal is posted to the main thread.
                    runOnUiThread {
                        loadingDialog.dismiss()
                    }
                } else {
                    // For any non-zero mError, the code switches to Main to close the loading
                    // dialog and open the no-access dialog.
                    withContext(Dispatchers.Main) {
                        loadingDialog.dismiss()
                        showNoAccessDialog()
                    }

                }
            }

        }
    }


    /**
     * Sends one click event to TrackController with the tip and element_name keys.
     */
    fun trackClick(tip:String, elementName: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["tip"] = tip
        params["element_name"] = elementName
        TrackController.trackClick(params)
    }
    /**
     * The no-access dialog is not cancelable, and its only button records a click and finishes the
     * activity.
     */
    fun showNoAccessDialog(): AlertDialog {
        val show = AlertDialog.Builder(this, R.style.AIDialog)
            .setTitle(R.string.ai_no_access_title)
            .setMessage(R.string.ai_no_access_message)
            .setCancelable(false)
            .setOnShowListener { dialog: DialogInterface? ->
                TrackController.trackExpose("403.104.4.1.31470")
            }
            .setPositiveButton(R.string.ai_confirm) { dialog: DialogInterface?, which: Int ->
                val params: MutableMap<String, Any> = HashMap()
                params["tip"] = "403.104.4.1.31471"
                params["element_name"] = "我知道了"
                TrackController.trackClick(params)
                finish()
            }
            .show()
        return show
    }

    override fun onDestroy() {
        super.onDestroy()


    }

    companion object {
        private const val TAG = "TAG-AiPrivacyActivity"
    }

}
