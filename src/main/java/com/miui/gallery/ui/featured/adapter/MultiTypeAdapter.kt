/*
 * Feeds a RecyclerView with a list of BaseMultiTypeItem rows. Each row's item-type number is used
 * both as its view type and as its item id. For each view type it builds one of four holder kinds.
 * Rows are replaced wholesale by setData, or through a DiffUtil pass in updateList, while
 * setPeopleAndGroupTitle and refreshCreationAndMore refresh single rows in place. Every bind
 * passes the row along with the landscape, NC-mode, navigation and sticky-row state held here, so
 * setNcMode, setLandMode and setNavigationOpen take effect only on the next bind. release forwards
 * only to the cached header holder.
 */
package com.miui.gallery.ui.featured.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.view.FeaturedDiffCallBack
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.ui.featured.viewholder.VerticalCardLicenseHintItemViewHolder
import com.miui.gallery.ui.featured.viewholder.VerticalGridItemViewHolder
import com.miui.gallery.ui.featured.viewholder.VerticalHeadViewHolder
import com.miui.gallery.ui.featured.viewholder.VerticalLinearItemViewHolder
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.TodayOfYearCard

class MultiTypeAdapter(
    private var items: List<BaseMultiTypeItem>,
    private val context: Context?,
    private val lifecycle: Lifecycle,
    private val listener: RecyclerViewClickListener,
    private val isFromPick: Boolean,
    private val onCreateAlbumListener: () -> Unit,
    private val stateCallBack: TodayOfYearCard.OnTodayOfYearStateChangeCallback?
) : RecyclerView.Adapter<BaseViewHolder<BaseMultiTypeItem>>() {
    private val TAG = "MultiTypeAdapter"
    /**
     * Cached header holder, handed back by onCreateViewHolder as long as its view has no parent.
     */
    private var mHeaderViewHolder: VerticalHeadViewHolder? = null
    /**
     * Holds only the most recently created license-hint holder, and getCardLincenseState reads
     * from it.
     */
    private var mCardLicenseViewHolder: VerticalCardLicenseHintItemViewHolder? = null
    /**
     * Read once from the context at construction; later changes arrive only through setLandMode.
     */
    private var isLandMode: Boolean = MiscUtil.isLandMode(context)
    /**
     * Recomputed by getStickyPosition on every bind, and -1 when no STICKY row exists.
     */
    private var stickyPosition: Int = -1
    private var isNCMode: Boolean = false
    private var isNavigationOpen: Boolean = false

    fun setNcMode(NCMode: Boolean) {
        isNCMode = NCMode
    }

    fun setNavigationOpen(openState: Boolean) {
        isNavigationOpen = openState
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseMultiTypeItem> {
        // Outside pick mode, the header holder is reused while its view is not attached; a
        // request while it is shown gets a new one. In pick mode, this type falls through to the
        // generic item holder.
        if (viewType == MultiItemType.TODAY_OF_YEAR.type && !isFromPick) {
            if (mHeaderViewHolder == null || mHeaderViewHolder?.itemView?.parent != null) {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.multi_type_head,
                    parent, false
                )

                mHeaderViewHolder =
                    VerticalHeadViewHolder(context, view, lifecycle, listener, stateCallBack)
            }
            // Re-applied on every request, so a reused header picks up an NC-mode change made
            // after it was built.
            mHeaderViewHolder?.setDeviceMode(isNCMode)
            return mHeaderViewHolder!!

        } else if (viewType == MultiItemType.CARD_LICENSE_HINT.type && !isFromPick) {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.featured_album_card_license_hint_item, parent, false)
            // Replaces the previous reference, so an older license holder is no longer consulted
            // by getCardLincenseState.
            mCardLicenseViewHolder =
                VerticalCardLicenseHintItemViewHolder(
                    inflate,
                    context,
                    lifecycle,
                    viewType,
                    listener,
                    isNCMode,
                    isFromPick
                )
            return mCardLicenseViewHolder!!

        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.multi_type_item, parent, false)
            // Pick mode always gets the linear holder; the grid holder is used only in NC mode
            // outside pick mode.
            if (isFromPick || !isNCMode)
                return VerticalLinearItemViewHolder(
                    view,
                    context,
                    viewType,
                    listener,
                    isNCMode,
                    isFromPick,
                    onCreateAlbumListener
                )
            return VerticalGridItemViewHolder(
                view,
                context,
                viewType,
                listener,
                isNCMode,
                isFromPick,
                onCreateAlbumListener
            )
        }
    }

    fun setData(data: List<BaseMultiTypeItem>) {
        DefaultLogger.d(TAG, "all refresh")
        items = data
        // Rebinds every row without a diff.
        notifyDataSetChanged()
    }

    fun setPeopleAndGroupTitle(title: String?) {
        // Does nothing when the title is null or already matches; returns early when no
        // PEOPLE_AND_PETS row exists.
        if (title != null && getPeopleAndGroupTitle() != title) {
            val item = items.firstOrNull { it.itemType == MultiItemType.PEOPLE_AND_PETS } ?: return
            item.itemType.title = title
            notifyItemChanged(items.indexOf(item))
            DefaultLogger.w(TAG, "setPeopleAndGroupTitle:set title is $title")
        }
    }

    /**
     * Returns the title of the first PEOPLE_AND_PETS row, or null when there is none.
     */
    fun getPeopleAndGroupTitle(): String? {
        val peopleItems = ArrayList<BaseMultiTypeItem>()
        for (item in items) {
            if (item.itemType == MultiItemType.PEOPLE_AND_PETS) {
                peopleItems.add(item)
            }
        }
        if (peopleItems.isNotEmpty()) {
            return peopleItems[0].itemType.title
        }
        return null
    }

    fun updateList(newList: List<BaseMultiTypeItem>, isOnStart: Boolean) {
        DefaultLogger.d(TAG, "diff refresh items size = ${items.size} new size = ${newList.size}")
        // The callback compares the old and new lists directly, so items is replaced only after
        // the updates have been dispatched.
        val result = DiffUtil.calculateDiff(FeaturedDiffCallBack(context, isNCMode, items, newList))
        result.dispatchUpdatesTo(this)
        items = newList
        // Outside NC mode, an update made on start also forces a full rebind after the diff.
        if (!isNCMode && isOnStart) {
            notifyDataSetChanged()
        }
    }


    fun getCardLincenseState(): Boolean {
        // Returns false until a license-hint holder has been created.
        return mCardLicenseViewHolder?.cardLincenseState ?: false
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<BaseMultiTypeItem>,
        position: Int
    ) {
        try {
            // Any exception from a holder's bind is logged and swallowed, so one failing row does
            // not crash the list.
            holder.bind(position, items[position], isLandMode, isNCMode, isNavigationOpen, getStickyPosition())
        } catch (e: Exception) {
            DefaultLogger.w(TAG, e)
        }

    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<BaseMultiTypeItem>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        try {
            // Performs a full bind even when payloads are present; only the license-hint holder
            // also receives the payloads.
            holder.bind(position, items[position], isLandMode, isNCMode, isNavigationOpen, getStickyPosition())
            when (holder) {
                is VerticalCardLicenseHintItemViewHolder -> {
                    holder.handlePayload(payloads)
                }
            }
        } catch (e: Exception) {
            DefaultLogger.w(TAG, e)
        }
    }


    override fun getItemId(position: Int): Long {
        // The id comes from the type number, so two rows of the same type share an id.
        return items[position].itemType.type.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemType.type
    }

    /**
     * Scans items on every call and caches the result: a STICKY row at index 3 gives 3, and no
     * STICKY row gives -1.
     */
    fun getStickyPosition(): Int {
        stickyPosition = items.indexOfFirst {
            it.itemType == MultiItemType.STICKY
        }
        return stickyPosition
    }

    fun setLandMode(landMode: Boolean) {
        isLandMode = landMode
    }

    /**
     * CREATION rows are always rebound. A MORE row currently shown by a grid holder refreshes its
     * children in place; otherwise that row is rebound. Nothing happens without a RecyclerView.
     */
    fun refreshCreationAndMore(recycleView: RecyclerView?) {
        if (recycleView == null) return
        items.forEachIndexed { index, item ->
            if (item.itemType == MultiItemType.CREATION) {
                notifyItemChanged(index)
            } else if (item.itemType == MultiItemType.MORE) {
                val viewHolder = recycleView.findViewHolderForAdapterPosition(index)
                if (viewHolder is VerticalGridItemViewHolder) {
                    viewHolder.refreshMoreChildItems()
                } else {
                    notifyItemChanged(index)
                }
            }
        }
    }

    fun release() {
        mHeaderViewHolder?.release()
    }


}
