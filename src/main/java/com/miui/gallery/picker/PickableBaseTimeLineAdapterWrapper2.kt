/*
 * Adds picking behaviour to a grouped media adapter by wrapping it, while the wrapped adapter
 * keeps doing the layout and the drawing. Structural queries, holder creation and group binding
 * all pass straight to the base adapter, and the two list interfaces are delegated to it as well.
 * After each child bind, bindCheckable adds a second layer: a camera shortcut, or a check state
 * plus click handling from the album detail and the shared PickViewModel. The camera shortcut
 * depends on fragment.mActivity, which must already carry the intent data it writes to.
 */
package com.miui.gallery.picker

import android.content.ClipData
import android.content.Intent
import android.provider.MediaStore
import android.view.ViewGroup
import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter
import com.miui.gallery.adapter.IBaseRecyclerAdapter
import com.miui.gallery.adapter.IListAdapter
import com.miui.gallery.adapter.ListMultiViewMediaAdapter
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickerItemCheckedListener2
import com.miui.gallery.picker.helper.PickerItemHolder2
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.ui.Checkable
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.widget.recyclerview.AbsViewHolder
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import com.miui.gallery.widget.recyclerview.GroupedItemAdapter

/**
 * baseAdapter must also implement IBaseRecyclerAdapter and IListAdapter, because the delegation
 * casts run at construction and fail there otherwise.
 */
class PickableBaseTimeLineAdapterWrapper2(val baseAdapter: ListMultiViewMediaAdapter<IMediaSnapshot>,
                                          private val albumDetail: IPickAlbumDetail2,
                                         private val viewModel: PickViewModel,
                                          private val fragment : PickerFragment)
    : SimpleWrapperAdapter<BaseViewHolder>(baseAdapter)
                        , GroupedItemAdapter<BaseViewHolder, AbsViewHolder>
                        , IBaseRecyclerAdapter<IMediaSnapshot> by (baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>)
                        ,IListAdapter<IMediaSnapshot> by (baseAdapter as IListAdapter<IMediaSnapshot>){
    /**
     * One listener instance serves every bound item, so check changes from all cells reach the
     * same albumDetail and viewModel.
     */
    private val mPickerItemCheckedListener = PickerItemCheckedListener2(albumDetail, viewModel)
    override fun onBindChildViewHolder(
        holder: AbsViewHolder,
        groupPosition: Int,
        childPosition: Int,
        viewType: Int,
        payloads: List<Any?>,
    ) {
        // The base bind runs first, so the click listener and check state set in bindCheckable are
        // what the view ends up with.
        baseAdapter.onBindChildViewHolder(holder, groupPosition, childPosition, viewType, payloads)
        bindCheckable(holder, groupPosition, childPosition)
    }

    fun bindCheckable(holder: BaseViewHolder, groupPosition: Int, childPosition: Int){
        val itemView = holder.itemView
        // The group and child indexes are packed into one flat index, which every later lookup
        // uses, including the click listener.
        val packDataPosition = baseAdapter.packDataPosition(groupPosition, childPosition)
        val item = baseAdapter.getItem(packDataPosition) as IMediaSnapshot
        FolmeUtil.setDefaultTouchAnim(itemView, null, false)
        // The camera entry is a marker record. It gets only a capture action, with no check state
        // and no PickerItemHolder2 binding.
        if (item == GalleryContract.MediaBase.CAMERA_ENTRY) {
            itemView.setOnClickListener {
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    // The output URI comes from the picker activity's own intent data. The same
                    // URI is put in clipData, and with the write flag the camera app can write the
                    // photo there.
                    putExtra(MediaStore.EXTRA_OUTPUT, fragment.mActivity.intent.data)
                    clipData = ClipData.newRawUri("a photo", fragment.mActivity.intent.data)
                    addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }.also {
                    // The result returns to the activity, not to the fragment, under this request
                    // code.
                    fragment.mActivity.startActivityForResult(it, 84)
                }
            }
        } else {
            // In mode 0 no check box is set up here; the cell only turns on its similar mark.
            if (viewModel.mPickMode == 0) {
                if (itemView is MicroThumbGridItem) {
                    itemView.setSimilarMarkEnable(true)
                }
            }else{
                // albumDetail can claim the check state itself. Only when bindCheckState returns
                // false is the view made checkable and checked by whether the viewModel holds the
                // matching pick item.
                if (itemView is Checkable && !albumDetail.bindCheckState(itemView, item)) {
                    (itemView as Checkable).setCheckable(true)
                    (itemView as Checkable).setChecked(viewModel.contains(albumDetail.genPickItemFromAdapter(item)))
                }
            }
            PickerItemHolder2.bindView(packDataPosition, itemView, baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>
                , mPickerItemCheckedListener, viewModel,fragment)
            // The click listener is rebuilt on every bind, so it always refers to the current
            // packed position.
            itemView.setOnClickListener(albumDetail.getCompatibaleListenerForFolmeTouch(packDataPosition,
                baseAdapter as IBaseRecyclerAdapter<IMediaSnapshot>))
        }
    }

    /**
     * These pass-through overrides keep counts, ids, view types and flattening identical to the
     * base adapter's, so positions computed here and there agree.
     */
    override fun getChildCount(groupPosition: Int): Int = baseAdapter.getChildCount(groupPosition)

    override fun getChildCounts(): MutableList<Int> = baseAdapter.getChildCounts()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return baseAdapter.getChildId(groupPosition, childPosition)
    }

    override fun getChildItemViewType(groupPosition: Int, childPosition: Int): Int {
        return baseAdapter.getChildItemViewType(groupPosition, childPosition)
    }

    override fun getGroupCount(): Int = baseAdapter.groupCount

    override fun getGroupId(groupPosition: Int): Long = baseAdapter.getGroupId(groupPosition)

    override fun getGroupItemViewType(groupPosition: Int): Int {
        return baseAdapter.getGroupItemViewType(groupPosition)
    }

    override fun isFlatten(): Boolean = baseAdapter.isFlatten

    override fun onBindGroupViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        viewType: Int,
        payloads: List<Any?>,
    ) {
        baseAdapter.onBindGroupViewHolder(holder, groupPosition, viewType, payloads)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): AbsViewHolder {
        // Holders come from the base adapter unchanged, which is why bindCheckable checks whether
        // the view is a MicroThumbGridItem or a Checkable before using those features.
        var holder = baseAdapter.onCreateChildViewHolder(parent, viewType)
        return holder
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        var holder = baseAdapter.onCreateGroupViewHolder(parent, viewType)
        return holder
    }
}
