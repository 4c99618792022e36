/*
 * Selection filter for the art-still editor function. It passes the function model's minimum and
 * maximum selection counts, as a two-element array, and its supported MIME types to
 * BaseMediaEditorProduceFilter. With no model, the defaults are 1 and 1 and an empty list.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorArtStillFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>) :
    BaseMediaEditorProduceFilter(checkedItems, intArrayOf(
        MediaEditorFunctionApiHelper.getArtStillFunctionModel()?.functionLimitMinSize ?: 1,
        MediaEditorFunctionApiHelper.getArtStillFunctionModel()?.functionLimitMaxSize ?: 1
    ),
        MediaEditorFunctionApiHelper.getArtStillFunctionModel()?.functionSupportMimeType ?: ArrayList()){
    /**
     * The message names a single image, which matches the default maximum of 1.
     */
    override fun showOutOfRangeToast() {
        ToastUtils.makeText(mContext,R.string.support_single_image)
    }
}
