/*
 * Toggles a media item's pick state when its cell is checked. A burst group is picked or removed
 * as a whole, depending on whether its first item is already picked. Otherwise the single item
 * built from the media is toggled.
 */
package com.miui.gallery.picker.helper

import android.view.View
import android.widget.Checkable
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.util.BaseMiscUtil

class PickerItemCheckedListener2(
    val albumDetail: IPickAlbumDetail2,
    val viewModel: PickViewModel
) {
    fun onItemChecked(media: IMediaSnapshot, view: View) {
        val items = albumDetail.getBurstGroupPickItems(media, viewModel)
        var item: BasePickItem
        // For example, a three-shot burst whose first shot is picked has all three removed,
        // whatever state the other two are in.
        if (BaseMiscUtil.isValid(items)) {
            item = items!![0]
            if (viewModel.contains(item)) {
                viewModel.remove(items)
            } else {
                viewModel.pick(items)
            }
        } else {
            item = albumDetail.genPickItemFromAdapter(media)
            if (viewModel.contains(item)) {
                viewModel.remove(item)
            } else {
                viewModel.pick(item)
            }
        }
        // The check mark is read from the view model after the change, so a pick the model did not
        // take leaves the box unchecked.
        if (view is Checkable) {
            (view as Checkable).isChecked = viewModel.contains(item)
        }
    }
}
