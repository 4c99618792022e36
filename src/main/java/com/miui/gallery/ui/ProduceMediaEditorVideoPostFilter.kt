/*
 * Sets up the shared media-editor produce filter for the video post function. The selection size
 * bounds and supported MIME types come from that function's model, with 1, 1 and an empty list
 * used when it is null. Both toast hooks are overridden with video-post-specific text.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorVideoPostFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>)
    : BaseMediaEditorProduceFilter(checkedItems,
    intArrayOf(MediaEditorFunctionApiHelper.getVideoPostFunctionModel()?.functionLimitMinSize
        ?: 1, MediaEditorFunctionApiHelper.getVideoPostFunctionModel()?.functionLimitMaxSize
        ?: 1),
    MediaEditorFunctionApiHelper.getVideoPostFunctionModel()?.functionSupportMimeType
        ?: ArrayList()) {
    /**
     * Fills the unsupported-image template with the localized video post menu name.
     */
    override fun showUnsupportedToast() {
        ToastUtils.makeText(mContext, mContext!!.getString(R.string.unsupport_image,
            mContext!!.getString(R.string.home_menu_video_post)))
    }

    /**
     * Uses a fixed single-video message, independent of the model's limits.
     */
    override fun showOutOfRangeToast() {
        ToastUtils.makeText(mContext, R.string.support_single_video)
    }
}
