/*
 * Requests inflation of a layout id ahead of use through one shared GalleryAsyncLayoutInflater,
 * which is created on the first call.
 */
package com.miui.gallery.ui

import android.content.Context
import androidx.asynclayoutinflater.view.GalleryAsyncLayoutInflater
import com.miui.gallery.ui.album.main.utils.factory.GalleryViewCreator

object ViewPrepareHelper {
    private var mInflater: GalleryAsyncLayoutInflater? = null
    fun prepareInflaterView(context: Context, id: Int) {
        // Later calls reuse this inflater, so the context from the first call is kept.
        if (mInflater == null) {
            mInflater = GalleryAsyncLayoutInflater(context, GalleryViewCreator.getViewFactory())
        }
        mInflater?.inflate(id, null, false)
    }
}
