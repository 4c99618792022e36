/*
 * Handles a debounced tap on an AI entrance and moves the user toward an AI page. A tap first
 * checks network consent and shows a consent dialog if it is missing. Otherwise it makes sure the
 * filter library is present, downloading it if needed, before calling readyJumpTargetPage.
 * readyJumpTargetPage either opens the target page with a loading dialog or logs a click and opens
 * AiAccessActivity. The lazily created mDownloadHelper is shared by the tap, the dialog and
 * refreshLibrary. mJob keeps only the latest page-jump coroutine so that cancelJob can stop it.
 */
package com.miui.gallery.ai.widget

import android.content.Context
import android.content.Intent
import android.view.View
import com.miui.gallery.R
import com.miui.gallery.ai.activity.AiAccessActivity
import com.miui.gallery.ai.utils.AiDownloadFilterSoHelper
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiIntentUtils
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.widget.DebounceClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog

class AiEntranceViewClickListener : DebounceClickListener() {

    private var mJob: Job? = null
    val mDownloadHelper: AiDownloadFilterSoHelper by lazy { AiDownloadFilterSoHelper() }


    override fun onClickConfirmed(v: View?) {
        // A null view ends the tap with no effect.
        v ?: return
        val context = v.context
        // This context is used for dialogs and for starting activities.
        val activityContext = AiIntentUtils.tryToGetActivityContext(context)

        // Without consent, neither the download nor the jump is attempted.
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            showAiCtaDialog(activityContext)
            return
        }

        // A new scope is created on each tap. This job is not stored in mJob, so cancelJob does
        // not cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            if (!mDownloadHelper.hasFilterSo()) {
                // The jump is handed to ensureDownloadSo as its callback.
                mDownloadHelper.ensureDownloadSo(activityContext) {
                    readyJumpTargetPage(activityContext)
                }
            } else {
                readyJumpTargetPage(activityContext)
            }
        }

    }

    fun readyJumpTargetPage(context: Context) {
        if (AiGalleryUtil.hasUseAccess()) {
            // Each call replaces the stored reference, so cancelJob reaches only the most recent
            // jump.
            mJob = CoroutineScope(Dispatchers.Main).launch {
                val jumpGuideHelper = AiJumpGuideHelper.getInstance()
                val loadingDialog = withContext(Dispatchers.Main) {
                    AiLoadingDialogManager.getLoadingDialog(context)
                }
                jumpGuideHelper
                    .jumpTargetPage(context, false, loadingDialog, true, "相册推荐页")
            }
        } else {
            // The click is tracked with the tip and type labels before the access activity starts.
            val map = HashMap<String, Any?>()
            map["tip"] = "403.103.1.1.31394"
            map["type"] = "授权页"
            TrackController.trackClick(map)
            context.startActivity(Intent(context, AiAccessActivity::class.java))
        }
    }

    fun cancelJob() {
        mJob?.cancel()
    }

    fun showAiCtaDialog(context: Context) {
        AlertDialog.Builder(context, R.style.AlertDialog_Theme_DayNight)
            .setTitle(R.string.ai_cta_dialog_title)
            .setMessage(R.string.ai_cta_dialog_message)
            .setNegativeButton(R.string.ai_cta_refuse_btn, null)
            .setPositiveButton(R.string.ai_cta_agree_btn) { _, _ ->
                BaseGalleryPreferences.CTA.setCanConnectNetwork(true)
                // After consent, the jump happens only if the library is already present. No
                // download starts here, so a missing library waits for the next tap.
                CoroutineScope(Dispatchers.IO).launch {
                    if (mDownloadHelper.hasFilterSo()) {
                        readyJumpTargetPage(context)
                    }
                }
            }
            .show()
    }

    fun refreshLibrary() {
        mDownloadHelper.refreshAiImageLibrary(true)
    }

}
