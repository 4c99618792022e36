/*
 * Sets up the shared media-editor produce filter for the spring festival function. The minimum and
 * maximum selection sizes and the supported MIME types come from that function's model. When the
 * model is null they fall back to 1, 1 and an empty list.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorSpringFestivalFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>)
    : BaseMediaEditorProduceFilter(checkedItems,
    intArrayOf(MediaEditorFunctionApiHelper.getSpringFestivalFunctionModel()?.functionLimitMinSize
        ?: 1,
        MediaEditorFunctionApiHelper.getSpringFestivalFunctionModel()?.functionLimitMaxSize ?: 1),
    MediaEditorFunctionApiHelper.getSpringFestivalFunctionModel()?.functionSupportMimeType
        ?: ArrayList()) {
    /**
     * The message is always the fixed single-image string, whatever limits the model supplies.
     */
    override fun showOutOfRangeToast() {
        ToastUtils.makeText(mContext, R.string.support_single_image)
    }
}
