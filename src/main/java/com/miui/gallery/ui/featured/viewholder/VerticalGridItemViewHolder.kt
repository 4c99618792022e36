/*
 * Binds one featured-page card whose body is a nested RecyclerView of child items, picking the
 * layout manager, height, decoration and adapter from the item's MultiItemType. bind trims the
 * children to a type-specific limit. It then either takes a fast path that feeds new data to the
 * existing HorizontalChildAdapter, or rebuilds the layout manager, adapter and decoration from
 * scratch. Grouped PEOPLE_AND_PETS cards get a two-span grid whose cell width is measured by a
 * global-layout listener and stored in the shared FeaturedUiUtils.peopleItemWidth. Column counts
 * for MORE, CREATION and STICKY are applied in runnables posted to itemView. Focus callbacks
 * attach a scroll listener that drives adapter playback.
 */
package com.miui.gallery.ui.featured.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.HyperGridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.adapter.HorizontalChildAdapter
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.FeaturedChildSpanSizeLookup
import com.miui.gallery.ui.featured.view.NoHorizontalScrollLayoutManager
import com.miui.gallery.ui.featured.view.NoVerticalScrollLayoutManager
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.logger.DefaultLogger
import kotlin.math.max

/**
 * isNCMode is a var because bind overwrites it on every call; the constructor value only affects
 * clipChildren in init.
 */
class VerticalGridItemViewHolder(
    itemView: View,
    private val context: Context?,
    private val viewType: Int,
    private val listener: RecyclerViewClickListener?,
    private var isNCMode: Boolean,
    private val isFromPick: Boolean,
    onCreateAlbumListener: () -> Unit
) : BaseViewHolder<BaseMultiTypeItem>(context, itemView) {
    /**
     * Own reference to the row view, assigned in init; the posted column-count runnables read its
     * width and post through it.
     */
    private val itemView: View
    /**
     * Replaced on every full rebuild and reused by the fast path, the posted column updates and
     * playback management; the casts elsewhere assume the subtype that the matching bind branch
     * created.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Value in dp; it always goes through FeaturedUiUtils.dp2px before being used as the pixel
     * height of non-sticky grids and grouped people cards.
     */
    private val ITEM_HEIGHT = 290
    /**
     * Pixel height of one sticky row; updateStickyItemViewHeight sizes the list to one row or to
     * two rows plus spacing.
     */
    private val stickyItemHeight =
        ResourceUtils.getDimentionPixelsSize(R.dimen.featured_sticky_child_item_height_pad)

    /**
     * Starts from the context and is overwritten by each bind; getItemLimitNum, getItemDecoration
     * and getOrientation read it.
     */
    private var isScreenLand = MiscUtil.isLandMode(context)
    /**
     * Set to null when a bind has no children, so a later bind with data cannot take the fast path
     * against stale state.
     */
    private var adapter: HorizontalChildAdapter? = null

    /**
     * Holds STICKY until the first bind replaces it with the bound item's type.
     */
    private var itemType: MultiItemType = MultiItemType.STICKY
    /**
     * Kept so the previous decoration can be removed before a new one is added; without this,
     * every rebind would stack another decoration.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Stored so a width listener still pending from an earlier bind can be detached at the start
     * of the next bind.
     */
    private var peopleLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Trimmed children of the last bind. checkIsNeedAllRefresh reads the old value before bind
     * replaces it.
     */
    private var childDataItems: List<BaseChildItemData> = emptyList()

    /**
     * Column counts for MORE and CREATION; the max is used once itemView is wider than
     * featured_creation_more_item_max_width.
     */
    private val CREATION_MORE_MIN_COLUMN = 1
    private val CREATION_MORE_MAX_COLUMN = 2
    /**
     * Pixel spacing kept as a Float, shared by row spacing, column spacing and the people
     * cell-width formula.
     */
    private val spacing = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing).toFloat()

    init {
        this.itemView = itemView
        initNormalItemView()
        initEmptyView(viewType, isNCMode)
        // Children are unclipped only for a holder constructed in NC mode; every bind afterwards
        // sets clipChildren back to true.
        recyclerView.clipChildren = !isNCMode
        setOnCreateAlbumListener(onCreateAlbumListener)
    }

    override fun bind(
        position: Int,
        item: BaseMultiTypeItem,
        isScreenLand: Boolean,
        isNCMode: Boolean,
        hasNavigation: Boolean,
        index: Int
    ) {
        this.isScreenLand = isScreenLand
        this.isNCMode = isNCMode
        itemType = item.itemType
        // Detach any width listener from a previous bind first, so it cannot write a stale width
        // into the adapter created below.
        peopleLayoutListener?.let { recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        peopleLayoutListener = null
        // The limit comes from getDataLimit with isLeft false; grouped people cards are trimmed
        // again later by getItemLimitNum.
        val limitedHorizontalItems = item.getLimitedHorizontalItems(
            context,
            getDataLimit(itemType, false, isNCMode),
            false
        )
        // Must run before childDataItems is overwritten, because it compares the old size with the
        // new one. Example: a TIME card that showed 2 children now gets 4; 2 < 3 and 2 != 4, so
        // the fast path is skipped.
        val isNeedAllRefresh = checkIsNeedAllRefresh(item.itemType, limitedHorizontalItems)
        childDataItems = limitedHorizontalItems

        // Only TODAY_OF_YEAR hides the title layout; no branch here makes it visible again.
        if (item.itemType === MultiItemType.TODAY_OF_YEAR) {
            titleLayout.visibility = View.GONE
        }

        //人物精选卡片头显示类型自带的 title，其它的按类型取标题
        if (item.itemType.type == 4) {
            DefaultLogger.d(TAG, "bind people and pets title is ${itemType.title}")
            title.text = itemType.title
        } else {
            title.text = getItemTitleByType(itemType)
        }

        // With no children the card shows its empty view and returns early. PEOPLE_AND_PETS still
        // gets the header click listener.
        if (!BaseMiscUtil.isValid(childDataItems)) {
            adapter = null
            handleEmptyView(item.itemType, false)
            if (itemType === MultiItemType.PEOPLE_AND_PETS) {
                initItemHeadClickListener(listener, item.itemType, position)
            }
            return
        }

        showNormalView(isNCMode, itemType, isFromPick)
        val minCellWidth = getMinCellWidth(item.itemType, hasNavigation)

        // The fast path needs no forced refresh, an existing adapter that accepts this type, and a
        // type other than PEOPLE_AND_PETS, which is always rebuilt.
        when {
            !isNeedAllRefresh &&
                    adapter != null &&
                    adapter!!.checkType(itemType) &&
                    itemType !== MultiItemType.PEOPLE_AND_PETS -> {
                adapter?.setNcMode(isNCMode)
                adapter?.setIsLeftItem(false)

                if (layoutManager is HyperGridLayoutManager) {
                    (layoutManager as HyperGridLayoutManager).minCellWidth = minCellWidth
                }

                // Captured before updateChildItems so a STICKY card can restore its scroll
                // position through refreshPos afterwards.
                val findFirstVisibleItemPosition =
                    (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                adapter?.updateChildItems(childDataItems)
                if (itemType === MultiItemType.STICKY) {
                    refreshPos(findFirstVisibleItemPosition)
                }
                // Both are recomputed on the fast path because hasNavigation or the screen width
                // may have changed since the last full bind.
                updateCreationMoreColumnCount(hasNavigation)
                updateStickyItemViewHeight(hasNavigation)
                return
            }
        }

        val peopleHasGroup = isPeopleHasGroup(childDataItems)
        if (item.itemType === MultiItemType.PEOPLE_AND_PETS && peopleHasGroup) {
            // The limit is 11 in landscape, otherwise 5 for a left card and 3 for others. Example:
            // a portrait non-left card with 7 children keeps subList(0, 3).
            val temp = getItemLimitNum(item.itemType, isLeftItem(position, index), isNCMode)
            if (temp < childDataItems.size) {
                childDataItems = childDataItems.subList(0, temp)
            }
            // Width is measured only for left or landscape cards, which lay out horizontally;
            // other cards keep the adapter's default width.
            if (isLeftItem(position, index) || this.isScreenLand) {
                var itemWidth = 0f
                val minItemWidth =
                    FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_people_pets_pad_min_width))
                recyclerView.viewTreeObserver
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Worked example: width 1000 px, min 200, spacing 20 gives span (1000
                            // - 20) / 220 = 4 and itemWidth (1000 - 3 * 20) / 4 = 235. That is at
                            // least 200, so it is stored and the listener detaches. A smaller
                            // result returns early and leaves the listener registered for the next
                            // layout pass.
                            val recyclerViewWidth = recyclerView.width
                            val spanCount =
                                calculatePeopleGroupSpanCount(
                                    recyclerViewWidth,
                                    minItemWidth,
                                    spacing
                                )
                            itemWidth =
                                (recyclerViewWidth - (spanCount - 1) * spacing) / spanCount
                            DefaultLogger.d(
                                TAG,
                                "recyclerViewWidth = " + recyclerViewWidth + " spanCount = " + spanCount + " itemWidth = " + itemWidth + " minItemWidth = " + minItemWidth
                            )
                            if (itemWidth < minItemWidth) return
                            // Writes the shared static width that later binds fall back on in the
                            // block after the adapter is created.
                            FeaturedUiUtils.peopleItemWidth = itemWidth.toInt()
                            adapter?.setItemWidth(itemWidth.toInt(), spacing.toInt())
                            recyclerView.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        }
                    }.also { peopleLayoutListener = it })
            }
            val spanSize = getSpanSize(item.itemType)
            val orientation =
                getOrientation(position, item.itemType, peopleHasGroup, index)
            // Span count 2 comes from getSpanSize, and orientation is horizontal for left or
            // landscape cards. peopleHasGroup is always true here, so the lookup below receives
            // the full span size.
            layoutManager = NoHorizontalScrollLayoutManager(context, spanSize, orientation, false)
            recyclerView.layoutManager = layoutManager
            (layoutManager as GridLayoutManager).spanSizeLookup =
                FeaturedChildSpanSizeLookup(if (peopleHasGroup) spanSize else 1)
            val recyclerViewParams =
                recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            // Grouped people cards get a fixed height of ITEM_HEIGHT dp converted to pixels.
            recyclerViewParams.height = FeaturedUiUtils.dp2px(ITEM_HEIGHT)
            recyclerView.layoutParams = recyclerViewParams
            (layoutManager as GridLayoutManager).isSmoothScrollbarEnabled = false
            recyclerView.setFastScrollEnabled(false)
            recyclerView.itemAnimator = null
        } else {
            // Cleared for any other card, so a later ungrouped PEOPLE_AND_PETS bind falls back to
            // the minimum width instead of a stale measurement.
            FeaturedUiUtils.peopleItemWidth = 0
            when (item.itemType) {
                MultiItemType.TODAY_OF_YEAR -> {
                    // TODAY_OF_YEAR uses a plain horizontal list and a bottom margin. It is not a
                    // HyperGridLayoutManager, so no column or spacing setup applies.
                    layoutManager = LinearLayoutManager(
                        context, LinearLayoutManager.HORIZONTAL, false
                    )
                    updateMargin()
                }
                else -> {
                    // MORE, CREATION and STICKY start with 4 and other types with 0. For those
                    // three, the posted setColumnCount in updateCreationMoreColumnCount later
                    // replaces this value.
                    var spanCount = 0
                    if (item.itemType === MultiItemType.MORE
                        || item.itemType === MultiItemType.CREATION
                        || item.itemType === MultiItemType.STICKY
                    ) {
                        spanCount = 4
                    }
                    layoutManager = NoVerticalScrollLayoutManager(context, spanCount)
                    (layoutManager as HyperGridLayoutManager).setColumnSpacing(spacing)
                    (layoutManager as HyperGridLayoutManager).setRowSpacing(spacing)
                    (layoutManager as HyperGridLayoutManager).minCellWidth = minCellWidth
                    recyclerView.layoutManager = layoutManager
                    // STICKY height depends on the item count versus the column count; the other
                    // grid types use the fixed ITEM_HEIGHT.
                    updateCreationMoreColumnCount(hasNavigation)
                    if (itemType === MultiItemType.STICKY) {
                        updateStickyItemViewHeight(hasNavigation)
                    } else {
                        updateRecycleViewLayoutParams(FeaturedUiUtils.dp2px(ITEM_HEIGHT))
                    }
                }
            }
        }
        // Assigned again because the TODAY_OF_YEAR branch only created the manager without
        // attaching it.
        recyclerView.layoutManager = layoutManager
        // Each full rebuild creates a new adapter; the fast path on the next bind may reuse it.
        adapter = HorizontalChildAdapter(
            childDataItems,
            listener,
            false,
            peopleHasGroup,
            position
        )
        if (itemType === MultiItemType.PEOPLE_AND_PETS && (isLeftItem(position, index) || this.isScreenLand)) {
            // If no measurement has been stored yet, the pixel minimum width is used, so the
            // adapter never receives 0 for a left or landscape people card.
            if (FeaturedUiUtils.peopleItemWidth == 0) {
               FeaturedUiUtils.peopleItemWidth =
                    FeaturedUiUtils.dp2px(
                        ResourceUtils.getInt(
                            R.integer.featured_people_pets_pad_min_width
                        )
                    )
            }
            adapter?.setItemWidth(FeaturedUiUtils.peopleItemWidth, spacing.toInt())
            DefaultLogger.d(TAG, "peopleItemWidth = " + FeaturedUiUtils.peopleItemWidth)
        }
        adapter?.setNcMode(isNCMode)
        adapter?.setIsLeftItem(isLeftItem(position, index))
        // Stable ids are set before the adapter is attached to the RecyclerView on the next line.
        adapter?.setHasStableIds(true)
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = null
        recyclerView.setOnFlingListener(null)

        // Remove the previous decoration before adding the one chosen for this type and position.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration!!)
        }
        itemDecoration = getItemDecoration(item.itemType, position, peopleHasGroup, index)
        recyclerView.addItemDecoration(itemDecoration!!)
        if (itemType === MultiItemType.STICKY) {
            // STICKY keeps no off-screen view cache.
            recyclerView.setItemViewCacheSize(0)
        }
        spaceItemDecoration.setIsNCMode(isNCMode)

        recyclerView.isNestedScrollingEnabled = false
        // Fixed size stays off for STICKY because its height is changed by
        // updateStickyItemViewHeight.
        recyclerView.setHasFixedSize(item.itemType !== MultiItemType.STICKY)
        recyclerView.setSpringEnabled(false)
        recyclerView.clipChildren = true
        // In pick mode only STICKY cards handle touch events and ignore edges; other cards are set
        // to false.
        if (isFromPick) {
            recyclerView.setHandleTouchEvent(item.itemType === MultiItemType.STICKY)
            recyclerView.setEdgeIgnore(item.itemType === MultiItemType.STICKY)
        }
        initItemHeadClickListener(listener, item.itemType, position)
        // Accessibility focus is enabled for STICKY cards, or for any card when not in NC mode.
        recyclerView.isNeedAccessibilityFocused =
            itemType === MultiItemType.STICKY || !isNCMode
    }

    /**
     * Example: with 4 columns, 6 children give 2 * stickyItemHeight + spacing, and 3 children give
     * one row. More than two rows of children still get a two-row height.
     */
    private fun updateStickyItemViewHeight(hasNavigation: Boolean) {
        if (itemType === MultiItemType.STICKY) {
            if (childDataItems.size > getStickySpanCount(hasNavigation)) {
                updateRecycleViewLayoutParams(stickyItemHeight * 2 + spacing.toInt())
            } else {
                updateRecycleViewLayoutParams(stickyItemHeight)
            }
        }
    }

    /**
     * Writes the height through MarginLayoutParams and reassigns the params, so the new height is
     * applied.
     */
    private fun updateRecycleViewLayoutParams(height: Int) {
        val recyclerViewParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        recyclerViewParams.height = height
        recyclerView.layoutParams = recyclerViewParams
    }

    /**
     * STICKY adds half of extraPaddingDp, converted to pixels, to the base bottom margin; other
     * types use the base margin alone.
     */
    private fun updateMargin() {
        val marginBottom = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_margin_bottom)
        if (itemType === MultiItemType.STICKY) {
            updateRecycleViewBottomMargin(marginBottom + CommonUtil.dpToPx(FeaturedFragment.policy.extraPaddingDp) / 2)
        } else {
            updateRecycleViewBottomMargin(marginBottom)
        }
    }

    /**
     * True only for TIME or JOURNEY when the previous list had fewer than 3 children and its size
     * differs from the new list.
     */
    private fun checkIsNeedAllRefresh(
        itemType: MultiItemType,
        childItemData: List<BaseChildItemData>
    ): Boolean {
        return (itemType === MultiItemType.TIME || itemType === MultiItemType.JOURNEY) && childDataItems.size < 3
                && childDataItems.size != childItemData.size
    }

    /**
     * Grouped people cards use peopleAndPetsDecoration when left or landscape and
     * gridRightDecoration otherwise; every other case uses spaceItemDecoration.
     */
    private fun getItemDecoration(
        type: MultiItemType,
        position: Int,
        peopleHasGroup: Boolean,
        index: Int
    ): RecyclerView.ItemDecoration {
        return if (type === MultiItemType.PEOPLE_AND_PETS && peopleHasGroup) {
            if (isLeftItem(position, index) || isScreenLand) {
                peopleAndPetsDecoration
            } else {
                gridRightDecoration
            }
        } else {
            spaceItemDecoration
        }
    }

    /**
     * Returns a pixel minimum cell width for HyperGridLayoutManager. JOURNEY picks its width from
     * screen-size buckets, and unlisted types get 0.
     */
    private fun getMinCellWidth(
        itemType: MultiItemType,
        hasNavigation: Boolean
    ): Float {
        return when (itemType) {
            MultiItemType.TIME ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_journey_min_item_width)).toFloat()
            MultiItemType.JOURNEY -> {
                val availableWidth = getAvailableWidthInDp(hasNavigation)
                FeaturedUiUtils.dp2px(availableWidth).toFloat()
            }
            MultiItemType.PHOTO_ALBUM ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_photo_album_min_item_width)).toFloat()
            MultiItemType.CREATION ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_creation_min_item_width)).toFloat()
            MultiItemType.MORE ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_more_min_item_width)).toFloat()
            MultiItemType.STICKY ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.feature_sticky_child_item_width)).toFloat()
            MultiItemType.PEOPLE_AND_PETS ->
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_people_pets_pad_min_width)).toFloat()
            else -> 0f
        }
    }

    /**
     * Subtracts the navigation width in dp when present, then takes the first bucket whose upper
     * bound the remaining width falls below: small, then medium, otherwise large.
     */
    private fun getAvailableWidthInDp(hasNavigation: Boolean): Int {
        val screenHorizontalInDp = ScreenUtils.getScreenHorizontalInDp()
        val availableWidth = if (hasNavigation) ResourceUtils.getInt(R.integer.miuix_navigator_navigation_width) else 0
        return if (screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_time_screen_width_small_max)) {
            ResourceUtils.getInt(R.integer.featured_time_min_item_width_small)
        } else if (screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_time_screen_width_medium_max)) {
            ResourceUtils.getInt(R.integer.featured_time_min_item_width_medium)
        } else ResourceUtils.getInt(R.integer.featured_time_min_item_width_large)
    }

    /**
     * The remaining width, after subtracting the navigation width, is checked against ascending
     * thresholds. The first one it falls below gives the count, from 2 upward, or 9 when none
     * match.
     */
    private fun getStickySpanCount(hasNavigation: Boolean): Int {
        val screenHorizontalInDp = ScreenUtils.getScreenHorizontalInDp()
        val availableWidth = if (hasNavigation) ResourceUtils.getInt(R.integer.miuix_navigator_navigation_width) else 0

        return when {
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_700) -> 2
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_950) -> 3
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_1230) -> 4
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_1460) -> 5
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_1700) -> 6
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_1900) -> 7
            screenHorizontalInDp - availableWidth < ResourceUtils.getInt(R.integer.featured_sticky_Count_2150) -> 8
            else -> 9
        }
    }

    /**
     * Only PEOPLE_AND_PETS has its own limits; any other type delegates to getDataLimit with
     * isLeft false.
     */
    private fun getItemLimitNum(
        type: MultiItemType,
        isLeft: Boolean,
        isNCMode: Boolean
    ): Int {
        return when (type) {
            MultiItemType.PEOPLE_AND_PETS -> {
                if (isScreenLand) {
                    11
                } else {
                    if (isLeft) {
                        5
                    } else {
                        3
                    }
                }
            }
            else -> getDataLimit(type, false, isNCMode)
        }
    }

    /**
     * Only grouped people cards that are left or in landscape scroll horizontally; everything else
     * is vertical.
     */
    private fun getOrientation(
        position: Int,
        type: MultiItemType,
        peopleHasGroup: Boolean,
        index: Int
    ): Int {
        return if (type === MultiItemType.PEOPLE_AND_PETS && peopleHasGroup) {
            if (isScreenLand || isLeftItem(position, index)) RecyclerView.HORIZONTAL
            else RecyclerView.VERTICAL
        } else RecyclerView.VERTICAL
    }

    /**
     * Thin wrapper over FeaturedUiUtils.isLiftPosition, so every left/right decision in this class
     * uses one rule.
     */
    private fun isLeftItem(position: Int, index: Int): Boolean {
        return FeaturedUiUtils.isLiftPosition(position, index)
    }

    /**
     * PEOPLE_AND_PETS uses 2 spans and every other type uses 1.
     */
    private fun getSpanSize(type: MultiItemType): Int {
        return when (type) {
            MultiItemType.PEOPLE_AND_PETS -> 2
            else -> 1
        }
    }

    private fun calculatePeopleGroupSpanCount(
        recyclerViewWidth: Int,
        minItemWidth: Int,
        spacing: Float
    ): Int {
        //减少 spacing
        val value = ((recyclerViewWidth - spacing) / (minItemWidth + spacing)).toInt()
        // Floors the result at 2, so a width of 0 before layout gives (0 - 20) / 220 → 0 → 2
        // instead of dividing the width by zero later.
        return max(value, 2)
    }

    /**
     * Work is posted so itemView.width is measured. The runnable reads the layoutManager field
     * when it runs, so it targets the manager of the latest bind. The HyperGridLayoutManager cast
     * matches MORE, CREATION and STICKY, which bind builds as NoVerticalScrollLayoutManager.
     */
    private fun updateCreationMoreColumnCount(hasNavigation: Boolean) {
        if (itemType != null && layoutManager != null && (itemType === MultiItemType.MORE || itemType === MultiItemType.CREATION)) {
            itemView.post {
                if (itemView.width > ResourceUtils.getDimentionPixelsSize(R.dimen.featured_creation_more_item_max_width)) {
                    (layoutManager as HyperGridLayoutManager).setColumnCount(
                        CREATION_MORE_MAX_COLUMN
                    )
                } else {
                    (layoutManager as HyperGridLayoutManager).setColumnCount(
                        CREATION_MORE_MIN_COLUMN
                    )
                }
                recyclerView.layoutManager = layoutManager
            }
        } else if (layoutManager != null && itemType === MultiItemType.STICKY) {
            itemView.post {
                (layoutManager as HyperGridLayoutManager).setColumnCount(getStickySpanCount(hasNavigation))
                recyclerView.layoutManager = layoutManager
            }
        }
    }

    /**
     * Plays items only when the base checkCanPlay allows it and an adapter exists; the cast
     * depends on the scroll listener's LinearLayoutManager check.
     */
    private val managerPlayingTask = Runnable {
        if (checkCanPlay() && adapter != null) {
            adapter!!.manageItemPlaying(
                recyclerView,
                layoutManager as LinearLayoutManager
            )
        }
    }

    // Resumes item playback once scrolling stops and pauses it while scrolling
    private val onScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (layoutManager is LinearLayoutManager) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Any pending task is cancelled before posting, so repeated idle states
                        // leave one delayed playback check.
                        recyclerView.removeCallbacks(managerPlayingTask)
                        recyclerView.postDelayed(
                            managerPlayingTask,
                            FEATURE_CHILD_ITEM_PLAY_DELAY_TIME.toLong()
                        )
                    } else {
                        // Any non-idle state pauses playback immediately.
                        adapter?.pausePlay()
                    }
                }
            }
        }

    /**
     * The scroll listener is added only while focused; playback is managed right away if the
     * manager is a LinearLayoutManager.
     */
    override fun onGainFocus() {
        super.onGainFocus()
        recyclerView.addOnScrollListener(onScrollListener)
        if (layoutManager is LinearLayoutManager && adapter != null) {
            adapter?.manageItemPlaying(recyclerView, layoutManager as LinearLayoutManager)
        }
    }

    /**
     * Removes the listener added in onGainFocus and pauses playback.
     */
    override fun onLoseFocus() {
        super.onLoseFocus()
        recyclerView.removeOnScrollListener(onScrollListener)
        if (layoutManager is LinearLayoutManager) {
            adapter?.pausePlay()
        }
    }

    /**
     * Requests focus only for non-empty grouped people cards, JOURNEY cards or TIME cards.
     */
    override fun isNeedRequestFocus(): Boolean {
        return (itemType === MultiItemType.PEOPLE_AND_PETS && isPeopleHasGroup(childDataItems)
                || itemType === MultiItemType.JOURNEY || itemType === MultiItemType.TIME) && BaseMiscUtil.isValid(
            childDataItems
        )
    }

    override fun itemType(): MultiItemType {
        return itemType
    }

    override fun getChildDataItems(): List<BaseChildItemData> {
        return childDataItems
    }

    /**
     * A full notifyDataSetChanged, only for MORE cards that already have an adapter; other types
     * ignore the call.
     */
    fun refreshMoreChildItems() {
        if (itemType === MultiItemType.MORE) {
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }
}
