/*
 * Selection filter for the photo movie editor function. It passes the model's minimum and maximum
 * counts and its MIME types to the base filter. Without a model, the range defaults to 3 to 30
 * with an empty MIME list.
 */
package com.miui.gallery.ui

import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.util.ToastUtils
import com.miui.mediaeditor.api.MediaEditorFunctionApiHelper

class ProduceMediaEditorPhotoMovieFilter(checkedItems: MutableList<CheckableAdapter.CheckedItem>) :
    BaseMediaEditorProduceFilter(checkedItems, intArrayOf(
        MediaEditorFunctionApiHelper.getPhotoMovieFunctionModel()?.functionLimitMinSize ?: 3,
        MediaEditorFunctionApiHelper.getPhotoMovieFunctionModel()?.functionLimitMaxSize ?: 30
    ),
        MediaEditorFunctionApiHelper.getPhotoMovieFunctionModel()?.functionSupportMimeType ?: ArrayList()){
    override fun showOutOfRangeToast() {
        // Index 0 is the minimum and index 1 the maximum; with the defaults the message is filled
        // with 3 and 30.
        ToastUtils.makeText(mContext,mContext!!.getString(R.string.photo_movie_select_image_range,mSupportMimeRange[0],mSupportMimeRange[1]))
    }
}
