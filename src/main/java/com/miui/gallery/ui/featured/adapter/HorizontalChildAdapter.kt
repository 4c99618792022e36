/*
 * Adapter for a horizontal row of featured child items. Each view holder wraps a BaseChildItem
 * from FeaturedChildItemFactory, which builds the view and binds data to it. The adapter adds
 * width overrides and DiffUtil updates, and keeps at most one item playing through
 * manageItemPlaying and pausePlay. The NC mode, pick and people-group flags go to the factory, so
 * setNcMode must be called before holders are created to affect their views.
 */
package com.miui.gallery.ui.featured.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.items.FeaturedChildItemFactory
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.view.FeaturedChildDiffCallBack
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil

class HorizontalChildAdapter(
    private var items: List<BaseChildItemData>,
    val listener: RecyclerViewClickListener?,
    private var isFromPick: Boolean,
    private var isPeopleGroup: Boolean,
    private var mainPosition: Int
) : RecyclerView.Adapter<HorizontalChildAdapter.HorizontalViewHolder>() {

    private var isNCMode = false
    private var isLeftItem = false
    private var itemWidth = 0
    private var spacing = 0

    /**
     * 播放项的item
     */
    private var playingItem: BaseChildItem? = null

    fun setNcMode(isNCMode: Boolean) {
        this.isNCMode = isNCMode
    }

    fun setIsLeftItem(isLeftItem: Boolean) {
        this.isLeftItem = isLeftItem
    }

    fun setItemWidth(width: Int, spacing: Int) {
        itemWidth = width
        this.spacing = spacing
        // Rebinds every item so the new width and spacing take effect.
        notifyDataSetChanged()
    }

    /**
     * 校验类型是否匹配
     */
    fun checkType(type: MultiItemType): Boolean {
        if (!BaseMiscUtil.isValid(items)) return false
        return type == items[0].itemType
    }

    fun updateChildItems(newList: List<BaseChildItemData>) {
        // The diff compares the current list with newList and sends the matching insert, remove,
        // move and change notifications. The adapter then keeps newList.
        val widgetDiffCallback =
            FeaturedChildDiffCallBack(this.items, newList)
        val diffResult = DiffUtil.calculateDiff(widgetDiffCallback)
        diffResult.dispatchUpdatesTo(this)
        this.items = newList
        DefaultLogger.d("HorizontalChildAdapter","updateChildItems")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalViewHolder {
        val childItem = FeaturedChildItemFactory.createChildItem(
            viewType, isNCMode, isFromPick, isPeopleGroup
        )
        val child = childItem.createView(parent, isNCMode)
        return HorizontalViewHolder(child, childItem)
    }

    override fun onBindViewHolder(holder: HorizontalViewHolder, position: Int) {
        holder.bind(position, items[position], mainPosition)
        // A width of 0 keeps the item's own layout width. Otherwise a PEOPLE_AND_PETS item at
        // position 0 spans two slots plus one gap, so width 300 and spacing 12 give 612. The item
        // view's layout params must be MarginLayoutParams for the cast.
        if (itemWidth != 0) {
            val width =
                if (position == 0 && items[position].itemType == MultiItemType.PEOPLE_AND_PETS) {
                    itemWidth * 2 + spacing
                } else {
                    itemWidth
                }
            val contentItemLayoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            contentItemLayoutParams.width = width
            holder.itemView.layoutParams = contentItemLayoutParams
        }
    }

    override fun getItemId(position: Int): Long = items[position].id

    override fun getItemCount(): Int = items.size

    /**
     * Every position reports the first item's type, so the row has one view type and the list must
     * not be empty here.
     */
    override fun getItemViewType(position: Int): Int = items[0].itemType.type

    inner class HorizontalViewHolder(private val view: View, val childItem: BaseChildItem?) :
        RecyclerView.ViewHolder(view) {

        fun bind(position: Int, childData: BaseChildItemData, mainPosition: Int) {
            // listener must be non-null whenever a child item exists, or the !! throws.
            childItem?.bindView(
                childData,
                position,
                view,
                itemWidth,
                isLeftItem,
                isNCMode,
                listener!!,
                mainPosition
            )
        }
    }

    /**
     * 控制item的自动播放
     */
    fun manageItemPlaying(recycleView: RecyclerView?, layoutManager: LinearLayoutManager?) {
        if (recycleView == null) {
            DefaultLogger.d(TAG, "recycleView is null")
            return
        }
        // If no item is found, nothing changes and the current item keeps playing. A new item
        // pauses the old one and starts itself. The same item is told to play again, which resumes
        // it after pausePlay, since pausePlay keeps playingItem.
        layoutManager?.let {
            val playItem: BaseChildItem? = getFirstVisibleItem(recycleView, layoutManager)
            playItem?.let {
                if (playingItem != playItem) {
                    playingItem?.pauseImage()
                    playingItem = playItem
                    playItem.playImage()
                } else {
                    playingItem?.playImage()
                }
            }
        }
    }

    fun getFirstVisibleItem(
        recycleView: RecyclerView,
        layoutManager: LinearLayoutManager
    ): BaseChildItem? {
        // A grid counts a partly visible first item, while a linear list only counts a completely
        // visible one. -1 means none, and a position with no bound holder also gives null.
        val firstVisibleItemPosition: Int =
            if (layoutManager is GridLayoutManager) {
                layoutManager.findFirstVisibleItemPosition()
            } else {
                layoutManager.findFirstCompletelyVisibleItemPosition()
            }
        DefaultLogger.d(TAG, "firstVisibleItemPosition=$firstVisibleItemPosition")
        if (firstVisibleItemPosition == -1) return null
        val viewHolder = recycleView.findViewHolderForAdapterPosition(firstVisibleItemPosition)
            ?: return null
        // Assumes the list is driven by this adapter, so every holder is a HorizontalViewHolder.
        val baseItemViewHolder = viewHolder as HorizontalViewHolder
        return baseItemViewHolder.childItem
    }

    fun pausePlay() {
        playingItem?.pauseImage()
    }

    companion object {
        private const val TAG = "HorizontalChildAdapter"
    }

}
