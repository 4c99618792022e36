/*
 * Shows one day's media from earlier years as a tiled grid, one group per year, with a dark mask
 * band and the year and month-day titles drawn over the first item of each visible group.
 * onViewInflated reads the page position, initView builds the adapter, the tile layout manager,
 * the choice-mode wrapper and the drawing decoration, and initData triggers refresh. refresh
 * flattens the view model's year map into one media list plus mGroupList, which holds one
 * GroupBean per adapter position; the tile strategies and the decoration read group data from it
 * through mGroupInfoGetter. setData fills mMediaList with media ids, and the photo page, preview
 * and selection strings use it. Clicking the first item of a group fades that group's mask through
 * the time-tag animator, and onResume fades it back in.
 */
package com.miui.gallery.ui.thatyear.fragment

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager
import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.IMedia
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.share.tapshare.TapSharePrepareUtil
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.thatyear.ThatYearTodayViewModel
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYeaDayItemAdapter
import com.miui.gallery.ui.thatyear.bean.ThatYearTodayVirtualView
import com.miui.gallery.ui.thatyear.callback.IGroupInfoGetter
import com.miui.gallery.ui.thatyear.tile.GalleryThatYearTodayFullStrategy
import com.miui.gallery.ui.thatyear.tile.GalleryThatYearTodayTileSizeStrategy
import com.miui.gallery.ui.thatyear.view.ThatTodayYearEmptyView
import com.miui.gallery.ui.thatyear.view.ThatTodayYearItemRecyclerView
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.gallery.widget.recyclerview.ItemClickSupport
import java.util.Calendar
import kotlinx.coroutines.launch
import miuix.core.util.EnvStateManager
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy
import miuix.os.DeviceHelper
import miuix.pickerwidget.date.DateUtils
import miuix.recyclerview.widget.TileItemAnimator

/**
 * 那年今日中用于显示每一天对应的图片列表
 */
class ThatYearTodayDayItemFragment : BaseFragment() {
    /**
     * Time in milliseconds when the photo page was last opened; the click listener ignores clicks
     * that come less than 500 ms after it.
     */
    private var mLastJumpTime: Long = 0

    /**
     * Set while the empty view's show animation is active, so repeated showEmptyAnim or
     * hideEmptyAnim calls do not call show or hide twice in a row.
     */
    private var mIsEmptyAnimShow = false

    /**
     * 当前分类集合大小
     */
    private var mGroupSize = 0

    /**
     * Shown with mTvEmptyDate when refresh finds no media, and given images from the view model's
     * emptyPathList.
     */
    private var mEmptyView: ThatTodayYearEmptyView? = null

    private var mTvEmptyDate: TextView? = null

    /**
     * Inflated in onInflateView; initView finds every child view through it.
     */
    private var mRootView: View? = null

    private var mViewModel: ThatYearTodayViewModel? = null

    private var mBottomNoMoreDataView: View? = null

    /**
     * Screen y of the no-more-data view, captured once on its first global layout. It stays 0
     * until that layout happens, so refreshBottomNoMoreView treats any positive content height as
     * filling the screen before then.
     */
    private var mBottomNoMoreDataViewTop = 0


    /**
     * Toggled together with mBottomNoMoreDataView in refreshBottomNoMoreView.
     */
    private var mBottomTransparent: View? = null

    /**
     * Holds the grid; refresh hides it when the day has no media and shows it otherwise.
     */
    private var mContentView: View? = null
    /**
     * 每个item对应的分组信息
     */
    private val mGroupList: MutableList<GroupBean> = mutableListOf()

    /**
     * Media ids as strings, with the children of each MediaGroup added one by one. Because of this
     * it can be longer than mGroupList, which has one entry per adapter item. It is joined into
     * the photo page selection argument and into getMediaIdSelectionStr, and isEmpty reads it.
     */
    private val mMediaList: MutableList<String> = mutableListOf()
    /**
     * Scratch list, refilled on every decoration draw with the adapter positions of the attached
     * children, in sorted order.
     */
    private val mIndexList: MutableList<Int> = mutableListOf()
    /**
     * Scratch list, refilled on every draw with the first visible adapter position of each group,
     * from top to bottom.
     */
    private val mBoundIndex: MutableList<Int> = mutableListOf()

    private var mRecyclerView: ThatTodayYearItemRecyclerView? = null
    private var mLayoutManager: TileLayoutManager? = null
    /**
     * Reused by refresh to format each group's year title; only YEAR is set, and the other fields
     * keep the values from when the fragment was created.
     */
    private val mCalendar = Calendar.getInstance()

    private var mAdapter: ThatTodayYeaDayItemAdapter? = null
    private var mEditableWrapper: EditableListViewWrapper? = null
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; delete, send and produce
     * finish it through this field.
     */
    private var mActionMode: ActionMode? = null
    /**
     * 选择模式下RecyclerView的底部留白
     */
    private var mPaddingBottom = 0

    /**
     * 当前Fragment对Item位置
     */
    private var mPosition: Int = -1

    /**
     * Built in getTileLayoutManager. It maps an adapter position to its group index, position in
     * group and group size from mGroupList, and returns -1 for any position outside the list.
     */
    private var mGroupInfoGetter: IGroupInfoGetter? = null
    /**
     * Assigned inside getTileLayoutManager, which initView calls before passing it to the adapter;
     * reading it earlier throws.
     */
    private lateinit var mParamsGetter: TileLayoutManager.TileLayoutParamsGetter
    // 最近点击的item，返回页面时恢复可见
    var itemView: View? = null

    /**
     * Inflates the page root without attaching it; the non-null assertion throws if no inflater is
     * given.
     */
    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater?.inflate(R.layout.fragment_that_year_today_day_item, container, false)
        return mRootView!!
    }

    /**
     * Runs initView before initData because refresh, which initData may call, uses the adapter,
     * the recycler view and the layout manager that initView creates.
     */
    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Falls back to 0 when the argument is missing. newInstance also sets the field directly,
        // but only the argument survives recreation of the fragment.
        mPosition = arguments?.getInt(KEY_POSITION) ?: 0
        val viewModel = getViewModel()
        DefaultLogger.w(TAG,
            "onViewInflated: position: $mPosition, monthDay: $" + viewModel?.getMonthDayByPosition(mPosition))

        initView(savedInstanceState)
        initData()
    }

    private fun initView(savedInstanceState: Bundle?) {
        mRecyclerView = mRootView?.findViewById(R.id.recycle_view)
        mEmptyView = mRootView?.findViewById(R.id.empty_view)
        mTvEmptyDate = mRootView?.findViewById(R.id.tv_empty_date)
        mContentView = mRootView?.findViewById(R.id.fl_content)
        mBottomNoMoreDataView = mRootView?.findViewById(R.id.ll_bottom_no_more_data)
        // The listener removes itself on the first layout pass, so the top of the bottom view is
        // measured only once for the life of this view.
        mBottomNoMoreDataView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                mBottomNoMoreDataView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val array = IntArray(2)
                mBottomNoMoreDataView?.getLocationOnScreen(array)
                // Index 1 of getLocationOnScreen is the y coordinate; it is compared with the
                // layout manager's total content height, which is in pixels.
                mBottomNoMoreDataViewTop = array[1]
                DefaultLogger.d(TAG, "mBottomNoMoreDataView y = ${array[1]} ")
            }
        })
        mBottomTransparent = mRootView?.findViewById(R.id.ll_bottom_transparent)
        // Bottom padding the recycler view gets while choice mode is active, so the last rows can
        // scroll clear of the action bar at the bottom.
        mPaddingBottom = resources.getDimensionPixelSize(R.dimen.safe_distance_bottom)

        mAdapter =
            ThatTodayYeaDayItemAdapter(context)
        // getTileLayoutManager also gives the adapter its tile size strategy and initializes
        // mParamsGetter, so it must run after the adapter exists and before setParamsGetter.
        mLayoutManager = this.getTileLayoutManager()
        mLayoutManager?.setColumnSpacing(MiuixUIUtils.dp2px(context, 1.5f))
        mLayoutManager?.setRowSpacing(MiuixUIUtils.dp2px(context, 1.5f))
        mAdapter?.setParamsGetter(mParamsGetter)
        mRecyclerView?.adapter = mAdapter
        mRecyclerView?.layoutManager = mLayoutManager
        // TileItemAnimator animates item changes made by submitList for this tile layout.
        mRecyclerView?.itemAnimator = TileItemAnimator()

        val startActionDelay =
            EditableListViewWrapper.START_ACTION_DELAY_TIME
        // Adds click and multi-choice handling to the recycler view; this fragment is the
        // wrapper's host and the page fragment is attached as its owner.
        val wrapper = EditableListViewWrapper(
            mRecyclerView!!,
            this@ThatYearTodayDayItemFragment
        )
        wrapper.apply {
            attachOwner(getPageFragment())
            setAdapter(mAdapter)
            enableChoiceMode(true)
            // Choice mode is entered only by long press; scroll selection and continuous picking
            // are off, while move checking stays on.
            enterChoiceModeWithLongClick(true)
            setScrollPickEnable(false)
            setMoveCheck(true)
            setEnableContinuousPick(false)
            setHandleTouchAnimItemType(StoryRecyclerViewItem::class.java.simpleName)

            setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                override fun onItemClick(
                    parent: RecyclerView,
                    view: View,
                    position: Int,
                    id: Long,
                    x: Float,
                    y: Float
                ): Boolean {
                    // The wrapper is stored in mEditableWrapper only after this block is set up,
                    // so the guard also covers clicks made before that assignment.
                    if (mActivity == null || mAdapter == null || mRecyclerView == null || mEditableWrapper == null) {
                        return false
                    }
                    // Debounce: with the last jump at t=1000 ms, a click at t=1300 ms returns
                    // false and opens nothing, while a click at t=1600 ms goes through.
                    if (System.currentTimeMillis() - mLastJumpTime < 500) {
                        return false
                    }
                    // Remembered so onResume can set this item's view back to VISIBLE when the
                    // page comes back from the photo page.
                    itemView = view
                    mLastJumpTime = System.currentTimeMillis()
                    // In choice mode the photo page gets the ids of the checked items, with a
                    // burst item adding every key from getBurstItemKeys.
                    var selectedIds: MutableList<Long> = ArrayList()
                    if (mEditableWrapper != null) {
                        selectedIds = getSelectedPhotoIds(mEditableWrapper!!).toMutableList()
                    }
                    // Without a view model the click still counts as handled, but nothing opens.
                    val viewModel = mViewModel ?: return true
                    // The photo page queries with the view model's uri, selection and sort order.
                    // Its single selection argument is every id in mMediaList joined by commas,
                    // and position and count are given in adapter positions.
                    PhotoPageIntent.Builder(
                        this@ThatYearTodayDayItemFragment,
                        InternalPhotoPageActivity::class.java
                    ).setAdapterView(mRecyclerView!!)
                        .setUri(viewModel.getUri())
                        .setSelection(viewModel.getSelection())
                        .setSelectionArgs(arrayOf(mMediaList.joinToString(",")))
                        .setOrderBy(viewModel.getOrderBy())
                        .setAlbumId(2147483640L) //相册id交大图使用
                        .setUnfoldBurst(false)
                        .setInitPosition(position)
                        .setCount(mAdapter?.itemCount ?: 0)
                        .setImageLoadParams(ImageLoadParams {
                            setKey(mAdapter!!.getItemId(position))
                            setFilePath(mAdapter!!.getBindImagePath(position))
                            setTargetSize(ThumbConfig.get().sMicroTargetSize)
                            setRegionRect(null)
                            setInitPosition(position) //initPosition用于找view
                            setMimeType(mAdapter!!.getMimeType(position))
                            setFileLength(mAdapter!!.getFileLength(position))
                            setCreateTime(mAdapter!!.getCreateTime(position))
                            setLocation(mAdapter!!.getLocation(position))
                            setImageWidth(mAdapter!!.getImageWidth(position))
                            setImageHeight(mAdapter!!.getImageHeight(position))
                            setFavorite(mAdapter!!.getFavorite(position))
                            setSpecialTypeFlags(mAdapter!!.getSpecialType(position))
                        })
                        .setIsInChoice(mEditableWrapper!!.isInChoiceMode)
                        .setCheckedItemIdsWhenMultipleChoice(selectedIds)
                        .build()
                        .gotoPhotoPage()
                    // The media type sent with the tracking event comes from the clicked item's
                    // mime type.
                    val mediaType = if (BaseFileMimeUtil.isVideoFromMimeType(mAdapter!!.getMimeType(position))) {
                        "video"
                    } else {
                        "photo"
                    }
                    // The position is reported one-based along with the total item count.
                    TrackReportUtil.trackThatYearDayDetailClick(position + 1, mAdapter!!.itemCount, mediaType)
                    // The mask fades only if the clicked item is the first in its group, since
                    // that is the item the mask is drawn over. For groups of sizes 3 and 2, that
                    // means positions 0 and 3. Any other click resets the tracked position to -1.
                    mTagTimeClickPosition = -1
                    if (position in 0 until  mGroupList.size) {
                        val item: GroupBean = mGroupList[position]
                        if (item.childIndexInGroup == 0) {
                            mTagTimeClickPosition = position
                            hideTimeTag()
                        }
                    }
                    return true
                }
            })

            setMultiChoiceModeListener(object : MultiChoiceModeListener {
                // Set to 0 when choice mode starts; the first checked-state change stores its
                // position and sends a focus accessibility event to that item's view.
                private var focuseposition = -1
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    focuseposition = 0
                    mActionMode = mode
                    mode?.menuInflater?.inflate(R.menu.face_page_action_menu, menu)
                    // All actions start disabled, because nothing is checked yet when choice mode
                    // opens.
                    enableOrDisableMenuItem(false, mode)

                    // 控制创意视频可见性
                    menu?.findItem(R.id.action_produce)?.isVisible =
                        GalleryPreferences.Assistant.isCreativityFunctionOn()
                    // 控制移出人脸可见性
                    menu?.findItem(R.id.action_remove_from_face_album)?.isVisible = false
                    // Turns off swiping in the parent page while choice mode is active, switches
                    // the adapter into choice mode and adds the bottom padding.
                    // onDestroyActionMode undoes all three.
                    val page = getPageFragment()
                    page?.setUserInputEnabled(false)
                    mAdapter?.enterChoiceMode()
                    mRecyclerView?.setPadding(0, 0, 0, mPaddingBottom)
                    return true
                }

                override fun onItemCheckedStateChanged(
                    mode: ActionMode?,
                    position: Int,
                    id: Long,
                    checked: Boolean
                ) {
                    super.onItemCheckedStateChanged(mode, position, id, checked)
                    var contentDescription: String
                    var startIndex: String
                    var endIndex: String
                    if (focuseposition == 0) {
                        focuseposition = position
                        val item = mRecyclerView?.findViewHolderForAdapterPosition (position)
                        item?.itemView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                    // Actions stay enabled only while at least one item is checked.
                    val count = mEditableWrapper?.checkedItemCount ?: 0
                    enableOrDisableMenuItem(count > 0, mode)
                    val itemView = mRecyclerView?.findViewHolderForAdapterPosition(position)?.itemView
                    // Rewrites the item's accessibility text. First it removes any ", checked" or
                    // ", unchecked" suffix that is already there, then it appends the current
                    // state, so toggling many times never stacks suffixes. For example, "Photo ,
                    // checked" becomes "Photo" and then "Photo , unchecked".
                    if (itemView is MicroThumbGridItem) {
                        startIndex = ResourceUtils.getString(R.string.cleaner_checked)
                        endIndex = ResourceUtils.getString(R.string.cleaner_unchecked)
                        contentDescription = itemView.contentDescription?.toString() ?: ""
                        contentDescription = contentDescription.replace("\\s*,\\s*$startIndex".toRegex(), "")
                        contentDescription =
                            contentDescription.replace(
                                "\\s*,\\s*$endIndex".toRegex(),
                                ""
                            ) + " , " + if (checked) ResourceUtils.getString(
                                R.string.cleaner_checked
                            ) else ResourceUtils.getString(R.string.cleaner_unchecked)
                        itemView.contentDescription = contentDescription
                    }
                }

                // Select-all or clear-all changes the checked count, so the menu's enabled state
                // is checked again here.
                override fun onAllItemsCheckedStateChanged(mode: ActionMode?, checked: Boolean) {
                    super.onAllItemsCheckedStateChanged(mode, checked)
                    val count = mEditableWrapper?.checkedItemCount ?: 0
                    enableOrDisableMenuItem(count > 0, mode)
                }

                override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
                    // Light haptic feedback plays for every action except android.R.id.button1 and
                    // android.R.id.button2.
                    if (menuItem.itemId != android.R.id.button1 && menuItem.itemId != android.R.id.button2) {
                        LinearMotorHelper.performHapticFeedback(
                            requireActivity(),
                            LinearMotorHelper.HAPTIC_TAP_LIGHT
                        )
                    }
                    when (menuItem.itemId) {
                        // Delete works on media ids, so a burst item adds all of its child keys
                        // through getSelectedPhotoIds.
                        R.id.action_delete -> {
                            mEditableWrapper?.let { editableWrapper ->
                                val selectedIds: List<Long> = getSelectedPhotoIds(editableWrapper)
                                val selectedIdArray: LongArray = selectedIds.toLongArray()
                                doDelete(selectedIdArray, selectedIds.size)
                            }
                            return true
                        }
                        R.id.action_send -> {
                            doSend()
                            return true
                        }
                        // Passes the checked items to the creation flow, which finishes the action
                        // mode through the callback given here.
                        R.id.action_produce -> {
                            activity?.let { activity ->
                                if (mEditableWrapper != null) {
                                    MediaAndAlbumOperations.doProduceCreation(
                                        activity,
                                        { mActionMode?.finish() },
                                        mEditableWrapper!!.getCheckedItems()
                                    )
                                }
                            }
                            return true
                        }
                        else -> return false
                    }
                }

                // Undoes everything onCreateActionMode did. Padding goes back to 0, which also
                // removes any bottom inset padding that onContentInsetChanged set earlier.
                override fun onDestroyActionMode(mode: ActionMode?) {
                    mActionMode = null
                    val page = getPageFragment()
                    page?.setUserInputEnabled(true)
                    mAdapter?.exitChoiceMode()
                    mRecyclerView?.setPadding(0, 0, 0, 0)
                }

                // Returning false means the menu is not changed in the prepare step;
                // enableOrDisableMenuItem changes it directly instead.
                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }
            })
        }
        mEditableWrapper = wrapper
        // Sizes used by the decoration: the mask band height, the title's top margin and smallest
        // top margin, the start margin, and the gap between the title and the subtitle.
        mMaskHeight = resources.getDimensionPixelSize(R.dimen.that_year_today_mask_height)
        mTitleMarginTop =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_height_title_margin_top)
        mSubTitleMarginTop =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_sub_title_margin_top)
        mTitleMinMarginTop =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_height_title_margin_start)
        mTitleMarginStart =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_height_title_margin_start)

        mMaskDrawable = resources.getDrawable(R.drawable.icon_that_year_today_mask_view)

        // White bold sans-serif text for the title and white regular text for the subtitle; the
        // decoration sets both alphas again on every draw.
        mTitlePaint.textSize =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_title_test_size)
                .toFloat()
        mTitlePaint.color = Color.WHITE
        val curTypeFace = Typeface.SANS_SERIF
        mTitlePaint.typeface = Typeface.create(curTypeFace, Typeface.BOLD)

        mSubTitlePaint.textSize =
            resources.getDimensionPixelSize(R.dimen.that_year_today_mask_sub_title_test_size)
                .toFloat()
        mSubTitlePaint.color = Color.WHITE
        mSubTitlePaint.typeface = Typeface.create(curTypeFace, Typeface.NORMAL)
        // Draws over the children after they are drawn. For each group visible on screen it draws
        // a black-tinted mask band at the top of the group's first visible item, then the title
        // and subtitle, and it keeps the recycler view's accessibility virtual views in step with
        // them.
        mRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDrawOver(
                c: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.onDrawOver(c, parent, state)
                if (mRecyclerView == null) {
                    return
                }
                val recyclerView = mRecyclerView!!
                if (recyclerView.adapter == null || mGroupInfoGetter == null || mMaskDrawable == null) {
                    return
                }
                // Children are not always attached in adapter order, so positions are collected
                // and sorted. A detached child gives -1, getGroup returns -1 for it, and because
                // prevGroup starts at -1 that entry never becomes a group boundary.
                mIndexList.clear()
                mBoundIndex.clear()
                val childCount = recyclerView.childCount
                //保存当前被recyclerView绑定的位置
                for (i in 0 until childCount) {
                    val child = recyclerView.getChildAt(i)
                    val nowIndex = recyclerView.getChildAdapterPosition(child)
                    mIndexList.add(nowIndex)
                }
                mIndexList.sort()
                // 获取分类的位置
                var prevGroup = -1
                // Example: sorted positions [4,5,6,7,8] in groups [0,0,1,1,1] give boundaries
                // [4,6]. The first boundary is the top visible item of the top group, even when
                // that group's real first item has scrolled away.
                for (it in mIndexList) {
                    val nowGroup: Int = mGroupInfoGetter!!.getGroup(it)
                    if (nowGroup != prevGroup) {
                        mBoundIndex.add(it)
                    }
                    prevGroup = nowGroup
                }
                // 取本组与下一组的首个item
                for (i in 0 until mBoundIndex.size) {
                    val index = mBoundIndex[i]
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(index)
                    // The first visible item of the next group is found, when it exists, so the
                    // top band can fade as that group pushes up into it.
                    val viewHolder2 = if (i + 1 < mBoundIndex.size) {
                        recyclerView.findViewHolderForAdapterPosition(mBoundIndex[i + 1])
                    } else {
                        null
                    }
                    if (viewHolder == null) {
                        continue
                    }
                    val itemViewNow = viewHolder.itemView
                    // Clamping at 0 keeps the top group's mask stuck to the top of the list while
                    // its items scroll up; an item top of -120 is drawn at 0.
                    val drawTop = itemViewNow.top.coerceAtLeast(0)
                    var alpha = 1f
                    // 顶部分组被下一组推上去时的渐隐效果
                    if (viewHolder2 != null && i == 0) {
                        val itemViewNext = viewHolder2.itemView
                        val itemHeight = mMaskHeight * 1f
                        val changeHeight = mMaskHeight * 0.3f
                        val nextTop = itemViewNext.top
                        // 超出边界的时候刚好取值到1f
                        alpha = ((nextTop - itemHeight) / changeHeight).coerceAtLeast(0f)
                            .coerceAtMost(1f)
                    }
                    // 点击标签时，mask区域的alpha渐变效果
                    if (index == mTagTimeClickPosition) {
                        alpha *= mTagTimeAlphaValue
                    }
                    // 画mask
                    mMaskDrawable!!.setBounds(0, drawTop, parent.width, drawTop + mMaskHeight)
                    mMaskDrawable!!.setTint(Color.argb(alpha, 0f, 0f, 0f))
                    mMaskDrawable!!.draw(c)
                    // The text alpha follows the mask; for example, mask alpha 0.5 gives paint
                    // alpha 127.
                    val alphaInt = (alpha * 255).toInt()
                    mTitlePaint.alpha = alphaInt
                    mSubTitlePaint.alpha = alphaInt
                    //画标题和标签
                    //标题的位置,需要放到最终角落
                    val offset = mTitleMinMarginTop + drawTop
                    val maxOffset = 1f
                    val offsetF = offset.toFloat() / mTitleMarginTop
                    val percent = maxOf(minOf(offsetF, maxOffset), 0f)
                    val dialVOffset = percent * (mTitleMarginTop - mTitleMinMarginTop)
                    // mGroupList is indexed by adapter position, so a boundary position past its
                    // end draws no text.
                    val bean = mGroupList.getOrNull(index)
                    if (bean != null) {
                        val fm = mTitlePaint.fontMetricsInt
                        val fm1 = mSubTitlePaint.fontMetricsInt
                        // fm.top is negative, so subtracting it puts the title baseline low enough
                        // for the glyph tops to sit at mTitleMarginTop below the band.
                        val bottomfm = mTitleMarginTop - fm.top
                        // The measured title height places the subtitle baseline below the title.
                        mTitlePaint.getTextBounds(bean.title, 0, bean.title.length, mTitleBounds)
                        val textWidth = mTitlePaint.measureText(bean.title).toInt()
                        val subTitleWidth = mSubTitlePaint.measureText(bean.subTitle).toInt()
                        // The top and bottom of the title and subtitle block, used as the vertical
                        // bounds of the accessibility virtual view.
                        val top =(mTitleMarginTop + drawTop - dialVOffset).toInt()
                        val totalHeight = top + (fm.bottom - fm.top) + mSubTitleMarginTop + fm1.bottom - fm1.top
                        // In right-to-left layouts each line is right-aligned to mTitleMarginStart
                        // from the right edge.
                        if (BaseMiscUtil.isRTLDirection()) {
                            val tx = parent.width - mTitleMarginStart - textWidth
                            val sx = parent.width - mTitleMarginStart - subTitleWidth
                            mRecyclerView?.run {
                                // Virtual views are keyed by title text. An existing entry only
                                // updates its visibility, shown when paint alpha is above 16 of
                                // 255, and its vertical bounds. A new entry gets the next id, a
                                // horizontal span wide enough for the wider line, and the title
                                // and subtitle joined as its text.
                                if (mVirtualViewMap.keys.contains(bean.title)) {
                                    mVirtualViewMap[bean.title]?.mShow = mTitlePaint.alpha > 16
                                    mVirtualViewMap[bean.title]?.mBounds?.top = top
                                    mVirtualViewMap[bean.title]?.mBounds?.bottom = totalHeight
                                } else {
                                    val left = minOf(tx, sx)
                                    val right = maxOf(textWidth, subTitleWidth) + left
                                    val rect = Rect(left, top, right, totalHeight)
                                    mVirtualViewMap[bean.title] = ThatYearTodayVirtualView(mVirtualViewId++, rect, bean.title + bean.subTitle, true)
                                }
                            }
                            // The subtitle baseline sits one title height plus mSubTitleMarginTop
                            // below the title baseline, and both are shifted up by the same
                            // amount.
                            c.drawText(bean.title, tx.toFloat() , drawTop + bottomfm - dialVOffset, mTitlePaint )
                            c.drawText(bean.subTitle, sx.toFloat(), drawTop + bottomfm + mTitleBounds.height() - dialVOffset + mSubTitleMarginTop, mSubTitlePaint)
                        } else {
                            // Left-to-right layout: both lines start at mTitleMarginStart, and the
                            // virtual view spans the wider of the two lines.
                            mRecyclerView?.run {
                                if (mVirtualViewMap.keys.contains(bean.title)) {
                                    mVirtualViewMap[bean.title]?.mShow = mTitlePaint.alpha > 16
                                    mVirtualViewMap[bean.title]?.mBounds?.top = top
                                    mVirtualViewMap[bean.title]?.mBounds?.bottom = totalHeight
                                } else {
                                    val right = mTitleMarginStart + maxOf(textWidth, subTitleWidth)
                                    val left = mTitleMarginStart
                                    val rect = Rect(left, top, right, totalHeight)
                                    mVirtualViewMap.put(bean.title, ThatYearTodayVirtualView(mVirtualViewId ++, rect, (bean.title + bean.subTitle), true))
                                }
                            }
                            c.drawText(bean.title, mTitleMarginStart.toFloat() , drawTop + bottomfm - dialVOffset, mTitlePaint )
                            c.drawText(bean.subTitle, mTitleMarginStart.toFloat(), drawTop + bottomfm + mTitleBounds.height() - dialVOffset + mSubTitleMarginTop, mSubTitlePaint)
                        }
                    }
                }

            }
        })
    }

    /**
     * Restores the item view that was remembered on click, then fades the clicked group's mask
     * back in.
     */
    override fun onResume() {
        super.onResume()
        itemView?.let {
            if (it.visibility != View.VISIBLE) {
                it.visibility = View.VISIBLE
            }
        }
        showTimeTag()
    }

    /**
     *  获取大图返回的时候自动定位到原图
     */
    fun checkAndAutoScrollToCarousePosition(list: List<IMedia>) {
        // Looks for the media whose path matches the view model's carousel path. Only the fragment
        // at page position 1000 does this.
        val viewModel = getViewModel()
        val path: String? = viewModel?.mCarousePath
        if (this@ThatYearTodayDayItemFragment.mPosition != 1000) return
        if (!path.isNullOrEmpty()) {
            // A MediaCacheItem matches on its file path, thumbnail or micro thumbnail; any other
            // IMedia matches on file path only. The list is the one passed to setData, so the
            // index found is also the adapter position.
            val cleanerToPosition = list.indexOfFirst { snapshot ->
                return@indexOfFirst if (snapshot is MediaCacheItem) {
                    val item = snapshot as MediaCacheItem
                    TextUtils.equals(item.filePath, path) ||
                            TextUtils.equals(item.thumbnail, path) ||
                            TextUtils.equals(item.microThumb, path)
                } else {
                    TextUtils.equals(snapshot.filePath, path)
                }
            }
            DefaultLogger.w(TAG, "auto scroll to. mCarousePath=$path, position=$cleanerToPosition")
            // The path is cleared after a match, so the jump happens only once for each path set
            // on the view model.
            if (cleanerToPosition != -1) {
                viewModel?.mCarousePath = ""
                mRecyclerView?.let {
                    val toPosition = cleanerToPosition
                    // The scroll waits 100 ms so the submitted list can lay out first; an
                    // exception during the scroll is caught and the scroll is skipped.
                    it.postDelayed(
                        {
                            try {
                                mLayoutManager?.scrollToPosition(toPosition)
                            } catch (e: Exception) {
                                return@postDelayed
                            }
                        },
                        100
                    )
                }
            }
        }
    }

    override fun getCompatInsertView(): View? {
        return null
    }

    /**
     * Outside full-screen gesture navigation, the bottom inset becomes the grid's bottom padding,
     * so the last row stays above the navigation bar.
     */
    override fun onContentInsetChanged(insets: Rect?) {
        super.onContentInsetChanged(insets)
        insets?.let {
            if (mActivity == null || mRecyclerView == null) return
            if (!BaseScreenUtil.isFullScreenGestureNav(mActivity)) {
                mRecyclerView?.setPadding(0, 0, 0, it.bottom)
            }
        }
    }

    /**
     * Rebuilds the grid from the view model's data for this page position. It does nothing if
     * there is no view model or if the position is still -1.
     */
    fun refresh() {
        DefaultLogger.d(
            TAG,
            "refresh: position=$mPosition, viewModel is null ${getViewModel() == null}, isLoading: ${getViewModel()?.isLoadingData.toString()}"
        )
        if (getViewModel() == null) {
            return
        }
        if (mPosition == -1) {
            return
        }
        // mGroupList is cleared and rebuilt here, before setData, so the group lookups match the
        // list that is about to be submitted.
        mGroupList.clear()
        val mediaList = mutableListOf<IMedia>()

        // Keys of the year map are year strings, and each one is parsed with toInt when it is
        // formatted, so a key that is not a number throws.
        val calendar = getViewModel()?.getCalendarByPosition(mPosition) // 日期
        val mediaMap = getViewModel()?.getYearMap(mPosition)

        val keys = mediaMap?.keys?.toList()
        mGroupSize = 0
        // One month-day text, empty when there is no calendar, is used both as every group's
        // subtitle and as the empty-state date.
        val monthAndDay = if (calendar == null) "" else DateUtils.formatDateTime(
            requireActivity(), calendar.timeInMillis,
            384
        ) // 取出日期和月份
        // 转换显示的集合中
        keys?.takeIf {
            it.isNotEmpty() && calendar != null
        }?.apply {
            sortedWith { s, s1 -> s?.compareTo(s1.toString()) ?: 0 }
            // The index goes up only for years that have items, so group indexes run from 0 to n-1
            // with no gaps, and mGroupSize ends at n.
            var globalMediaGroupIndex = 0
            forEach {
                mCalendar.apply { this.set(Calendar.YEAR, it.toInt()) }
                // Each group's title is its year formatted from mCalendar; its subtitle is the
                // shared month-day text.
                val subTitle = DateUtils.formatDateTime(
                    requireActivity(), mCalendar.timeInMillis,
                    512
                )
                val itemList = mediaMap?.get(it)
                if (!itemList.isNullOrEmpty()) {
                    mediaList.addAll(itemList)
                    // One GroupBean is added per item, in the same order as mediaList. For years
                    // holding 3 and 2 items, the groups read 0,0,0,1,1, the positions in group
                    // read 0,1,2,0,1 and the sizes read 3,3,3,2,2. A burst MediaGroup counts as a
                    // single item here.
                    itemList.forEachIndexed { itemIndex, _ ->
                        val globalItemIndex = itemIndex
                        val groupSize = itemList.size
                        val groupBean = GroupBean(
                            groupIndex = globalMediaGroupIndex,
                            groupSize = groupSize,
                            childIndexInGroup = globalItemIndex,
                            title = subTitle,
                            subTitle = monthAndDay
                        )
                        mGroupList.add(groupBean)
                    }
                    globalMediaGroupIndex++
                    mGroupSize++
                }
            }
        }
        setData(mediaList)
        mTvEmptyDate?.text = monthAndDay
        // Empty: shows the empty view and date and hides the grid. Otherwise it hides the empty
        // view, shows the grid and tries the carousel jump.
        if (mediaList.isEmpty()) {
            showEmpty()
            mContentView?.visibility = View.GONE
        } else {
            mEmptyView?.visibility = View.INVISIBLE
            mTvEmptyDate?.visibility = View.GONE
            mContentView?.visibility = View.VISIBLE
            checkAndAutoScrollToCarousePosition(mediaList)
        }
        DefaultLogger.w(TAG, "refresh finish data size=${mediaList.size}, groupSize=$mGroupSize")
    }

    /**
     * mMediaList is cleared at once and refilled inside the coroutine launched in the view model's
     * scope, so anything reading it, such as isEmpty or the selection strings, depends on that
     * coroutine having run.
     */
    private fun setData(list: List<IMedia>) {
        mMediaList.clear()
        getViewModel()?.let { vm ->
            vm.viewModelScope.launch {
                // The commit callback rebinds position 0 after the list is applied.
                mAdapter?.submitList(list, true, { mAdapter?.notifyItemChanged(0) })
                list.forEach { media ->
                    // 展开的burst子图也会进行大图浏览
                    if (media is MediaGroup) {
                        mMediaList.addAll(media.medias.map { it.id.toString() })
                    } else {
                        mMediaList.add(media.id.toString())
                    }
                }

                // After the list changes, the page's action bar, the bottom hint and the grid's
                // measurement are all updated. The grid is measured again at its current exact
                // size.
                getPageFragment()?.updateActionBar()
                refreshBottomNoMoreView()
                mRecyclerView?.let {
                    val widthSpec = View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY)
                    val heightSpec = View.MeasureSpec.makeMeasureSpec(it.height, View.MeasureSpec.EXACTLY)
                    it.measure(widthSpec, heightSpec)
                }
            }
        }
    }

    /**
     * Created on the first hideTimeTag, reused by showTimeTag and dropped in onDestroyView.
     */
    private var mTimeTagAnimator: ValueAnimator? = null
    /**
     * Runs from 0 to 1 and is multiplied into the mask alpha, for the clicked group only.
     */
    private var mTagTimeAlphaValue = 1f // 绘制mask的alpha值
    private var mTagTimeClickPosition: Int = -1 // 时光点击的Itempositon
    private var mMaskHeight = 0 // mask的高度
    private var mTitleMarginTop = 0 // title 与顶部的距离
    private var mTitleMinMarginTop = 0
    private var mTitleMarginStart = 0 // title 与左边或者右边的距离
    private var mSubTitleMarginTop = 0 // 副标题与标题的距离
    private var mMaskDrawable: Drawable? = null
    /**
     * Next id for a new accessibility virtual view; it only goes up.
     */
    private var mVirtualViewId: Int = 0

    private val mTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mSubTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Reused on every draw to hold the title's text bounds.
     */
    private val mTitleBounds = Rect()

    /**
     * 隐藏分组标签
     */
    fun hideTimeTag() {
        DefaultLogger.w(
            TAG,
            "hide time tag position=$mPosition, tagTimeAlpha=$mTagTimeAlphaValue, tagClickPosition=$mTagTimeClickPosition"
        )
        // The animator is created with a 50 ms duration, and each frame stores the value and
        // invalidates the grid, which makes the decoration draw again.
        if (mTimeTagAnimator == null) {
            val animator = ValueAnimator.ofFloat(1f, 0f)
            animator.duration = 50
            animator.addUpdateListener { it ->
                val value = it.animatedValue as Float
                mTagTimeAlphaValue = value
                mRecyclerView?.invalidate()
            }
            mTimeTagAnimator = animator
        }

        // Each call restarts the fade from 1 to 0, whatever the current value is.
        mTimeTagAnimator?.setFloatValues(1f, 0f)
        mTimeTagAnimator?.start()
    }

    /**
     * 显示分组标签
     */
    fun showTimeTag() {
        DefaultLogger.d(
            TAG,
            "show time tag, position=$mPosition, tagAlpha=$mTagTimeAlphaValue"
        )
        // Does nothing if hideTimeTag has never run, or if the mask is already fully shown.
        // Otherwise it animates from the current value, so an interrupted fade resumes smoothly:
        // 0.4 goes back up to 1 over 250 ms.
        mTimeTagAnimator?.let { iter ->
            if (mTagTimeAlphaValue < 1f) {
                iter.duration = 250
                iter.setFloatValues(mTagTimeAlphaValue, 1f)
                iter.start()
            }
        }
    }

    /**
     * Removing the update listeners stops the animator from touching the old view; clearing the
     * field makes the next view build a new animator.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mTimeTagAnimator?.let {
            it.removeAllUpdateListeners()
        }
        mTimeTagAnimator = null
    }



    /**
     * 更新没有更多时光数据提示布局的展示
     */
    fun refreshBottomNoMoreView() {
        // After 200 ms, compares the total content height with the saved screen top of the
        // no-more-data view. For example, content 1500 and top 1800 shows the hint and the
        // transparent view, while content 2000 hides both.
        mRecyclerView?.postDelayed({
            mRecyclerView?.let { rv ->
                mLayoutManager?.let { it ->
                    val isFullScreen = it.totalHeight > mBottomNoMoreDataViewTop
                    mBottomNoMoreDataView?.visibility =  if (!isFullScreen) View.VISIBLE else View.GONE
                    mBottomTransparent?.visibility = if (isFullScreen) View.GONE else View.VISIBLE
                    DefaultLogger.d(
                        TAG,
                        "update no more data fullscreen=$isFullScreen, totalHeight=${it.totalHeight}"
                    )
                }
            }
        }, 200)
    }

    /**
     * Reads mMediaList, which setData fills asynchronously.
     */
    fun isEmpty(): Boolean {
        return mMediaList.isNullOrEmpty()
    }

    private fun showEmpty() {
        mEmptyView?.visibility = View.VISIBLE
        mTvEmptyDate?.visibility = View.VISIBLE
    }

    /**
     * Runs only while the empty view is visible and its animation is not already running;
     * hideEmptyAnim mirrors this.
     */
    fun showEmptyAnim() {
        mEmptyView?.let {
            if (it.visibility == View.VISIBLE && !mIsEmptyAnimShow) {
                mEmptyView?.show()
                mIsEmptyAnimShow = true
            }
        }
    }

    fun hideEmptyAnim () {
        mEmptyView?.let {
            if (it.visibility == View.VISIBLE && mIsEmptyAnimShow) {
                mEmptyView?.hide()
                mIsEmptyAnimShow = false
            }
        }
    }

    /**
     * Null unless the direct parent is the page fragment.
     */
    fun getPageFragment(): ThatYearTodayPageFragment? {
        return if (this.parentFragment is ThatYearTodayPageFragment) this.parentFragment as ThatYearTodayPageFragment else null
    }

    private fun initData() {
        DefaultLogger.d(
            TAG,
            "initData: position: $mPosition, ${getViewModel()?.isLoadingData.toString()}"
        )
        // Data is loaded here only when the view model is not already loading. The empty image
        // list is observed for every state.
        if (getViewModel() != null) {
            if (getViewModel()?.isLoadingData != true) {
                refresh()
            }
            // getPageFragment() cannot be null here: getViewModel() returns non-null only when the
            // parent is a ThatYearTodayPageFragment. The list is observed on this fragment's view
            // lifecycle.
            getViewModel()?.emptyPathList?.observe(viewLifecycleOwner) { list ->
                if (mEmptyView != null) {
                    mEmptyView?.bindImage(list)
                }
            }
        }
    }

    /**
     * The view model is scoped to the parent page fragment, so every day fragment under that page
     * shares one instance. It is cached after the first lookup and is null when the parent is some
     * other type.
     */
    fun getViewModel(): ThatYearTodayViewModel? {
        if (mViewModel != null) {
            return mViewModel
        }
        if (this.parentFragment !is ThatYearTodayPageFragment) {
            return null
        }
        mViewModel = ViewModelProvider(this.parentFragment as ThatYearTodayPageFragment)[ThatYearTodayViewModel::class.java]
        return mViewModel
    }

    /**
     * Tap-share data is built from the items checked in the editable wrapper.
     */
    override fun getTapShareData(): TapShareData? {
        return TapSharePrepareUtil.getAlbumWrapperPrepareList(mEditableWrapper)
    }

    /**
     * After a configuration change, the bottom hint is checked again and every item is rebound,
     * because getColumnCount works out the column count again from the new width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshBottomNoMoreView()
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Builds the group lookups over mGroupList. The full-tile strategy goes to both the adapter
     * and the layout manager, and the tile-size strategy, given the current column count, supplies
     * each item's tile size through the params getter.
     */
    private fun getTileLayoutManager(): TileLayoutManager {
        mGroupInfoGetter = object : IGroupInfoGetter {
            override fun getGroup(position: Int): Int {
                return if (position >= 0 && position < mGroupList.size) {
                    mGroupList[position].groupIndex
                } else -1
            }

            override fun getPositionInGroup(positionInData: Int): Int {
                return if (positionInData >= 0 && positionInData < mGroupList.size) {
                    mGroupList[positionInData].childIndexInGroup
                } else -1
            }

            override fun getGroupSize(positionInData: Int): Int {
                return if (positionInData >= 0 && positionInData < mGroupList.size) {
                    mGroupList[positionInData].groupSize
                } else -1
            }
        }
        val tileSizeStrategy2 =
            GalleryThatYearTodayFullStrategy(mGroupInfoGetter!!)
        with(mAdapter) {
            this?.setTileSizeStrategy(tileSizeStrategy2)
        }
        val tileStrategy =
            GalleryThatYearTodayTileSizeStrategy(
                mGroupInfoGetter!!
            )
        mParamsGetter = object : TileLayoutManager.TileLayoutParamsGetter() {
            // Starts at 3 and keeps its last value whenever the grid or activity is not available.
            private var columnCount = 3
            override fun getItemCount(): Int {
                return mAdapter?.itemCount ?: 0
            }

            override fun getTileSize(position: Int): IntArray {
                return tileStrategy.getTileSize(position, columnCount)
            }

            override fun getColumnCount(): Int {
                if (mRecyclerView != null && isAdded && activity != null) {
                    // The column count comes from the width inside the padding, with a minimum
                    // cell width of 150 dp on tablets whose window mode is 0 and 130 dp otherwise.
                    // It never drops below 1.
                    val spaceWidth = mRecyclerView!!.measuredWidth - mRecyclerView!!.paddingStart - mRecyclerView!!.paddingEnd
                    columnCount = DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                        spaceWidth,
                        0f,
                        MiuixUIUtils.dp2px(
                            requireActivity(),
                            if (DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(requireActivity()).windowMode == 0)
                                150f
                            else 130f
                        ).toFloat(),
                        Int.MAX_VALUE.toFloat(),
                        0
                    ).columnCount
                    if (columnCount < 1) {
                        columnCount = 1
                    }
                }
                return columnCount
            }
        }
        return object : TileLayoutManager(tileSizeStrategy2, mParamsGetter) {}
    }

    /**
     * 根据是否有选中项启用或禁用菜单项
     */
    private fun enableOrDisableMenuItem(enabled: Boolean, mode: ActionMode?) {
        if (mode == null) {
            return
        }
        val menu = mode.menu ?: return

        menu.findItem(R.id.action_remove_from_face_album).isEnabled = enabled
        menu.findItem(R.id.action_delete).isEnabled = enabled
        menu.findItem(R.id.action_produce).isEnabled = enabled
        val sendItem = menu.findItem(R.id.action_send)
        if (BaseBuildUtil.isSupportShare()) {
            sendItem.isVisible = true
            sendItem.isEnabled = enabled
        } else {
            sendItem.isVisible = false
            sendItem.isEnabled = false
        }
    }


    /**
     * @param: medias 需要操作的数据,存储[MediaCacheItem.id]
     */
    fun doDelete(medias: LongArray, size: Int) {
        MediaAndAlbumOperations.delete(
            requireActivity(),
            "JourneyDetailViewModelDeleteMediaDialogFragment",
            false,
            { count, _ ->
                activity?.let {
                    ToastUtils.makeText(
                        context,
                        resources.getQuantityString(
                            R.plurals.delete_finish_format,
                            count,
                            count
                        )
                    )
                    if (count > 0) {
                        SoundUtils.playSoundForOperation(context, 0)
                    }
                    mActionMode?.finish()
                }
            },
            null,
            2147383646L,
            this.getString(R.string.today_of_year),
            28,
            size,
            *medias
        )
    }

    /**
     * Gathers the id and adapter position of every checked item, then shares through the system
     * share sheet or opens the preview selection page, and ends choice mode afterwards.
     */
    private fun doSend() {
        mEditableWrapper?.let { edit ->
            mAdapter?.let { adapter ->
                val checkedPositions: List<Int> = edit.checkedPositions
                val sendIds = LongArray(checkedPositions.size)
                val sendPosition = IntArray(checkedPositions.size)
                val curList = adapter.currentList
                // An empty adapter list returns before any shared list is built.
                if (curList.isNullOrEmpty()) return //避免异常，都提前return
                val selectedMedias = ArrayList<Int>(checkedPositions.size)
                var index = 0
                checkedPositions.forEach {
                    val item = curList[it]
                    sendIds[index] = item.id
                    sendPosition[index] = it
                    selectedMedias.add(index)
                    index++
                }
                // The first checked position supplies the load parameters and the preview's start
                // position.
                val position = sendPosition[0]
                val loadParams = ImageLoadParams.Builder()
                    .setKey_2(adapter.getItemId(position))
                    .setFilePath_2(adapter.getBindImagePath(position))
                    .setTargetSize_2(ThumbConfig.get().sMicroTargetSize)
                    .setInitPosition_2(position)
                    .setMimeType_2(adapter.getMimeType(position))
                    .setCreateTime_2(adapter.getCreateTime(position))
                    .setLocation_2(adapter.getLocation(position))
                    .setImageWidth_2(adapter.getImageWidth(position))
                    .setImageHeight_2(adapter.getImageHeight(position))
                    .build()

                val selection = getMediaIdSelectionStr()
                // System share path: one ShareItem is built per checked item, and a second list
                // covers a range of adapter positions around the first checked item, with both
                // ends included.
                if (BaseBuildUtil.isSupportSystemShare()) {
                    val recycleBinList: ArrayList<ShareItem> = ArrayList()
                    val poseList: ArrayList<ShareItem> = ArrayList()
                    val selectItemCount = adapter.itemCount
                    var selectTotalCount = 0
                    val itemList: List<Int> = checkedPositions
                    val startEndPos =
                        IntentUtil.calculateStartEndPositions(selectItemCount, itemList[0]) // 选中的上下边界值
                    var recStartPos = startEndPos[0]
                    val endPos = startEndPos[1]
                    val firstPos = startEndPos[2]
                    // 连拍按子图数量计数
                    itemList.forEach { i ->
                        selectTotalCount = if (adapter.isBurst(i)) {
                            selectTotalCount + adapter.getBurstCount(i)
                        } else {
                            selectTotalCount.inc()
                        }
                        recycleBinList.add(
                            ShareItem(
                                adapter.getBestQualityPath(i),
                                adapter.getOriginFilePath(i),
                                false,
                                adapter.getImageWidth(i),
                                adapter.getImageHeight(i),
                                adapter.getDuration(i),
                                adapter.getMimeType(i)
                            )
                        )
                    }
                    while (recStartPos <= endPos) {
                        poseList.add(
                            ShareItem(
                                adapter.getBestQualityPath(recStartPos),
                                adapter.getOriginFilePath(recStartPos),
                                false,
                                adapter.getImageWidth(recStartPos),
                                adapter.getImageHeight(recStartPos),
                                adapter.getDuration(recStartPos),
                                adapter.getMimeType(recStartPos)
                            )
                        )
                        recStartPos++
                    }
                    IntentUtil.startSystemShareActivity(
                        this@ThatYearTodayDayItemFragment,
                        recycleBinList,
                        poseList,
                        firstPos,
                        selectTotalCount
                    )
                } else {
                    // Preview path: the selection argument holds every id in mMediaList, not only
                    // the checked ones; the checked ids and positions are passed separately.
                    IntentUtil.gotoPreviewSelectPage(
                        this@ThatYearTodayDayItemFragment,
                        GalleryContract.Media.URI,
                        sendPosition[0],
                        adapter.itemCount,
                        "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                        arrayOf(selection),
                        String.format("INSTR %s", selection),
                        loadParams,
                        sendIds,
                        sendPosition
                    )
                }

                mActionMode?.finish()
            }
        }
    }

    /**
     * Joins every id in mMediaList with a comma after each one, so 1, 2 and 3 give "1,2,3,", and
     * an empty list gives "".
     */
    fun getMediaIdSelectionStr(): String {
        val stringBuilder = StringBuilder()
        mMediaList.map {
            stringBuilder.append(it).append(",")
        }
        return stringBuilder.toString()
    }

    /**
     * Maps each checked position to its burst item keys, so one checked burst adds all of its
     * keys; positions with no keys add nothing.
     */
    fun getSelectedPhotoIds(wrapper: EditableListViewWrapper): List<Long> {
        val selected: MutableList<Long> = ArrayList()
        val positionList = wrapper.getCheckedPositions()
        positionList.forEach {
            val keys = mAdapter?.getBurstItemKeys(it)
            if (keys != null) {
                selected.addAll(keys)
            }
        }
        return selected
    }

    /**
     * Group data for one adapter position: which group it is in, that group's size, its position
     * inside the group, and the title and subtitle drawn over the group.
     */
    data class GroupBean(
        val groupIndex: Int,
        val groupSize: Int,
        val childIndexInGroup: Int,
        val title: String,
        val subTitle: String
    )

    companion object {
        private const val KEY_POSITION = "key_position"
        private const val TAG = "ThatYearTodayDayItem"
        /**
         * The position is stored in the arguments, which onViewInflated reads back, and also set
         * directly on the field.
         */
        fun newInstance(position: Int): ThatYearTodayDayItemFragment {
            val bundle = Bundle()
            bundle.putInt(KEY_POSITION, position)
            val fragment = ThatYearTodayDayItemFragment()
            fragment.mPosition = position
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Every day page uses the same theme.
     */
    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_ThatYearToday
    }

}
