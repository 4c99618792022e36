/*
 * Supplies default behaviour for picker album-detail screens: it turns media snapshots into pick
 * items, expands burst groups, and builds click listeners for grid items. Implementers provide
 * viewModel and may override getPickerActivity, onPhotoItemClick and gotoPhotoPageFromPicker,
 * which the listener from getCompatibaleListenerForFolmeTouch calls. The defaults do nothing or
 * return null or false. An implementer that keeps the default getPickerActivity therefore gets a
 * listener that returns without acting.
 */
package com.miui.gallery.picker.albumdetail

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.adapter.IBaseRecyclerAdapter
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.security.CrossUserCompatActivity

interface IPickAlbumDetail2 {
    val viewModel: PickViewModel

    fun genPickItemFromAdapter(media: IMediaSnapshot): BasePickItem {
        return PickViewModel.genPickItem(media)
    }

    /**
     * Returns a single item for the whole group when burst shots are taken as one, or otherwise
     * one item per member of medias in their order. Any media that is not a MediaGroup yields an
     * empty list. The view model comes in as a parameter instead of from the property.
     */
    fun getBurstGroupPickItems(media: IMediaSnapshot, viewModel: PickViewModel): List<BasePickItem> {
        val pickItems: MutableList<BasePickItem> = ArrayList()
        if (media is MediaGroup) {
            if (viewModel.isOnlyTakeOneWhenBurst || PickViewModel.isBurstSingleChoice()) {
                pickItems.add(PickViewModel.genPickItem(media as IMediaSnapshot))
            } else {
                for (subMedia in (media as MediaGroup).medias) {
                    pickItems.add(PickViewModel.genPickItem(subMedia))
                }
            }
        }
        return pickItems
    }

    fun getCompatibaleListenerForFolmeTouch(i: Int, adapter: IBaseRecyclerAdapter<IMediaSnapshot>): View.OnClickListener {
        // The position i is captured when the listener is built, so a click after the adapter
        // changes acts on whatever item is then at i. Clicks are ignored when there is no
        // activity, during a cross-user pick, or when i is NO_POSITION.
        return View.OnClickListener { view: View ->
            val pickActivity =
                getPickerActivity() ?: return@OnClickListener
            if (pickActivity is CrossUserCompatActivity
                && pickActivity.isCrossUserPick
            ) {
                return@OnClickListener
            }
            if (i == RecyclerView.NO_POSITION) {
                return@OnClickListener
            }
            if (adapter == null) {
                DefaultLogger.w(
                    IPickAlbumDetail2::class.java.simpleName,
                    "adapter shouldn't be null"
                )
                return@OnClickListener
            }
            val media = adapter.getItem(i) as IMediaSnapshot? ?: return@OnClickListener
            // A pick mode of 0 goes to onPhotoItemClick and any other value opens the photo page.
            // That path expects the clicked view's parent to be a RecyclerView, or the cast
            // throws.
            if (viewModel.mPickMode == 0) {
                onPhotoItemClick(media, view)
            } else {
                gotoPhotoPageFromPicker(view.parent as RecyclerView, view, i)
            }
        }
    }

    fun onPhotoItemClick(media: IMediaSnapshot, view: View): Boolean {
        return false
    }

    fun getPickerActivity(): Activity? = null

    fun gotoPhotoPageFromPicker(container: RecyclerView?, view: View?, position: Int) {}

    fun bindCheckState(checkableImageView: View?, media: IMediaSnapshot): Boolean {
        return false
    }
}
