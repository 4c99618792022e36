/*
 * Selection filter for the collage editor function. It uses the model's minimum, maximum and MIME
 * types; without a model the maximum comes from IntentUtil.getCollageMaxImageSize() and the
 * minimum defaults to 1.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorCollageFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>) :
    BaseMediaEditorProduceFilter(checkedItems, intArrayOf(
        MediaEditorFunctionApiHelper.getCollageFunctionModel()?.functionLimitMinSize ?: 1,
        MediaEditorFunctionApiHelper.getCollageFunctionModel()?.functionLimitMaxSize ?: IntentUtil.getCollageMaxImageSize()
    ),
    MediaEditorFunctionApiHelper.getCollageFunctionModel()?.functionSupportMimeType ?: ArrayList()){

    override fun showOutOfRangeToast() {
        // The maximum picks the plural form and both bounds fill the text; with a range of 1 to 9,
        // the form for 9 is chosen and the message is filled with 1 and 9.
        ToastUtils.makeText(mContext , mContext!!.resources.getQuantityString(R.plurals.collage_select_image_dynamic_range,
            mSupportMimeRange[1],mSupportMimeRange[0],mSupportMimeRange[1]))
    }
}
