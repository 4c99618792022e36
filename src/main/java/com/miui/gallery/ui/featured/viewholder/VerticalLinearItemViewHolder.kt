/*
 * Shows one featured section as a nested RecyclerView of child items: a vertical grid for sticky
 * and photo-album sections outside pick mode, and a horizontal list for everything else. On each
 * bind, a changed screen width or an adapter that fails checkType leads to a full rebuild of the
 * layout manager, adapter, decoration and scroll flags. Otherwise the new child items are pushed
 * into the existing adapter and the first fully visible position is restored. itemType,
 * childDataItems, adapter and layoutManager are set by bind and read by the span-count and focus
 * methods, so bind has to run before those. Gaining focus attaches a scroll listener that pauses
 * playback while scrolling and schedules playback again once scrolling goes idle.
 */
package com.miui.gallery.ui.featured.viewholder

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.compat.app.ActivityCompat
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.adapter.HorizontalChildAdapter
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.logger.DefaultLogger

/**
 * isNCMode is mutable because every bind overwrites it, while isFromPick stays fixed for the life
 * of the holder and steers layout, limits and touch handling.
 */
class VerticalLinearItemViewHolder(
    itemView: View,
    private val context: Context?,
    viewType: Int,
    private val listener: RecyclerViewClickListener?,
    private var isNCMode: Boolean,
    private val isFromPick: Boolean,
    onCreateAlbumListener: () -> Unit,
) : BaseViewHolder<BaseMultiTypeItem>(context, itemView) {
    private var itemType = MultiItemType.STICKY
    private var adapter: HorizontalChildAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var childDataItems: List<BaseChildItemData> = listOf()
    /**
     * -1 can never equal a real screen width, so the first bind always takes the rebuild branch.
     */
    private var width: Int = -1
    private val mAlbumDefaultSize = 4

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Removing the callback before posting leaves at most one pending playback task, so
            // several idle events in a row do not stack up restarts.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.removeCallbacks(managerPlayingTask)
                recyclerView.postDelayed(
                    managerPlayingTask,
                    FEATURE_CHILD_ITEM_PLAY_DELAY_TIME
                )
            } else {
                // Any dragging or settling state cancels the scheduled restart and pauses playback
                // at once.
                recyclerView.removeCallbacks(managerPlayingTask)
                adapter?.pausePlay()
            }
        }
    }

    /**
     * Even after the delay, playback is only managed if checkCanPlay still allows it when the task
     * runs.
     */
    private val managerPlayingTask = Runnable {
        if (checkCanPlay()) {
            adapter?.manageItemPlaying(recyclerView, layoutManager)
        }
    }

    init {
        initNormalItemView()
        initEmptyView(viewType, isNCMode)
        setOnCreateAlbumListener(onCreateAlbumListener)
    }

    override fun bind(
        position: Int, item: BaseMultiTypeItem, onClickSubTitle: Boolean,
        isNCMode: Boolean,
        fromPick: Boolean,
        isHideTitle: Int
    ) {
        this.isNCMode = isNCMode
        itemType = item.itemType
        // The child list is cut to a limit that depends on the item type, pick mode and NC mode.
        childDataItems =
            item.getLimitedHorizontalItems(context, getDataLimit(item.itemType, isFromPick, isNCMode), isFromPick)
        if (item.itemType == MultiItemType.TODAY_OF_YEAR) titleLayout.visibility = View.GONE
        if (item.itemType.type == 4) {
            title.text = itemType.title
        } else {
            title.text = getItemTitleByType(itemType)
        }
        // Setting adapter to null makes the next non-empty bind fail the adapter?.checkType(...)
        // != true test, so it rebuilds everything.
        if (!BaseMiscUtil.isValid(childDataItems)) {
            adapter = null
            handleEmptyView(item.itemType, isFromPick)
            // 空的preople and pets的情况下，仍然需要显示header
            if (itemType == MultiItemType.PEOPLE_AND_PETS) {
                initItemHeadClickListener(listener, item.itemType, position)
            }

            return
        }
        showNormalView(isNCMode, itemType, isFromPick)
        val screenHorizontalInDp = ScreenUtils.getScreenHorizontalInDp()
        val isPeopleHasGroup = isPeopleHasGroup(childDataItems)
        // Example: after rotating from 400dp to 700dp wide, width no longer matches and the holder
        // is rebuilt. If the width is unchanged and the adapter already fits this type, only the
        // data is refreshed.
        if (width != screenHorizontalInDp || adapter?.checkType(itemType) != true) {
            width = screenHorizontalInDp
            layoutManager = if (shouldUseGridLayout()) {
                val spanCount = getStickyOrAlbumDataSpanCount()
                // With three sticky columns, at most two rows (6 items) are kept; an 8-item list
                // is cut to its first 6.
                if (itemType == MultiItemType.STICKY && spanCount == 3 && 2 * spanCount < childDataItems.size) {
                    childDataItems = childDataItems.subList(0, 2 * spanCount)//数量太多
                }
                GridLayoutManager(context, spanCount, LinearLayoutManager.VERTICAL, false)
            } else {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            recyclerView.setLayoutManager(layoutManager)
            adapter = HorizontalChildAdapter(
                childDataItems,
                listener,
                isFromPick,
                isPeopleHasGroup,
                position
            ).apply {
                setNcMode(isNCMode)
            }
            // Stable ids let the RecyclerView match child views across updateChildItems calls.
            adapter?.setIsLeftItem(false)
            adapter?.setHasStableIds(true)
            recyclerView.setAdapter(adapter)
            // Clears any fling listener left on a recycled view, so the nested list flings freely.
            recyclerView.setOnFlingListener(null)
            if (itemType == MultiItemType.PEOPLE_AND_PETS) {
                peopleAndPetsDecoration.setIsGroup(true)
            }

            // The people-and-pets decoration applies only outside pick mode; in pick mode that
            // section falls through to the grid or linear spacing.
            val itemDecoration = if (item.itemType == MultiItemType.PEOPLE_AND_PETS && !isFromPick) {
                peopleAndPetsDecoration
            } else if (shouldUseGridLayout()) {
                stickySpaceItemDecoration
            } else {
                spaceItemDecoration
            }
            // Only index 0 is removed, which relies on this holder keeping a single decoration;
            // without the removal, spacing would pile up on every rebuild.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.addItemDecoration(itemDecoration)
            // Sticky sections and pick mode keep no off-screen view cache; other sections cache
            // CHILD_ITEM_CACHE_SIZE views for smoother horizontal scrolling.
            if (itemType != MultiItemType.STICKY && !isFromPick) {
                recyclerView.setItemViewCacheSize(CHILD_ITEM_CACHE_SIZE)
            } else {
                recyclerView.setItemViewCacheSize(0)
            }
            // The MORE section is the only one whose size may change with its content.
            recyclerView.setHasFixedSize(itemType != MultiItemType.MORE)
            recyclerView.setSpringEnabled(false)
            // Touch handling is turned off only for sticky and photo-album grids outside pick
            // mode.
            recyclerView.setHandleTouchEvent(
                isFromPick || (
                    item.itemType != MultiItemType.STICKY &&
                        item.itemType != MultiItemType.PHOTO_ALBUM
                    )
            )

            // 时间和旅程场景不需要，非选择模式下更多场景也不需要
            if (isFromPick) {
                recyclerView.isNeedNextVisible = !(
                    setOf(
                        MultiItemType.JOURNEY, MultiItemType.TIME
                    ).contains(itemType)
                    )
            } else {
                recyclerView.isNeedNextVisible = !(
                    setOf(
                        MultiItemType.JOURNEY, MultiItemType.TIME, MultiItemType.MORE
                    ).contains(itemType)
                    )
            }
        } else {
            // On the reuse path the span count is worked out again, because it depends on the item
            // count and the window mode, not just the width.
            adapter?.setNcMode(isNCMode)
            adapter?.setIsLeftItem(false)
            if (shouldUseGridLayout()) {
                val spanCount = getStickyOrAlbumDataSpanCount()
                if (itemType == MultiItemType.STICKY && spanCount == 3 && 2 * spanCount < childDataItems.size) {
                    childDataItems = childDataItems.subList(0, 2 * spanCount)//数量太多
                }
                (layoutManager as GridLayoutManager).spanCount = spanCount
            }
            // The position is read before the data swap so refreshPos can scroll back to it.
            // layoutManager is non-null here because a non-null adapter only comes from the
            // rebuild branch, which also sets the layout manager.
            val firstVisPos = layoutManager!!.findFirstCompletelyVisibleItemPosition()
            adapter?.updateChildItems(childDataItems)
            if (itemType != MultiItemType.STICKY) {
                recyclerView.setItemAnimator(null)
            }
            recyclerView.resetEdge()
            refreshPos(firstVisPos)
            return
        }
        // Header clicks are wired only after a rebuild; the reuse path returns early and keeps the
        // earlier listener.
        initItemHeadClickListener(listener, item.itemType, position)
        if (item.itemType == MultiItemType.STICKY || item.itemType == MultiItemType.PHOTO_ALBUM) {
            // Example: with childColumnSpacing 20px, the left padding is 10px and the right
            // padding is extraPaddingDp in px minus 10. This offsets the half-gap each child
            // decoration adds on its edges.
            recyclerView.setPadding(
                childColumnSpacing / 2, 0, CommonUtil.dpToPx(
                    FeaturedFragment.policy.extraPaddingDp
                ) - childColumnSpacing / 2, 0
            )
        }
    }

    fun shouldUseGridLayout(): Boolean {
        // Pick mode always uses the horizontal list, even for albums and stickies.
        return !isFromPick && (itemType == MultiItemType.PHOTO_ALBUM || itemType == MultiItemType.STICKY)
    }

    fun getStickyOrAlbumDataSpanCount(): Int {
        // context must be an Activity, otherwise this cast throws.
        val isInMultiWindow =
            (context as Activity).isInMultiWindowMode || ActivityCompat.isInFreeFormWindow(
                context
            )
        DefaultLogger.d(
            TAG,
            "cur window is in multi window or free window: $isInMultiWindow"
        )
        // 平板的小窗或自由窗口下放两列
        if (isInMultiWindow && BaseBuildUtil.isPad()) {
            // A pad in multi-window or free-form mode always gets two columns, whatever the type.
            return 2
        }
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // 竖屏下只有一个sticky时放一列
        if (itemType == MultiItemType.STICKY && !isLandscape &&
            (childDataItems.size <= 1) && !BaseBuildUtil.isFoldInternalScreen() && !BaseBuildUtil.isPad()
        ) {
            // On a portrait phone that is not a fold's inner screen, a single sticky fills the
            // full width.
            return 1
        }
        // Landscape, outside multi-window and not on a fold's inner screen, gives sticky 3 and
        // album 6. A fold's inner screen outside multi-window gives 4 and 6. All other cases give
        // 2 and 3.
        return if (!isInMultiWindow && isLandscape && !BaseBuildUtil.isFoldInternalScreen()) {
            if (itemType == MultiItemType.STICKY) 3 else 6
        } else {
            if (!isInMultiWindow && BaseBuildUtil.isFoldInternalScreen()) {
                if (itemType == MultiItemType.STICKY) 4 else 6
            } else {
                if (itemType == MultiItemType.STICKY) 2 else 3
            }
        }
    }

    override fun isNeedRequestFocus(): Boolean {
        // Only sections that can play content ask for focus: grouped people and pets, journey and
        // time, and only when they have children.
        return ((itemType == MultiItemType.PEOPLE_AND_PETS && isPeopleHasGroup(childDataItems)) ||
            itemType == MultiItemType.JOURNEY || itemType == MultiItemType.TIME) &&
            BaseMiscUtil.isValid(childDataItems)
    }

    override fun onGainFocus() {
        super.onGainFocus()
        DefaultLogger.d(TAG, "type " + itemType.title + " onGainFocus")
        // The listener is added here and removed on focus loss, so only the focused section reacts
        // to scrolling. Playback also starts right away, without waiting for an idle event.
        recyclerView.addOnScrollListener(onScrollListener)
        adapter?.manageItemPlaying(recyclerView, layoutManager)
    }

    override fun onLoseFocus() {
        super.onLoseFocus()
        DefaultLogger.d(TAG, "type " + itemType.title + " onLoseFocus")
        recyclerView.removeOnScrollListener(onScrollListener)
        // Pausing together with removing the listener keeps an unfocused section from playing or
        // being restarted by scroll events.
        adapter?.pausePlay()
    }

    override fun itemType(): MultiItemType {
        return itemType
    }

    override fun getChildDataItems(): List<BaseChildItemData> {
        // This is the list after any sticky trimming in bind, which may be shorter than the
        // limited list.
        return childDataItems
    }
}
