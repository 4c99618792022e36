/*
 * Maps each progress state from the view model to the UI. In-progress states update the title and
 * tip text. Terminal states navigate away and finish the host activity, and an upload failure
 * shows the recreate dialog. Any other state is ignored.
 */
package com.miui.gallery.ai.fragment

import com.miui.gallery.R
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel.ImageProgressState

internal fun collectImageProgressState(fragment: AiImageProgressFragment, it: ImageProgressState) {
    when (it) {
        ImageProgressState.DEAL_FILE -> {
            fragment.mImageProgressTitle.setText(R.string.ai_deal_file_title)
            fragment.mImageProgressTip.setText(R.string.ai_deal_file_tip)
        }

        ImageProgressState.CREATING_IMAGE -> {
            fragment.mImageProgressTitle.setText(R.string.ai_creating_image_title)
            fragment.mImageProgressTip.setText(R.string.ai_creating_image_tip)
            // The exit dialog is dismissed on the UI thread. Nothing happens once the fragment is
            // detached and activity is null.
            fragment.activity?.runOnUiThread {
                fragment.mExitDialog?.run {
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
        }

        ImageProgressState.FINISH_SUCCESS -> {
            // Opens the creation record page and then finishes the host activity. This is skipped
            // entirely when there is no activity.
            fragment.activity?.run {
                IntentUtils.jumpToCreationRecordPage(this, AiTrackUtils.AI_PROGRESS_SOURCE)
                finish()
            }
        }

        ImageProgressState.FINISH_FAIL -> {
            // Passes false as the third argument. The illegal-photo branch below differs from this
            // one only by passing true.
            IntentUtils.jumpToCreateFailPage(
                fragment.activity,
                fragment.mViewModel.getImageName(),
                false,
                entranceName = "创建形象中，训练失败（自动跳转）"
            )
            fragment.activity?.finish()
        }

        ImageProgressState.FINISH_FAIL_ILLEGAL_PHOTO -> {
            IntentUtils.jumpToCreateFailPage(
                fragment.activity,
                fragment.mViewModel.getImageName(),
                true,
                entranceName = "创建形象中，训练失败（自动跳转）"
            )
            fragment.activity?.finish()
        }

        ImageProgressState.FINISH_UPLOAD_FILE_FAIL -> {
            // Unlike the other failure states, the activity stays open and the user is asked to
            // confirm recreating.
            fragment.showConfirmRecreateImageDialog()
        }

        else -> {}
    }
}
