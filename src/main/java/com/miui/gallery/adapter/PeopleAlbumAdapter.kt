/*
 * Feeds a RecyclerView of people albums: a flat list of typed rows (single people albums, group
 * slider layers and section titles) followed by one trailing footer slot. Callers replace the
 * whole list through swapData or addData. Once the list is non-empty, these diff against the
 * current rows; single rows change through notifyDeleteItem and notifyItemUpdate. Set
 * currentIsPickPage and mIgnorePeoplePageFragment before views are created or bound, since they
 * choose the layouts, the inflation path and which long-click handlers get attached. Size settings
 * (peopleItemWidth and the group paddings) are public fields that take effect on the next bind or
 * through the notify...Changed methods.
 */
package com.miui.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.adapter.util.PeopleAlbumDataHelper
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.ui.GroupSliderLayer
import com.miui.gallery.ui.IPeopleItemClickListener
import com.miui.gallery.ui.IPeopleItemDataClickListener
import com.miui.gallery.ui.IPeopleItemDataLongClickListener
import com.miui.gallery.ui.IPeopleItemLongClickListener
import com.miui.gallery.ui.PickGroupSliderLayer
import miuix.internal.util.AsyncInflateLayoutManager
import java.lang.ref.WeakReference

/**
 * The weak reference is resolved only when a group layer is attached, so attach may receive a null
 * activity.
 */
class PeopleAlbumAdapter(private val activityRef: WeakReference<FragmentActivity>) :
    RecyclerView.Adapter<PeopleAlbumAdapter.BasePeopleViewHolder>() {

    /**
     * Backing rows in display order; the footer has no entry here and sits at index data.size.
     */
    private val data = ArrayList<PeopleDataFactory.PeopleAlbumAdapterData>()
    /**
     * Controls only whether the footer view is visible; the footer slot is counted whenever data
     * is non-empty.
     */
    private var hasFooterView = false
    private var listener: View.OnClickListener? = null
    /**
     * When false, the footer's see-more row is disabled and its progress indicator shown; when
     * true, the row is enabled and the progress hidden.
     */
    var loaderMoreEnable = false
    private var itemLongClickListener: IPeopleItemLongClickListener? = null
    private var itemClickListener: IPeopleItemClickListener? = null
    private var itemPeopleLongClickListener: IPeopleItemDataLongClickListener? = null
    private var itemPeopleClickListener: IPeopleItemDataClickListener? = null
    /**
     * When set, bound people items and group layers get no long-click handler, and the flag is
     * forwarded to each GroupSliderLayer.
     */
    private var mIgnorePeoplePageFragment = false
    /**
     * Chooses the pick-page layouts, inflated synchronously, and stops resetItemWidth from
     * resizing covers.
     */
    private var currentIsPickPage = false

    var peopleItemWidth = 0

    private var sliderViewScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Holds the last GroupSliderLayer created, which is the only one notifyGroupDecorationChanged
     * updates.
     */
    private var mGroupViewForDecoration: GroupSliderLayer? = null

    /**
     * Paddings handed to group layer decorations at creation and again in
     * notifyGroupDecorationChanged.
     */
    var peopleGroupPinnedOutPadding = 0
    var peopleGroupPinnedInPadding = 0

    fun setIgnorePeoplePageFragment(ignore: Boolean) {
        mIgnorePeoplePageFragment = ignore
    }

    fun swapData(
        all: List<PeopleDataFactory.PeopleAlbum>?,
        choices: List<PeopleDataFactory.PeopleAlbum>?,
        hasFooter: Boolean,
    ) {
        hasFooterView = hasFooter
        // An absent or empty album list never shows a footer, whatever the caller asked for.
        if (all == null || all.isEmpty()) {
            hasFooterView = false
        }

        //做一次diff计算
        val newData = PeopleAlbumDataHelper.aggregateAlbumData(all, choices, hasFooter, null)

        // The first fill uses a full refresh; later swaps dispatch the smaller set of changes
        // computed by DiffUtil.
        if (data.isEmpty()) {
            data.addAll(newData)
            notifyDataSetChanged()
        } else {
            // calculateDiff runs synchronously while data still holds the old rows, so the
            // callback built from the live list compares old against new. The list is replaced
            // before dispatchUpdatesTo so RecyclerView reads the new rows when it applies the
            // changes.
            val diffResult = DiffUtil.calculateDiff(PeopleAlbumDataHelper.getDiffCallback(data, newData))
            data.clear()
            data.addAll(newData)
            diffResult.dispatchUpdatesTo(this)
        }
    }

    fun addData(newData: List<PeopleDataFactory.PeopleAlbumAdapterData>) {
        // An empty update empties the adapter with a full refresh instead of diffing down to
        // nothing.
        if (newData.isEmpty()) {
            clear()
            return
        }

        if (data.isEmpty()) {
            data.addAll(newData)
            notifyDataSetChanged()
        } else {
            val diffResult = DiffUtil.calculateDiff(PeopleAlbumDataHelper.getDiffCallback(data, newData))
            data.clear()
            data.addAll(newData)
            diffResult.dispatchUpdatesTo(this)
        }
    }

    fun setHasFooter(hasFooter: Boolean) {
        hasFooterView = hasFooter
    }

    fun setIsFromPick(isPickPage: Boolean) {
        currentIsPickPage = isPickPage
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    fun setFooterClickListener(l: View.OnClickListener) {
        listener = l
    }

    fun setGroupItemLongClickListener(listener: IPeopleItemLongClickListener) {
        itemLongClickListener = listener
    }

    fun setGroupItemClickListener(listener: IPeopleItemClickListener) {
        itemClickListener = listener
    }

    fun setPeopleItemLongClickListener(listener: IPeopleItemDataLongClickListener) {
        itemPeopleLongClickListener = listener
    }

    fun setPeopleItemClickListener(listener: IPeopleItemDataClickListener) {
        itemPeopleClickListener = listener
    }

    /**
     * Pick pages inflate synchronously with LayoutInflater, and other pages go through
     * AsyncInflateLayoutManager; any type other than group, title and footer gets the grid item
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePeopleViewHolder {
        var itemView: View
        if (viewType == GROUP_ALBUM) {
            itemView = if (currentIsPickPage) {
                LayoutInflater.from(parent.context).inflate(R.layout.pick_people_group_lyt, parent, false)
            } else {
                AsyncInflateLayoutManager.getInstance().inflateViewById(R.layout.people_group_lyt, parent, false)
            }
            // Listeners known at creation are wired here and again in onBindViewHolder, so
            // listeners registered later still reach layers bound afterwards.
            if (itemView is GroupSliderLayer) {
                itemLongClickListener?.let { listener -> itemView.setOnItemLongClickListener(listener) }
                itemClickListener?.let { listener -> itemView.setOnItemClickListener(listener) }
                sliderViewScrollListener?.let { listener -> itemView.setOnScrollListener(listener) }

                mGroupViewForDecoration = itemView

                itemView.invalidatePeopleGroupDecorations(peopleGroupPinnedOutPadding, peopleGroupPinnedInPadding)

                itemView.attach(activityRef.get())
            } else if (itemView is PickGroupSliderLayer) {
                itemView.attach(activityRef.get())
            }
        } else if (viewType == PeopleDataFactory.VIEW_TYPE_TITLE) {
            itemView = if (currentIsPickPage) {
                LayoutInflater.from(parent.context).inflate(R.layout.pick_people_group_title, parent, false)
            } else {
                AsyncInflateLayoutManager.getInstance().inflateViewById(R.layout.people_group_title, parent, false)
            }
        } else if (viewType == FOOTER) {
            itemView =
                AsyncInflateLayoutManager.getInstance().inflateViewById(R.layout.see_more_people_view, parent, false)
        } else {
            itemView = if (currentIsPickPage) {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.pick_people_page_grid_item, parent, false)
            } else {
                AsyncInflateLayoutManager.getInstance().inflateViewById(R.layout.people_page_grid_item, parent, false)
            }
        }
        return BasePeopleViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // One extra slot holds the footer, and with no data nothing shows, footer included.
        // Example: 5 rows give 6 items, with the footer at position 5.
        return if (data.isEmpty()) 0 else data.size + 1
    }

    override fun onBindViewHolder(holder: BasePeopleViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (PEOPLE_ALBUM == viewType) {
            // singleAlbumData may be null; binding then does nothing, and the long-click handler
            // declines the event.
            val peopleItem: PeopleDataFactory.PeopleAlbum? = data[position].singleAlbumData
            peopleItem?.bindView(holder.itemView, viewType)

            val itemView = holder.itemView
            resetItemWidth(itemView)

            itemPeopleClickListener?.let { listener ->
                holder.itemView.setOnClickListener {
                    // The listener field is read at click time, so a listener replaced later is
                    // the one called.
                    this.itemPeopleClickListener?.onItemClick(it, peopleItem, PEOPLE_ALBUM)
                }
            }

            // Returning here leaves the long-click handler off when the people page is ignored.
            if (mIgnorePeoplePageFragment) return

            itemPeopleLongClickListener?.let {
                holder.itemView.setOnLongClickListener { view ->
                    if (peopleItem == null) return@setOnLongClickListener false
                    this.itemPeopleLongClickListener!!.onItemLongClick(view, peopleItem, peopleItem.albumType)
                    true
                }
            }

        } else if (GROUP_ALBUM == viewType) {

            val view = holder.itemView
            if (view is GroupSliderLayer) {
                // The layer is bound with a fresh ArrayList copy of the row's albumList, so later
                // changes to that row's list do not alter what was handed over.
                val list: List<PeopleDataFactory.PeopleAlbum> = ArrayList(data[position].albumList)

                view.setIgnorePeoplePageFragment(mIgnorePeoplePageFragment)
                view.bindData(list)

                // 忽略人物页时不设置长按事件
                if (!mIgnorePeoplePageFragment) {
                    itemLongClickListener?.let { listener -> view.setOnItemLongClickListener(listener) }
                }

                itemClickListener?.let { listener -> view.setOnItemClickListener(listener) }
                sliderViewScrollListener?.let { listener -> view.setOnScrollListener(listener) }
            } else if (view is PickGroupSliderLayer) {
                val list: List<PeopleDataFactory.PeopleAlbum> = ArrayList(data[position].albumList)

                view.bindData(list)

                itemClickListener?.let { listener -> view.setOnItemClickListener(listener) }
                sliderViewScrollListener?.let { listener -> view.setOnScrollListener(listener) }
            } else {
                // A group row whose view is neither layer type is only logged.
                DefaultLogger.w(TAG, "GroupSliderLayer: position is exception")
            }
        } else if (PeopleDataFactory.VIEW_TYPE_TITLE == viewType) {
            val itemTitleView: TextView? = holder.itemView.findViewById(R.id.people_and_group_title)
            itemTitleView?.text = data[position].text
        } else {     // FOOTER
            // The footer is hidden with GONE while its slot still counts in getItemCount.
            holder.itemView.visibility = if (hasFooterView) View.VISIBLE else View.GONE
            // Without a footer click listener, the see-more row keeps the state it was inflated
            // with.
            if (listener != null) {
                val moreView: LinearLayout = holder.itemView.findViewById(R.id.see_more_people_ll)!!
                val moreViewProgress: View = holder.itemView.findViewById(R.id.see_more_people_ll)!!
                moreViewProgress.isEnabled = loaderMoreEnable
                holder.itemView.findViewById<View>(R.id.see_more_people_progress)!!.visibility =
                    if (loaderMoreEnable) View.GONE else View.VISIBLE
                moreView.setOnClickListener(listener)
            }
        }
    }

    fun resetItemWidth(itemView: View) {
        if (currentIsPickPage) {
            return
        }

        val coverLayout = itemView.findViewById<View>(R.id.cover_layout)
        // Views lacking cover_layout are left unchanged.
        coverLayout ?: return

        val layoutParams = coverLayout.layoutParams
        layoutParams.width = peopleItemWidth
        // Height is four thirds of width, with the integer division done first: width 300 gives
        // 100*4 = 400, and width 250 gives 83*4 = 332.
        layoutParams.height = peopleItemWidth / 3 * 4

        coverLayout.layoutParams = layoutParams
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // lastIndex is -1 for an empty list, so every position then maps to FOOTER; otherwise only
        // positions past the last row, such as data.size, do.
        return if (position in 0..data.lastIndex) {
            data[position].dataType
        } else {
            FOOTER
        }
    }

    fun getPeopleItem(position: Int): PeopleDataFactory.PeopleAlbum? {
        // Titles, groups and the footer position all yield null.
        return if (position in data.indices && data[position].dataType == PEOPLE_ALBUM) {
            data[position].singleAlbumData
        } else {
            null
        }
    }

    fun getAlbumCoverId(position: Int): String {
        // Non-people positions get an empty string rather than null.
        return if (getPeopleItem(position) != null) {
            getPeopleItem(position)!!.mCoverMediaId
        } else {
            ""
        }
    }

    /**
     * Only the currently attached children are resized; views bound later pick up peopleItemWidth
     * in onBindViewHolder.
     */
    fun notifyPeopleItemWidthChanged(recycleView: RecyclerView) {
        recycleView.run {
            val count = childCount
            for (i in 0 until count) {
                val child = getChildAt(i)

                resetItemWidth(child)
            }
        }
    }

    fun notifyDeleteItem(position: Int) {
        DefaultLogger.w(TAG, "notifyDeleteItem: position is $position")
        // Positions outside data, including the footer slot, are ignored.
        if (position in data.indices) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun notifyItemUpdate(position: Int, peopleData: PeopleDataFactory.PeopleAlbumAdapterData) {
        DefaultLogger.w(TAG, "notifyItemUpdate: position is $position")
        // Positions outside data, including the footer slot, are ignored; the row is replaced in
        // place without diffing.
        if (position in data.indices) {
            data[position] = peopleData
            notifyItemChanged(position)
        }
    }

    fun notifyGroupDecorationChanged() {
        // Acts only when the second row is a group, and then updates just the most recently
        // created group layer.
        if (getItemViewType(1) == GROUP_ALBUM) {
            mGroupViewForDecoration?.invalidatePeopleGroupDecoration(
                peopleGroupPinnedOutPadding,
                peopleGroupPinnedInPadding
            )
        }
    }


    inner class BasePeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        private const val TAG = "PeopleAlbumAdapter"

        /**
         * Rows carry PEOPLE_ALBUM or GROUP_ALBUM as their dataType, while FOOTER is assigned only
         * to positions past the data.
         */
        private const val PEOPLE_ALBUM = 1
        private const val GROUP_ALBUM = 2
        private const val FOOTER = 3

        private val INVALID_REGION = FaceRegionRectF(0F, 0F, 0F, 0F, 0)
    }
}
