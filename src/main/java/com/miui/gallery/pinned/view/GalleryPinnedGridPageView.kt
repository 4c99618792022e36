/*
 * Shows the pinned collections as a grid and handles their empty state, popup menus and drag
 * reordering. init wires the root view, the RecyclerView, the adapter and the spring-back
 * listeners. Span counts and item decorations are recomputed from the current width whenever size,
 * configuration or data change. A long press either opens a menu of operations or, for some item
 * types, goes through an asynchronous overload of onBeforeDragItemStart. During a drag, moveData
 * rewrites sort values and collects the touched collections, and onSwapItemFinish writes them to
 * the database on an IO coroutine. A presenter has to be bound before init for dragging to exist,
 * and init has to run first because it sets mConfig.
 */
package com.miui.gallery.pinned.view

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.gallery.R
import com.miui.gallery.app.fragment.GalleryFragment
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.people.operation.GroupIgnoreOperation
import com.miui.gallery.people.operation.IgnoreOperation
import com.miui.gallery.picker.PickerActivity
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.pinned.MessageHandler
import com.miui.gallery.pinned.PinnedGridLayoutManager
import com.miui.gallery.pinned.adapter.GalleryPinnedAdapter
import com.miui.gallery.pinned.config.style.PinnedGridPageStyle
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment
import com.miui.gallery.pinned.fragment.GalleryPinnedFragmentInterface
import com.miui.gallery.pinned.listener.PinnedAnimationManager
import com.miui.gallery.pinned.present.GalleryPinnedPagePresentInterface
import com.miui.gallery.pinned.utils.ChildCloseCardLicenseMenuInfo
import com.miui.gallery.pinned.utils.ChildCoverMenuInfo
import com.miui.gallery.pinned.utils.ChildDeleteMenuInfo
import com.miui.gallery.pinned.utils.ChildHideMenuInfo
import com.miui.gallery.pinned.utils.ChildIgnorePeopleGroupMenuInfo
import com.miui.gallery.pinned.utils.ChildIgnorePeopleSingleMenuInfo
import com.miui.gallery.pinned.utils.ChildIgnorePetSingleMenuInfo
import com.miui.gallery.pinned.utils.ChildMenuInterface
import com.miui.gallery.pinned.utils.ChildMergePeopleSingleMenuInfo
import com.miui.gallery.pinned.utils.ChildPinnedMenuInfo
import com.miui.gallery.pinned.utils.ChildTitleMenuInfo
import com.miui.gallery.pinned.utils.GalleryGridDynamicColumnUtil
import com.miui.gallery.pinned.utils.PinnedJumpUtils
import com.miui.gallery.pinned.utils.PinnedMenuUtils
import com.miui.gallery.pinned.view.mergePeopleTitle as doMergePeopleTitle
import com.miui.gallery.ui.CloseCardLicenseDialogFragment
import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.album.albumdetail.utils.AlbumDetailMenuHandler
import com.miui.gallery.ui.featured.data.pinned.toPinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.mask.Mask
import com.miui.gallery.ui.mask.MaskLayerBuilder
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.ItemClickSupport
import com.miui.itemdrag.RecyclerViewDragItemManager
import com.miui.itemdrag.pinned.PinnedOnSwapItemListener

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.core.view.ViewCompatOnScrollChangeListener
import miuix.springback.view.SpringBackLayout

/**
 * 置顶页面主View
 */
class GalleryPinnedGridPageView(val context: Context,
                                internal val galleryPinnedFragment: GalleryPinnedFragmentInterface) :
    PinnedOnSwapItemListener, GalleryGridPageViewInterface {

    /**
     * Root layout; the empty view is added to it and removed from it, and it also posts the popup
     * mask.
     */
    private var mRootView: ConstraintLayout? = null

    /**
     * Grid of pinned collections; stays null if init received a root without the
     * pinned_recycler_view child, and every use goes through a null-safe call.
     */
    private var mRecyclerView: GalleryRecyclerView? = null

    /**
     * 网格样式管理
     */
    private lateinit var mConfig: PinnedGridPageStyle

    /**
     * Created in initRecyclerView only when a presenter is already bound, so without one the drag
     * calls below do nothing.
     */
    private var mDragItemManager: RecyclerViewDragItemManager? = null

    /**
     * Set by bindPresent and cleared by unBindPresent; initRecyclerView reads it once to build the
     * drag manager.
     */
    private var mGalleryPinnedPagePresent: GalleryPinnedPagePresentInterface? = null

    /**
     * Internal so that helpers such as the rename listeners, which receive this view, can notify
     * item changes.
     */
    internal var mAdapter: GalleryPinnedAdapter? = null

    /**
     * A fresh empty view is inflated every time handlerEmpty sees an empty list; the previous one
     * is removed first.
     */
    private var mEmptyView: View? = null

    /**
     * 判断是否正在开放拖动
     */
    private var isOpenDragMode = false

    /**
     * 布局管理
     */
    private var gridLayoutManager: RecyclerView.LayoutManager? = null

    /**
     * 有时候拖动会导致排序值超过显示范围，因此需要另起排序
     * 完成动作就重置为false
     */
    private var isNeedReSortPinnedData = false

    /**
     * 临时保存修改了排序值的pinnedCollections实体
     * 在停止拖动后更新到数据库中
     */
    internal var swapTempPinnedDataList: MutableList<PinnedCollections> = mutableListOf()

    /**
     * 置顶操作使用的协程作用域
     */
    private val pinnedOperationScope = CoroutineScope(Dispatchers.IO)

    /**
     * Minimum screen width in pixels above which, in NC mode, span refreshes are posted after
     * layout instead of being driven by the size listener.
     */
    val navigatorMinWidth =
        ResourceUtils.getDimentionPixelsSize(R.dimen.gallery_navigator_content_min_width_in_regular)

    /**
     * Serialises the posted span refreshes of the two-argument doRefreshSpanCount; it is recreated
     * there if null, and its queue is cleared in onDestroy.
     */
    private var msgHandler: MessageHandler? = MessageHandler()
    /**
     * Job of the asynchronous long-press path; cancelled before each new long press and in
     * onDestroy, so at most one runs at a time.
     */
    private var launch: Job? = null

    /**
     * Only exists when the fragment is a GalleryPinnedFragment, so in any other host the delete
     * and hide menu actions do nothing.
     */
    private var albumMenuHelper: AlbumDetailMenuHandler? =
        if (galleryPinnedFragment is GalleryPinnedFragment) {
            AlbumDetailMenuHandler(galleryPinnedFragment as GalleryFragment)
        } else {
            null
        }

    /**
     * Popup mask now on screen; any older mask is dismissed before a new one is created, and the
     * first drag move dismisses it.
     */
    internal var mask: Mask? = null

    /**
     * Spring-back container around the grid; its scroll listener keeps layoutScroll current and
     * its size listener refreshes padding and spans.
     */
    private var pinnedSpringBackLayout: PinnedGallerySpringBackLayout? = null
    /**
     * True from the first scroll callback until the spring-back state returns to idle; while it is
     * true, popups and item clicks are ignored.
     */
    private var layoutScroll = false

    /**
     * Kept as a field so the detach listener can release it.
     */
    private var mAnimationManager: PinnedAnimationManager? = null

    /**
     * Gives a single item the whole row only on a phone in portrait outside the picker. For
     * example, with one pinned item and spanCount 3 the item spans 3 columns, while with two items
     * each spans 1. The full-row branch expects the layout manager to be a
     * PinnedGridLayoutManager.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(i: Int): Int {
            val isPick = context is PickerActivity
            val isLand = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            val spanSize: Int = if (BaseBuildUtil.isPad() || BaseBuildUtil.isFoldInternalScreen()
                || getPinnedList()?.size != 1 || isLand || isPick
            ) {
                1
            } else {
                (gridLayoutManager as? PinnedGridLayoutManager)!!.spanCount
            }
            return spanSize
        }
    }

    /**
     * Horizontal padding in pixels for a width in dp: outer padding minus half the inner padding.
     * For example, outer 16 and inner 8 give 12 dp before conversion. The halving is integer
     * division, so an inner value of 9 subtracts 4.
     */
    fun getRecyclerPadding(screenSize: Int): Int {
        return ConvertUtils.dp2px(
            (GalleryGridDynamicColumnUtil.getPinnedOutPadding(screenSize)
                    - GalleryGridDynamicColumnUtil.getPinnedPaddingInner(screenSize) / 2).toFloat()
        )
    }

    /**
     * Forwards the change to the style first, so getSpanCount and getItemDecorations use the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        mConfig.onConfigurationChanged(newConfig)
        // In NC mode on a wide screen the refresh is posted so that the RecyclerView width read
        // inside is the one after the new layout pass.
        if (FragmentJumpUtil.isNCMode(context as? FragmentActivity) && ScreenUtils.getCurScreenWidth() >= navigatorMinWidth) {
            mRecyclerView?.post {
                mRecyclerView?.let {
                    doRefreshSpanCount(it.width, it)
                }
            }
        }
    }

    /**
     * Removes decorations from index 0 until none are left, so refreshes never stack duplicates
     * before the new set is added.
     */
    private fun clearItemDecoration() {
        mRecyclerView?.let {
            while (it.itemDecorationCount > 0) {
                it.removeItemDecorationAt(0)
            }
            it.invalidateItemDecorations()
        }
    }

    /**
     * The id argument is ignored: dragging is allowed for every item unless the page was opened
     * from the picker.
     */
    fun canDrag(id: Int): Boolean {
        //pinned页面不是pick_pinned_album时，才能支持拖动排序
        return !context.isFromPick()
    }

    /**
     * 1.初始化View
     * 2.添加滚动与尺寸监听
     * 3.加载recyclerView网格
     */
    override fun init(rootView: View?) {
        // A root that is not a ConstraintLayout leaves mRootView null, and then no background or
        // empty view is applied.
        mRootView = rootView as? ConstraintLayout
        if (context.isFromPick()) {
            mRootView?.setBackgroundColor(
                context.resources.getColor(R.color.os2_pop_window_background))
        } else {
            mRootView?.setBackgroundColor(
                context.resources.getColor(R.color.pinned_gallery_bg_color_surface_low))
        }
        // mConfig must be assigned before initRecyclerView, because building the drag manager
        // reads animation settings from it and a lateinit read would throw.
        mRecyclerView = rootView?.findViewById(R.id.pinned_recycler_view)
        mConfig = PinnedGridPageStyle()
        initRecyclerView()
        // Scroll state of the spring-back layout feeds layoutScroll, which showPopupWindow and
        // onItemClick check before acting.
        pinnedSpringBackLayout =
            rootView?.findViewById(R.id.pinned_page_spring_back)
        pinnedSpringBackLayout?.addOnScrollChangeListener(object :
            ViewCompatOnScrollChangeListener {
            // The file's own comment gives 0 as the idle state, which is the only value that
            // clears layoutScroll.
            override fun onStateChanged(oldState: Int, newState: Int, fromUser: Boolean) {
                // 0: idle
                if (newState == 0) {
                    layoutScroll = false
                }
            }

            override fun onScrollChange(
                v: View,
                scrollX: Int,
                scrollY: Int,
                deltaX: Int,
                deltaY: Int
            ) {
                layoutScroll = true
            }
        })
        // Each size change re-applies the side padding after layout and re-attaches the span
        // lookup to whatever layout manager the RecyclerView holds at that moment.
        pinnedSpringBackLayout?.addSizeChangeListener(object :
            PinnedGallerySpringBackLayout.OnSizeChangeListener {
            override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
                mRecyclerView?.let {recyclerView ->
                    recyclerView.post {
                        // Runs in a post so recyclerView.width reflects the new size; the width in
                        // pixels is converted to dp before choosing the padding.
                        val padding = getRecyclerPadding(ConvertUtils.px2dp(recyclerView.width))
                        recyclerView.setPadding(
                            padding, recyclerView.paddingTop, padding,
                            recyclerView.paddingBottom
                        )
                    }

                    // Takes the RecyclerView's current layout manager, which is null before the
                    // first doRefreshSpanCount has created one.
                    gridLayoutManager = mRecyclerView?.let { mRecyclerView ->
                        (mRecyclerView.layoutManager)
                    }
                    (gridLayoutManager as? PinnedGridLayoutManager)?.setSpanSizeLookup(spanSizeLookup)
                    // In NC mode on a wide screen the span refresh is skipped here and left to the
                    // posted refreshes in onConfigurationChanged and refreshUI.
                    if (FragmentJumpUtil.isNCMode(context as? FragmentActivity) && ScreenUtils.getCurScreenWidth() >= navigatorMinWidth) {
                        return@let
                    }
                    // Uses w, the new width of the spring-back layout, not the RecyclerView width.
                    doRefreshSpanCount(w, recyclerView)
                }
            }
        })
    }

    /**
     * Immediate variant, used by changeUI: it creates the PinnedGridLayoutManager on first use,
     * otherwise only updates its span count, and then rebuilds the decorations for the width in
     * dp.
     */
    override fun doRefreshSpanCount(screenSize: Int) {
        mRecyclerView?.let { recyclerView ->
            val spanCount = getSpanCount(screenSize)
            // Lazy creation: the same layout manager is reused afterwards so scroll position and
            // attached state are kept, and only spanCount changes.
            if (gridLayoutManager == null) {
                gridLayoutManager = PinnedGridLayoutManager(context, spanCount)
                recyclerView.layoutManager = gridLayoutManager
                (gridLayoutManager as? PinnedGridLayoutManager)?.setSpanSizeLookup(spanSizeLookup)
            } else {
                (gridLayoutManager as? PinnedGridLayoutManager)?.spanCount = spanCount
            }
            // Old decorations have to be cleared first, because getItemDecorations returns a new
            // set for the width and adding it twice would double the spacing.
            clearItemDecoration()
            mConfig.getItemDecorations(ConvertUtils.px2dp(screenSize))?.forEach {
                recyclerView.addItemDecoration(it)
            }
        }
    }

    /**
     * Same work as the one-argument version, but queued on msgHandler, which is used by the posted
     * refresh paths and the size listener.
     */
    fun doRefreshSpanCount(screenSize: Int, recyclerView: GalleryRecyclerView) {
        // onDestroy does not null the handler in the code shown, but a null one is recreated here
        // so the refresh still gets queued.
        if (msgHandler == null) {
            msgHandler = MessageHandler()
        }
        msgHandler?.sendMessage {
            val spanCount = getSpanCount(screenSize)
            if (this@GalleryPinnedGridPageView.gridLayoutManager == null) {
                this@GalleryPinnedGridPageView.gridLayoutManager = PinnedGridLayoutManager(context, spanCount)
                recyclerView.layoutManager = this@GalleryPinnedGridPageView.gridLayoutManager
                (gridLayoutManager as? PinnedGridLayoutManager)?.setSpanSizeLookup(spanSizeLookup)
            } else {
                (this@GalleryPinnedGridPageView.gridLayoutManager as? PinnedGridLayoutManager)?.spanCount =
                    spanCount
            }
            clearItemDecoration()
            mConfig.getItemDecorations(ConvertUtils.px2dp(screenSize))?.forEach {
                recyclerView.addItemDecoration(it)
            }
        }
    }

    /**
     * Empty data clears the adapter and shows the empty view; otherwise the adapter gets the new
     * list and, in NC mode on a wide screen, a span refresh is posted after layout.
     */
    override fun refreshUI(pinnedCollections: MutableList<PinnedCollections>) {
        // handlerEmpty also switches the visibility of the empty view and the grid, so it runs
        // before the adapter is touched.
        if (handlerEmpty(pinnedCollections)) {
            mAdapter?.clear()
            DefaultLogger.i(TAG, "refreshUI but empty")
        } else {
            mAdapter?.refreshPinnedListData(pinnedCollections)
            // Needed because in this mode the size listener skips its span refresh, so a new data
            // set would otherwise keep the old span count.
            if (FragmentJumpUtil.isNCMode(context as? FragmentActivity) && ScreenUtils.getCurScreenWidth() >= navigatorMinWidth) {
                mRecyclerView?.post {
                    mRecyclerView?.let {
                        doRefreshSpanCount(it.width, it)
                    }
                }
            }
            DefaultLogger.i(TAG, "refreshUI data -> ${pinnedCollections}")
        }
    }

    /**
     * Applies one change to the adapter, then re-checks emptiness against the adapter's updated
     * list and refreshes spans for the current width.
     */
    override fun changeUI(pinnedCollections: PinnedCollections?, changeType: Int) {
        mAdapter?.changeUI(pinnedCollections, changeType)
        handlerEmpty(mAdapter?.getPinnedList())
        // The single-item full-row rule in spanSizeLookup depends on the item count, so spans and
        // decorations are rebuilt after every change.
        mRecyclerView?.let { doRefreshSpanCount(it.width) }
    }

    override fun getPinnedList(): MutableList<PinnedCollections>? {
        return mAdapter?.getPinnedList()
    }

    /**
     * Returns true and shows a newly inflated empty view when the list is null or empty; otherwise
     * hides the grid's empty state and returns false.
     */
    fun handlerEmpty(pinnedCollections: MutableList<PinnedCollections>?): Boolean {
        // Removing first means repeated empty calls never stack several empty views in the root.
        mRootView?.removeView(mEmptyView)
        if (pinnedCollections.isNullOrEmpty()) {
            mEmptyView =
                LayoutInflater.from(context)
                    .inflate(R.layout.gallery_pinned_empty_layout, null, false)
            mEmptyView?.let {
                mRootView?.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                it.visibility = View.VISIBLE
            }
            // The empty view was just made VISIBLE, so this always hides the RecyclerView.
            mRecyclerView?.visibility = if (mEmptyView?.visibility == View.GONE) View.VISIBLE else View.GONE
            return true
        } else {
            // Hidden before being removed; mEmptyView still holds the detached view until the next
            // empty call replaces it.
            mEmptyView?.visibility = View.GONE
            mRecyclerView?.visibility = View.VISIBLE
            mRootView?.removeView(mEmptyView)
            return false
        }
    }

    /**
     * Delegates to the style; the argument is a width, which callers pass in pixels.
     */
    fun getSpanCount(screenSize: Int?): Int {
        return mConfig.getSpanCount(screenSize, context)
    }

    /**
     * Has to be called before init, because initRecyclerView builds the drag manager only if a
     * presenter is bound at that moment.
     */
    override fun bindPresent(galleryPinnedPagePresent: GalleryPinnedPagePresentInterface?) {
        mGalleryPinnedPagePresent = galleryPinnedPagePresent
    }

    override fun unBindPresent() {
        mGalleryPinnedPagePresent = null
    }
    /**
     * 拖动的监听事件 start
     */

    override fun canDrag(holder: RecyclerView.ViewHolder?, x: Int, y: Int): Boolean {
        return canDrag(holder?.itemView?.id ?: 0)
    }

    /**
     * Called for each swap during a drag, before the adapter moves the item, so the src and dst
     * indices still refer to the old order. It assigns new sort values that put src at dst,
     * records every changed collection in swapTempPinnedDataList, and flags a full re-sort when a
     * value exceeds PINNED_MAX_SORT.
     */
    override fun moveData(src: Int, dst: Int, moveToNext: Boolean) {
        // Moving down, for example sorts 0,1,2,3 with src 0 and dst 2: src becomes 3, and the loop
        // raises index 3 to max(3+1, 2+1) = 4. The ascending order is then the items that had
        // sorts 1, 2, 0 and 3.
        if (src < dst) {
            val srcCollection = mAdapter?.getItem(src)
            val dstCollection = mAdapter?.getItem(dst)
            srcCollection?.let {
                // If dst has no item, its index stands in for its sort value.
                it.sort = (dstCollection?.sort ?: dst) + 1
                // Values above PINNED_MAX_SORT are kept for now; onSwapItemFinish calls
                // reSortAllPinned once the drag ends.
                if (it.sort > PINNED_MAX_SORT) {
                    //防止越界，用于重排序
                    isNeedReSortPinnedData = true
                }
                // Each collection is listed once, so a collection moved several times in one drag
                // is written to the database only once, with its latest sort.
                if (!swapTempPinnedDataList.contains(it)) {
                    swapTempPinnedDataList.add(it)
                } else {
                    val index: Int = swapTempPinnedDataList.indexOf(it)
                    swapTempPinnedDataList[index].sort = it.sort
                }
            }
            //拖动项目以后的所有项目
            val dataCount = mAdapter?.itemCount ?: 0
            // Every item after dst is pushed to at least one above its predecessor, so sort values
            // stay strictly increasing behind the moved item.
            if (dst < dataCount) {
                // The loop is empty when dst is the last index.
                for (index in dst + 1 until dataCount) {
                    val lastCollection = mAdapter?.getItem(index - 1)
                    val lastSortValue = lastCollection?.sort ?: -1
                    val currentCollection = mAdapter?.getItem(index)
                    currentCollection?.let {
                        // Uses the predecessor's value as already updated in this loop, so
                        // increases carry forward down the list.
                        it.sort = (max((it.sort + 1), (lastSortValue + 1)))
                        if (it.sort > PINNED_MAX_SORT) {
                            //防止越界，用于重排序
                            isNeedReSortPinnedData = true
                        }
                        if (!swapTempPinnedDataList.contains(it)) {
                            swapTempPinnedDataList.add(it)
                        } else {
                            val i: Int = swapTempPinnedDataList.indexOf(it)
                            swapTempPinnedDataList[i].sort = it.sort
                        }
                    }
                }
            }
        } else if (src > dst) {
            // Moving up, for example sorts 0,1,2,3 with src 3 and dst 1: src takes dst's sort 1,
            // then index 1 becomes max(0,1)+1 = 2 and index 2 becomes max(2,2)+1 = 3. The order is
            // then the items that had sorts 0, 3, 1 and 2.
            val srcCollection = mAdapter?.getItem(src)
            val dstCollection = mAdapter?.getItem(dst)
            srcCollection?.let {
                // src takes dst's current value; the loop below then shifts dst and everything up
                // to src one place later.
                it.sort = dstCollection?.sort ?: dst
                if (it.sort > PINNED_MAX_SORT) {
                    isNeedReSortPinnedData = true
                }
                if (!swapTempPinnedDataList.contains(it)) {
                    swapTempPinnedDataList.add(it)
                } else {
                    val index: Int = swapTempPinnedDataList.indexOf(it)
                    swapTempPinnedDataList[index].sort = it.sort
                }
            }
            // Only indices from dst up to src excluded are renumbered; items after src keep their
            // sort values.
            if (src < (mAdapter?.itemCount ?: 0)) {
                for (index in dst until src) {
                    val lastIndex = index - 1
                    // At index 0 there is no predecessor, so -1 makes the first value at least
                    // max(-1, sort)+1.
                    val lastSortValue = if (lastIndex >= 0) {
                        mAdapter?.getItem(lastIndex)?.sort ?: -1
                    } else {
                        -1
                    }
                    val currentCollection = mAdapter?.getItem(index)
                    currentCollection?.let {
                        // Each item ends above both its own old value and its predecessor's new
                        // value, which keeps the renumbered range increasing.
                        it.sort = (max(lastSortValue, it.sort) + 1)
                        if (it.sort > PINNED_MAX_SORT) {
                            isNeedReSortPinnedData = true
                        }
                        if (!swapTempPinnedDataList.contains(it)) {
                            swapTempPinnedDataList.add(it)
                        } else {
                            val i: Int = swapTempPinnedDataList.indexOf(it)
                            swapTempPinnedDataList[i].sort = it.sort
                        }
                    }
                }
            }
        }
        // The visible list is changed only after all sort values have been derived from the old
        // positions.
        mAdapter?.moveItem(src, dst, moveToNext)
    }

    override fun getTouchSlop(): Int {
        return ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Starts either the popup menu or, for item types 4, 16, 17 and 8, the three-argument
     * onBeforeDragItemStart overload on an IO coroutine.
     */
    override fun onBeforeDragItemStart(holder: RecyclerView.ViewHolder?) {
        // Drops the pending click kept for the RecyclerView, so a long press is not also handled
        // as a tap.
        ItemClickSupport.removeFromTemp(mRecyclerView)
        // Cancels a previous asynchronous long press that is still running before another can
        // start.
        launch?.let {
            it.cancel()
        }
        holder?.let {
            // The adapter item is read by layout position, which is the position the user pressed.
            val index = holder.layoutPosition
            val item = mAdapter?.getItem(index)
            when (item?.type) {
                // These types go through the overload, which receives the item, the holder and its
                // position; a null item falls to the else branch.
                4, 16, 17, 8 -> {
                    launch = CoroutineScope(Dispatchers.IO).launch {
                        onBeforeDragItemStart(item ?: return@launch, holder, index)
                    }
                }
                else -> {
                    // Every other type, including a missing item, shows the menu at once using the
                    // default menu set for its type.
                    showPopupWindow(holder, item, index, galleryPinnedFragment)
                }

            }
        }
    }

    /**
     * Shows a long-press menu for one collection. The visible items come from childMenuInfos when
     * given, otherwise from the defaults for the collection's type. A click on any item cancels
     * the current drag and then runs the matching action. Nothing is shown while the spring-back
     * layout is scrolling, or when the host is not a GalleryPinnedFragment.
     */
    fun showPopupWindow(
        holder: RecyclerView.ViewHolder,
        focusPinned: PinnedCollections?,
        layoutPosition: Int,
        galleryPinnedFragmentInterface: GalleryPinnedFragmentInterface,
        childMenuInfos: List<ChildMenuInterface?>? = null
    ) {
        // A long press that lands while the spring-back layout is moving would open a menu under a
        // scrolling item, so it is dropped.
        if (layoutScroll) {
            return
        }
        val builder = MaskLayerBuilder()
        builder.setMenuId(R.menu.gallery_pinned_menu)
            .setPrepareMenuBlock { popMenu ->
                if (popMenu == null) {
                    return@setPrepareMenuBlock
                }
                // An empty childMenuInfos list counts as absent and also falls back to the type
                // defaults.
                val menuInfos = if (childMenuInfos.isNullOrEmpty()) {
                    PinnedMenuUtils.getMenuInfos(focusPinned?.type)
                } else {
                    childMenuInfos
                }
                val removePinnedItem = popMenu.menu.findItem(R.id.remove_pinned_item)
                val titleItem = popMenu.menu.findItem(R.id.editor_pinned_title)
                val coverMenu = popMenu.menu.findItem(R.id.change_pinned_cover)
                val deleteAlbum = popMenu.menu.findItem(R.id.delete_album)
                val hideAlbum = popMenu.menu.findItem(R.id.hide_album)
                val ignoreGroupPeople = popMenu.menu.findItem(R.id.menu_ignore_group)
                val ignorePeople = popMenu.menu.findItem(R.id.menu_ignore_face)
                val ignorePet = popMenu.menu.findItem(R.id.menu_ignore_pet)
                val mergePeople = popMenu.menu.findItem(R.id.menu_merge_album_title)
                val closeLicense = popMenu.menu.findItem(R.id.card_license_operation_close)
                // Each entry shows or hides its matching menu item and optionally replaces its
                // title; menu items with no entry keep their state from the menu resource.
                menuInfos.forEach {
                    when (it) {
                        is ChildPinnedMenuInfo -> {
                            if (it.isSupport) {
                                removePinnedItem.setVisible(true)
                            } else {
                                removePinnedItem.setVisible(false)
                            }
                            // hansPinned chooses between the two titles of the pin item.
                            if (it.hansPinned) {
                                removePinnedItem.setTitle(ResourceUtils.getString(R.string.gallery_remove_common))
                            } else {
                                removePinnedItem.setTitle(ResourceUtils.getString(R.string.gallery_common))
                            }
                        }
                        is ChildTitleMenuInfo -> {
                            if (it.isSupport) {
                                titleItem.setVisible(true)
                            } else {
                                titleItem.setVisible(false)
                            }
                            it.content?.let {
                                titleItem.setTitle(it)
                            }
                        }
                        is ChildCoverMenuInfo -> {
                            if (it.isSupport) {
                                coverMenu.setVisible(true)
                            } else {
                                coverMenu.setVisible(false)
                            }
                            it.content?.let {
                                coverMenu.setTitle(it)
                            }
                        }
                        is ChildDeleteMenuInfo -> {
                            if (it.isSupport) {
                                deleteAlbum.setVisible(true)
                            } else {
                                deleteAlbum.setVisible(false)
                            }
                            it.content?.let {
                                deleteAlbum.setTitle(it)
                            }
                        }
                        is ChildHideMenuInfo -> {
                            if (it.isSupport) {
                                hideAlbum.setVisible(true)
                            } else {
                                hideAlbum.setVisible(false)
                            }
                            it.content?.let {
                                hideAlbum.setTitle(it)
                            }
                        }
                        is ChildIgnorePeopleGroupMenuInfo -> {
                            if (it.isSupport) {
                                ignoreGroupPeople.setVisible(true)
                            } else {
                                ignoreGroupPeople.setVisible(false)
                            }
                            it.content?.let {
                                ignoreGroupPeople.setTitle(it)
                            }
                        }
                        is ChildIgnorePeopleSingleMenuInfo -> {
                            if (it.isSupport) {
                                ignorePeople.setVisible(true)
                            } else {
                                ignorePeople.setVisible(false)
                            }
                            it.content?.let {
                                ignorePeople.setTitle(it)
                            }
                        }
                        is ChildIgnorePetSingleMenuInfo -> {
                            if (it.isSupport) {
                                ignorePet.setVisible(true)
                            } else {
                                ignorePet.setVisible(false)
                            }
                            it.content?.let {
                                ignorePet.setTitle(it)
                            }
                        }

                        is ChildMergePeopleSingleMenuInfo -> {
                            if (it.isSupport) {
                                mergePeople.setVisible(true)
                            } else {
                                mergePeople.setVisible(false)
                            }
                            it.content?.let {
                                mergePeople.setTitle(it)
                            }
                        }
                        is ChildCloseCardLicenseMenuInfo -> {
                            if (it.isSupport) {
                                closeLicense.setVisible(true)
                            } else {
                                closeLicense.setVisible(false)
                            }
                            it.content?.let {
                                closeLicense.setTitle(it)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            .setOnMenuItemListener(object : MaskLayerBuilder.OnMenuItemListener {
                // Runs the action for the selected item, then reports the long click for every
                // selection, including ids with no action.
                override fun onMenuClickItem(item: MenuItem) {
                    // The menu appears at the start of a long-press drag, so choosing an item ends
                    // that drag before the action runs.
                    mDragItemManager?.cancelDrag()
                    when (item?.itemId) {
                        R.id.remove_pinned_item -> {
                            // Removal runs on the IO scope, which onDestroy cancels, so a removal
                            // still pending when the page is destroyed does not run.
                            pinnedOperationScope.launch {
                                focusPinned?.let { deletePinnedFromMenu(it) }
                            }
                        }
                        R.id.editor_pinned_title -> {
                            // Renaming picks a dialog by collection type: 10 uses the story
                            // dialog, 12, 13 and 14 use the people dialog with different mode
                            // values and listeners, and every other type goes to the fragment's
                            // rename flow.
                            focusPinned?.let { collection ->
                                when (collection.type) {
                                    // The story dialog is shown only when the host is a
                                    // GalleryPinnedFragment and the collection has a local id.
                                    10 -> {
                                        collection.getLocalCollectionId()?.let { id ->
                                            if (galleryPinnedFragmentInterface is GalleryPinnedFragment) {
                                                StoryAlbumRenameDialog.newInstance(
                                                    collection.name,
                                                    id.toLong()
                                                ).showAllowingStateLoss(
                                                    (galleryPinnedFragmentInterface as GalleryPinnedFragment).childFragmentManager,
                                                    "StoryAlbumRenameDialog"
                                                )
                                            }
                                        }
                                    }
                                    12 -> {
                                        PeopleRenameDialogFragment.newInstance(
                                            collection.localCollectionId,
                                            collection.name,
                                            1,
                                            PinnedCollectionRenameListener(collection, this@GalleryPinnedGridPageView, layoutPosition)
                                        ).showAllowingStateLoss(
                                            (galleryPinnedFragmentInterface as? GalleryPinnedFragment)?.childFragmentManager,
                                            TAG
                                        )
                                    }
                                    13 -> {
                                        PeopleRenameDialogFragment.newInstance(
                                            collection.localCollectionId,
                                            collection.name,
                                            2,
                                            PinnedCollectionRenameListener3(collection, this@GalleryPinnedGridPageView, layoutPosition)
                                        ).showAllowingStateLoss(
                                            (galleryPinnedFragmentInterface as? GalleryPinnedFragment)?.childFragmentManager,
                                            TAG
                                        )
                                    }
                                    14 -> {
                                        PeopleRenameDialogFragment.newInstance(
                                            collection.localCollectionId,
                                            collection.name,
                                            5,
                                            PinnedCollectionRenameListener2(collection, this@GalleryPinnedGridPageView, layoutPosition)
                                        ).showAllowingStateLoss(
                                            (galleryPinnedFragmentInterface as? GalleryPinnedFragment)?.childFragmentManager,
                                            TAG
                                        )
                                    }
                                    else -> {
                                        // Other types need both a local id and a name here; the
                                        // callback updates only the in-memory name and redraws the
                                        // pressed position.
                                        galleryPinnedFragmentInterface.doJumpRenameDialogFragment(
                                            collection.getLocalCollectionId()!!,
                                            collection.getName()!!
                                        ) { albumId, newAlbumName, _ ->
                                            if (albumId > 0L) {
                                                // Only a positive album id is treated as a
                                                // successful rename.
                                                collection.name = newAlbumName
                                                mAdapter?.notifyItemChanged(layoutPosition)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Delegated to the fragment together with the position, so the cover can
                        // be changed and the item redrawn there.
                        R.id.change_pinned_cover -> {
                            changeCover(focusPinned, galleryPinnedFragmentInterface, layoutPosition)
                        }
                        // Needs a GalleryPinnedFragment host, a local id and a context; otherwise
                        // the click does nothing.
                        R.id.delete_album -> {
                            focusPinned?.let {
                                if (galleryPinnedFragmentInterface is GalleryPinnedFragment) {
                                    it.getLocalCollectionId()?.let { id ->
                                        galleryPinnedFragmentInterface.context?.let { context ->
                                            albumMenuHelper?.onDeleteOptionClick(
                                                context,
                                                id.toLong(),
                                                false
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // Goes through albumMenuHelper, which is null outside
                        // GalleryPinnedFragment, so hiding then does nothing.
                        R.id.hide_album -> {
                            focusPinned?.let {
                                it.getLocalCollectionId()?.let { id ->
                                    albumMenuHelper?.onHideAlbumOptionClick(id.toLong(), false)
                                }
                            }
                        }
                        R.id.menu_ignore_group -> {
                            ignorePeopleGroup(focusPinned)
                        }
                        R.id.menu_ignore_face -> {
                            ignorePeopleSingle(focusPinned)
                        }
                        R.id.menu_ignore_pet -> {
                            ignorePetSingle(focusPinned)
                        }
                        R.id.menu_merge_album_title -> {
                            mergePeopleTitle(focusPinned)
                        }
                        // Shown only when the host is a GalleryPinnedFragment, because it needs
                        // the fragment's activity.
                        R.id.card_license_operation_close -> {
                            if (galleryPinnedFragmentInterface is GalleryPinnedFragment) {
                                CloseCardLicenseDialogFragment.newInstance().show(galleryPinnedFragmentInterface.activity)
                            }
                        }
                        else -> {}
                    }
                    // Tracking needs a local collection id; the item title is reported as the name
                    // of the action taken.
                    focusPinned?.let { collection ->
                        collection.localCollectionId?.let { id ->
                            val stickyAlbumType = FeaturedTrackUtils.getStickyAlbumType(collection.type, id)
                            TrackReportUtil.trackCardLongClick(
                                "403.143.2.1.44537",
                                MultiItemType.STICKY.title,
                                stickyAlbumType,
                                collection.name,
                                item?.title.toString()
                            )
                        }
                    }
                }
            })

        // The previous mask is closed before a new one replaces it, so at most one menu is open at
        // a time.
        mask?.dismiss(false)
        val newMask = builder.createMask()
        mask = newMask
        // The mask is stored even when it cannot be shown, so the next long press or drag move
        // still dismisses it.
        if (newMask != null && galleryPinnedFragmentInterface is GalleryPinnedFragment) {
            (galleryPinnedFragmentInterface as? GalleryPinnedFragment)?.activity?.let { activity ->
                if (holder.itemView.parent is ViewGroup) {
                    // Posted so the pressed item has finished its current layout before the mask
                    // is anchored to it; a failure to show is logged and not rethrown.
                    mRootView?.post {
                        try {
                            newMask.show(activity, holder.itemView)
                        } catch (exception: java.lang.Exception) {
                            DefaultLogger.e(TAG, "mask show exception e = " + exception.message)
                        }
                    }
                } else {
                    // An item view that is not attached to a ViewGroup has nothing for the mask to
                    // anchor to.
                    DefaultLogger.d(TAG, "mask show failed itemView parent is not viewGroup")
                }
            }
        }
    }

    /**
     * Does nothing for a null collection; otherwise the fragment gets the collection and its
     * position.
     */
    fun changeCover(
        focusPinned: PinnedCollections?,
        galleryPinnedFragmentInterface: GalleryPinnedFragmentInterface,
        layoutPosition: Int
    ) {
        if (focusPinned != null) {
            galleryPinnedFragmentInterface.jumpEditorCover(focusPinned, layoutPosition)
        }
    }

    /**
     * Moving the dragged item closes the long-press menu and forgets the mask.
     */
    override fun onFirstMoveWhenDragItem() {
        mask?.dismissPopMenu()
        mask?.dismiss()
        mask = null
    }

    /**
     * Part of the swap listener callbacks; nothing is done at these points.
     */
    override fun actionUpOrCancel() {
    }

    override fun onSwapItem() {
    }

    /**
     * Updates the adapter's moved flag, then tells the parent spring-back layout whether it may
     * take touch events: false when a drag starts, true when it ends.
     */
    override fun changeDragStatus(start: Boolean, needRefresh: Boolean) {
        mAdapter?.setIsMoved(needRefresh)
        // Changing touch handling during a layout pass is deferred by reposting the whole call, so
        // it runs once the layout has finished.
        if (mRecyclerView?.isComputingLayout == true) {
            mRecyclerView?.post {
                changeDragStatus(start, needRefresh)
            }
        } else {
            if (start) {
                (mRecyclerView?.parent as? SpringBackLayout)?.internalRequestDisallowInterceptTouchEvent(
                    false
                )
            } else {
                (mRecyclerView?.parent as? SpringBackLayout)?.internalRequestDisallowInterceptTouchEvent(
                    true
                )
            }
        }
    }

    /**
     * Writes the sort values collected during the drag to the database, re-sorts everything if any
     * value passed PINNED_MAX_SORT, posts a pin-module update when anything changed, and then
     * calls clearSwapTempAndNotify on the main thread.
     */
    override fun onSwapItemFinish() {
        // The list is copied before the coroutine starts, so the database writes use the
        // collections as they were when the drag ended.
        val swapPins = swapTempPinnedDataList.toList()
        pinnedOperationScope.launch {
            for (pin in swapPins) {
                PinnedCollectionsDbUtils.update(pin)
            }
            // The flag is cleared only after the re-sort, so a value past the limit is re-sorted
            // once.
            if (isNeedReSortPinnedData) {
                PinnedCollectionsDbUtils.reSortAllPinned()
                isNeedReSortPinnedData = false
            }
            // A drag that changed nothing sends no update event.
            if (swapPins.isNotEmpty()) {
                GalleryForegroundEventHelper.postPinModuleUpdate()
            }
            withContext(Dispatchers.Main) {
                clearSwapTempAndNotify()
            }
        }

    }

    /**
     * isEnableDragMode currently always returns true, so this always opens drag mode with swapping
     * enabled and returns true.
     */
    override fun tryOpenDragMode(): Boolean {
        val ret = isEnableDragMode()
        openDragMode(ret)
        return ret
    }

    /**
     * Constant true; it is the only input tryOpenDragMode passes to openDragMode.
     */
    fun isEnableDragMode() =
        true

    /**
     * Releases the drag manager, cancels pending database writes and posted span refreshes, and
     * stops any running long-press job.
     */
    override fun onDestroy() {
        closeDragMode()
        // Once cancelled the scope accepts no more work, so the menu removal and swap writes are
        // meant for a page that has not been destroyed.
        pinnedOperationScope.cancel()
        msgHandler?.clearMsg()
        launch?.cancel()
    }
    /**
     * 拖动的监听事件 end
     */

    private var onItemClick: (View, PinnedCollections?) -> Boolean? = { _, _ -> false }

    /**
     * Marks drag mode open so closeDragMode releases the manager, sets whether swapping is allowed
     * and attaches the manager to the grid.
     */
    private fun openDragMode(isEnableDragMode: Boolean) {
        isOpenDragMode = true
        mDragItemManager?.setSwapEnableStatus(isEnableDragMode)
        mRecyclerView?.let { mDragItemManager?.attachToRecyclerView(it) }
    }

    /**
     * Releases only if drag mode was opened, so a second call or a call before opening does
     * nothing.
     */
    private fun closeDragMode() {
        if (isOpenDragMode) {
            isOpenDragMode = false
            mDragItemManager?.release()
        }
    }

    /**
     * Creates the adapter, the optional drag manager, the touch animation and the click handling.
     * It runs from init after mConfig is set.
     */
    private fun initRecyclerView() {
        val adapter = GalleryPinnedAdapter(context)
        // Stable ids let the RecyclerView match views to collections across moves and refreshes.
        adapter.setHasStableIds(true)
        // The adapter callback reads onItemClick at call time, so the handler assigned further
        // down replaces the default that returns false.
        adapter.onAdapterItemClick = { view: View, collection: PinnedCollections? ->
            onItemClick.invoke(
                view,
                collection
            ) == true
        }
        mAdapter = adapter
        mRecyclerView?.adapter = mAdapter
        // Without a bound presenter there is no drag callback, and mDragItemManager stays null for
        // the life of this view.
        mGalleryPinnedPagePresent?.let { pagePresent ->
            val config = onInitDragMode(RecyclerViewDragItemManager.Config.Builder(
                pagePresent.getDragItemTouchCallback()
            ))
            // Swap callbacks such as moveData and onSwapItemFinish come back to this class through
            // the listener set just below.
            mDragItemManager = config

            mDragItemManager?.setEnlargeItemEnable(true)
            mDragItemManager?.setSwapItemListener(this)
        }

        // Haptic feedback is turned off on the grid, and its touch events go to the animation
        // manager.
        mRecyclerView?.let { recyclerView ->
            recyclerView.setHapticFeedbackEnabled(false)

            val animationManager = PinnedAnimationManager(recyclerView, context, false)
             mAnimationManager = animationManager
            recyclerView.setOnTouchListener(animationManager)
            // The animation manager is released on the first detach, and the listener removes
            // itself, so later detaches do nothing.
            recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                }

                override fun onViewDetachedFromWindow(v: View) {
                    mAnimationManager?.release()
                    recyclerView.removeOnAttachStateChangeListener(this)
                }

            })

            // A tap opens the collection only when the grid is idle and the spring-back layout is
            // not moving; it returns true when handled so the click is consumed.
            onItemClick = { view, collection ->
                if (mRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE && !layoutScroll) {
                    collection?.let {
                        if (galleryPinnedFragment is GalleryPinnedFragment) {
                            PinnedJumpUtils.jump(
                                context,
                                it.toPinnedAlbumItemData(),
                                2,
                                view,
                                galleryPinnedFragment
                            )
                        } else {
                            PinnedJumpUtils.jump(
                                context,
                                it.toPinnedAlbumItemData(),
                                2,
                                view
                            )
                        }
                    }
                    // Reports even a null collection, with a null type string and name; the
                    // position is read from the view and is NO_POSITION when the view is not in
                    // the grid.
                    TrackReportUtil.trackStickyDetailClick(
                        collection?.getType().toString(),
                        collection?.getName(),
                        mRecyclerView?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
                    )
                    true
                } else false
            }
            // In the picker no item click listener is set here, so taps on the grid do not go
            // through this handler.
            if (!context.isFromPick()) {
                recyclerView.setOnItemClickListener { _, itemView, position, _, _, _ ->
                    val collection: PinnedCollections? = mAdapter?.getItem(position)
                    if (collection != null) {
                        return@setOnItemClickListener onItemClick.invoke(
                            itemView!!,
                            collection
                        ) == true
                    }
                    false
                }
            }
            // Marks tapped item views as not recyclable for ItemClickSupport on this RecyclerView.
            ItemClickSupport.from(recyclerView).setIsClickedItemRecyclable(false)
        }
    }

    /**
     * 配置拖动时效果
     */
    fun onInitDragMode(configBuilder: RecyclerViewDragItemManager.Config.Builder): RecyclerViewDragItemManager {
        // Builds the drag manager from the presenter's callback with timings, hover delay and
        // interpolators from mConfig; the callback for drag effects has no overrides.
        return RecyclerViewDragItemManager(
            configBuilder
                .setDragItemReturnToSourcePositionAnimDuration(mConfig.getDragItemReturnToSourcePositionAnimDuration())
                .setSwapItemNeedHowLongHover(mConfig.mSwapItemNeedHowLongHover)
                .setAnimInterpolator(4, mConfig.changeAnimInterpolator)
                .setAnimInterpolator(1, mConfig.moveAnimInterpolator)
                .setAnimInterpolator(3, mConfig.addAnimInterpolator)
                .setAnimInterpolator(2, mConfig.removeAnimInterpolator)
                .setLongPressTimeout(mConfig.enterDragPressTimeout)
                .setAnimDuration(1, mConfig.mDragItemSwapAnimDuration)
                .setAnimDuration(4, mConfig.mDragItemSwapAnimDuration)
                .setOnDragItemEffectCallback(object : RecyclerViewDragItemManager.OnDragItemEffectCallback() {
                }
                ).build()
        )
    }

    /**
     * Ignores one pet collection; it needs a GalleryPinnedFragment host and a local id, and
     * differs from ignorePeopleSingle only in the last argument.
     */
    fun ignorePetSingle(focusPinned: PinnedCollections?) {
        if (galleryPinnedFragment is GalleryPinnedFragment && focusPinned != null) {
            focusPinned.getLocalCollectionId()
                ?.let {
                    IgnoreOperation(
                        galleryPinnedFragment,
                        null,
                        null,
                        it,
                        focusPinned.getDisplayName(),
                        false,
                        true
                    ).operate()
                }
        }
    }

    /**
     * Same call as ignorePetSingle with the last argument set to false.
     */
    fun ignorePeopleSingle(focusPinned: PinnedCollections?) {
        if (galleryPinnedFragment is GalleryPinnedFragment && focusPinned != null) {
            focusPinned.getLocalCollectionId()
                ?.let {
                    IgnoreOperation(
                        galleryPinnedFragment,
                        null,
                        null,
                        it,
                        focusPinned.getDisplayName(),
                        false,
                        false
                    ).operate()
                }
        }
    }

    /**
     * Group version of the people ignore; it has the same host and id requirements.
     */
    fun ignorePeopleGroup(focusPinned: PinnedCollections?) {
        if (galleryPinnedFragment is GalleryPinnedFragment && focusPinned != null) {
            focusPinned.getLocalCollectionId()
                ?.let {
                    GroupIgnoreOperation(
                        galleryPinnedFragment,
                        null,
                        null,
                        it,
                        focusPinned.getDisplayName(),
                        false
                    ).operate()
                }
        }
    }

    /**
     * Runs in the fragment's lifecycle scope, so it stops with the fragment; with any other host
     * nothing happens.
     */
    fun mergePeopleTitle(focusPinned: PinnedCollections?) {
        if (galleryPinnedFragment is GalleryPinnedFragment) {
            galleryPinnedFragment.lifecycleScope.launch {
                // The import alias makes this call reach the top-level mergePeopleTitle; without
                // it the name would resolve to this member and call itself.
                doMergePeopleTitle(focusPinned)
            }
        }
    }

    companion object {
        private const val TAG = "GalleryPinnedGridPageView"
        /**
         * Upper bound for drag-assigned sort values; exceeding it makes onSwapItemFinish renumber
         * all pinned collections.
         */
        private const val PINNED_MAX_SORT = 100000
    }
}
