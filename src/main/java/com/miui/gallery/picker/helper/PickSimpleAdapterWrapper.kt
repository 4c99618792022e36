/*
 * Wraps a media list adapter so that every bound cell also gets picker behaviour. Binding goes to
 * the base adapter first; bindCheckable then adds pick state, the holder's extra binding, a touch
 * animation and click handling on top. The list and recycler adapter interfaces are delegated to
 * the same base adapter through casts, so construction fails if the base adapter does not
 * implement them. One PickerItemCheckedListener2 is shared by all cells and sends checks to the
 * view model.
 */
package com.miui.gallery.picker.helper

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter
import com.miui.gallery.adapter.IBaseRecyclerAdapter
import com.miui.gallery.adapter.IListAdapter
import com.miui.gallery.adapter.ListMediaAdapter
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.ui.Checkable
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.widget.recyclerview.BaseViewHolder

class PickSimpleAdapterWrapper(
    val baseAdapter: ListMediaAdapter<IMediaSnapshot>,
    val albumDetail: IPickAlbumDetail2,
    val viewModel: PickViewModel,
    val owner: LifecycleOwner,
) : SimpleWrapperAdapter<BaseViewHolder>(baseAdapter),
    IListAdapter<IMediaSnapshot> by (baseAdapter as IListAdapter<IMediaSnapshot>),
    IBaseRecyclerAdapter<IMediaSnapshot> by (baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>) {

    val mPickerItemCheckedListener = PickerItemCheckedListener2(albumDetail, viewModel)

    /**
     * The base bind runs first, so the check state and click listener set afterwards are the ones
     * that stay on the view.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        baseAdapter.onBindViewHolder(holder, position)
        bindCheckable(holder, position)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payload binds apply the pick layer again too, so check state stays right after partial
        // updates.
        baseAdapter.onBindViewHolder(holder, position, payloads)
        bindCheckable(holder, position)
    }

    fun bindCheckable(holder: BaseViewHolder, position: Int) {
        val itemView: View = holder.itemView
        val item = baseAdapter.getItem(position) as IMediaSnapshot
        // In mode 0 no check box is shown; only the similar mark is turned on, and only for grid
        // items.
        if (viewModel.mPickMode == 0) {
            if (itemView is MicroThumbGridItem) {
                itemView.setSimilarMarkEnable(true)
            }
        } else {
            // The album detail gets the first chance to bind check state. The default is used only
            // when bindCheckState returns false: the view becomes checkable and is checked if the
            // view model holds the pick item built from this media.
            if (itemView is Checkable &&
                !albumDetail.bindCheckState(itemView, item)
            ) {
                itemView.setCheckable(true)
                itemView.setChecked(
                    viewModel.contains(albumDetail.genPickItemFromAdapter(item))
                )
            }
        }
        PickerItemHolder2.bindView(
            position,
            itemView,
            baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>,
            mPickerItemCheckedListener,
            viewModel,
            owner
        )
        FolmeUtil.setDefaultTouchAnim(itemView, null, false)
        // The click listener comes from the album detail for this position and is set after the
        // touch animation is applied.
        itemView.setOnClickListener(
            albumDetail.getCompatibaleListenerForFolmeTouch(
                position,
                baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>
            )
        )
    }
}
