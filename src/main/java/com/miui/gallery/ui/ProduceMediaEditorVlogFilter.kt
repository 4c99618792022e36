/*
 * Sets up the shared media-editor produce filter for vlog creation. The selection bounds and MIME
 * types come from the vlog function model. Without a model the bounds default to 1 and 500, much
 * wider than the other filters, and the type list is empty.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.vlog.VlogUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorVlogFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>)
    : BaseMediaEditorProduceFilter(checkedItems,
    intArrayOf(MediaEditorFunctionApiHelper.getVlogFunctionModel()?.functionLimitMinSize
        ?: 1, MediaEditorFunctionApiHelper.getVlogFunctionModel()?.functionLimitMaxSize
        ?: 500),
    MediaEditorFunctionApiHelper.getVlogFunctionModel()?.functionSupportMimeType ?: ArrayList()) {
    /**
     * The feature name comes from VlogUtils.getVlogNameResId rather than a fixed string resource.
     */
    override fun showUnsupportedToast() {
        ToastUtils.makeText(mContext, mContext!!.getString(R.string.unsupport_image,
            mContext!!.getString(VlogUtils.getVlogNameResId())))
    }

    /**
     * Inserts mSupportMimeRange[1], a base class field, into the max-number message rather than
     * reading the model again here.
     */
    override fun showOutOfRangeToast() {
        ToastUtils.makeText(mContext, mContext!!.getString(R.string.vlog_support_max_number,
            mSupportMimeRange[1]))
    }
}
