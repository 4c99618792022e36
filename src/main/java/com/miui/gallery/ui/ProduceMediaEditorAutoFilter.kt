/*
 * Selection filter for the auto editor function. It gives the base filter the model's minimum and
 * maximum counts and MIME types; without a model these default to 1, 500 and an empty list.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorAutoFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>) :
    BaseMediaEditorProduceFilter(checkedItems, intArrayOf(
        MediaEditorFunctionApiHelper.getAutoFunctionModel()?.functionLimitMinSize ?: 1,
        MediaEditorFunctionApiHelper.getAutoFunctionModel()?.functionLimitMaxSize ?: 500
    ),
        MediaEditorFunctionApiHelper.getAutoFunctionModel()?.functionSupportMimeType ?: ArrayList()){
    override fun showUnsupportedToast() {
        // When no model is available, functionName is null and is still passed as the format
        // argument; `mContext!!` throws if there is no context.
        ToastUtils.makeText(mContext,mContext!!.getString(R.string.unsupport_image,MediaEditorFunctionApiHelper.getAutoFunctionModel()?.functionName))
    }

    override fun showOutOfRangeToast() {
        // Index 1 holds the maximum, so with the default range the message is filled with 500.
        ToastUtils.makeText(mContext,mContext!!.getString(R.string.vlog_support_max_number,mSupportMimeRange[1]))
    }
}
