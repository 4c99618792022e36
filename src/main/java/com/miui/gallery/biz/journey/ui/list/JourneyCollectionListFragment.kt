/*
 * Shows the user's journey collections as a card grid that can be filtered by year, either as a
 * normal page or inside a picker. onInflateView builds the action bar and grid, observes the
 * shared view model's year-sorted map, and asks it to refresh. onDataLoaded then rebuilds or
 * relabels the year tabs. requestJourneyCard queries the cards for the chosen year on the IO
 * dispatcher and hands them to the adapter on the main thread. mYear, mYearTabViewList and
 * mLoadJob carry the selection between these steps, and the album and photo counts from each load
 * feed the view-tracking event.
 */
package com.miui.gallery.biz.journey.ui.list

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.HyperGridLayoutManager

import com.miui.gallery.R
import com.miui.gallery.agreement.AgreementsUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.AutoTracking
import com.miui.gallery.biz.journey.adapter.JourneyCardAdapter
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.ui.router.JourneyRouterUtil
import com.miui.gallery.card.ui.cardlist.CardCoverSizeUtil
import com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment
import com.miui.gallery.gallerywidget.common.WidgetAlbumType
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.picker.helper.PickerCommonHelper
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.mask.Mask
import com.miui.gallery.ui.mask.MaskLayerBuilder
import com.miui.gallery.util.AccessibilityUtils
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.TranslateNavigatorStateManager
import com.miui.gallery.util.ViewSetTagUtils
import com.miui.gallery.util.logger.DefaultLogger

import java.util.SortedMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miui.gallery.support.actionbar.ActionBarCompat

import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.AppCompatActivity
import miuix.appcompat.internal.app.widget.ActionBarImpl
import miuix.miuixbasewidget.widget.FilterSortView2
import miuix.navigator.app.NavigatorActivity
import miuix.nestedheader.widget.NestedHeaderLayout
import miuix.recyclerview.widget.RecyclerView
import miuix.springback.view.SpringBackLayout

/**
 * The same class serves both normal and picker launches; every branch between them is decided
 * through isFromPick and mPickerViewModel.
 */
class JourneyCollectionListFragment: OtherNavigatorBaseFragment() {
    /**
     * Holds the pending listener from the last configuration change, so a second change removes
     * the earlier listener before it adds a new one.
     */
    private var mRcvLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Created on demand in initHybridLayoutManagerSpacing, with 0 in the normal path and 4 in the
     * picker path, and cleared on every inflation. The global-layout listener dereferences it with
     * !!, so it must already exist when that listener fires.
     */
    private var mLayoutManager: HyperGridLayoutManager? = null
    /**
     * These lookups read mRootView. They must not be touched before onInflateView assigns it.
     */
    private val mNestedHeaderLayout: NestedHeaderLayout get() = mRootView.findViewById<NestedHeaderLayout>(R.id.nested_header_layout_journey)!!
    /**
     * Like the header getter, each of these getters searches the view tree on every read instead
     * of caching the result, and throws if the layout lacks the id.
     */
    private val mEmptyContainer: LinearLayout get() = mRootView.findViewById<LinearLayout>(R.id.ll_journey_empty_container)!!
    private val mJourneyCardListContainer: LinearLayout get() = mRootView.findViewById<LinearLayout>(R.id.ll_journey_card_list_container)!!
    private val mFsvJourneyTime: JourneyYearFilterView get() = mRootView.findViewById<JourneyYearFilterView>(R.id.fsv_journey_card_time)!!
    private val mSpringBackLayout: SpringBackLayout get() = mRootView.findViewById<SpringBackLayout>(R.id.spring_back_layout_journey_card)!!
    private val mRvJourneyCardList: RecyclerView get() = mRootView.findViewById<RecyclerView>(R.id.rv_journey_card)!!

    /**
     * Scoped to the activity, so the year map and the last selected year survive view recreation
     * and are shared with other fragments of the same activity.
     */
    private val mViewModel: JourneyCollectionListViewModel by activityViewModels()
    /**
     * Null unless the activity was opened for picking; in that case it is built from the activity
     * and its intent extras. Being lazy, its value is fixed on the first read.
     */
    private val mPickerViewModel: PickViewModel? by lazy {
        if (!isFromPick()) null
        else ViewModelProvider(
            mActivity as FragmentActivity, PickViewModelFactory(mActivity as FragmentActivity, mActivity.intent.extras, mActivity as FragmentActivity)
        ).get(PickViewModel::class.java)
    }
    /**
     * Lazily created on first use in initContentView and kept across view recreation, so the same
     * adapter is reattached to each new list.
     */
    private val mJourneyListAdapter: JourneyCardAdapter by lazy { JourneyCardAdapter(mActivity) }
    /**
     * Index 0 is always the all-years tab with tag 0; index i from 1 holds the year of map key i-1
     * in the map's order. onDataLoaded compares tags against map keys by this offset.
     */
    private val mYearTabViewList = ArrayList<FilterSortView2.TabView>()

    private lateinit var mRootView: View

    /**
     * Replaced in initNavigatorStateManager and unregistered in onDestroyView.
     */
    private var navigatorStateManager: TranslateNavigatorStateManager? = null
    /**
     * Selected year, where 0 means all years; only requestJourneyCard assigns it.
     */
    private var mYear = 0
    /**
     * The running card query; it is cancelled before each new query is launched.
     */
    private var mLoadJob: Job? = null

    /**
     * True until the first onResume, so up-button accessibility focus is requested automatically
     * only once on resume.
     */
    private var mIsFirst = true
    /**
     * The long-press menu currently on screen; it is dismissed before a new one is shown and
     * whenever cards are reloaded.
     */
    private var mask: Mask? = null

    /**
     * Album count and summed photo count from the last load, reported by traceView.
     */
    private var mAlbumNum = 0
    private var mPhotoNum = 0
    /**
     * Set in onStop so that the next onResume reports the view event again with the current
     * counts.
     */
    private var isReportTrace = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Four themes, chosen by whether the host is a NavigatorActivity and whether it is
        // picking. For example, a NavigatorActivity opened for picking gets
        // SecondaryContent_Picker.
        val themeId = when {
            mActivity is NavigatorActivity && mActivity.isFromPick() -> com.miui.gallery.R.style.GalleryTheme_JourneyCollectionListTheme_SecondaryContent_Picker
            mActivity is NavigatorActivity -> com.miui.gallery.R.style.GalleryTheme_JourneyCollectionListTheme_SecondaryContent
            mActivity.isFromPick() -> com.miui.gallery.R.style.GalleryTheme_JourneyCollectionListTheme_Picker
            else -> com.miui.gallery.R.style.GalleryTheme_JourneyCollectionListTheme
        }
        setThemeRes(themeId)
        // A floating or modal picker needs translucent window behavior. The same check repeats in
        // onResume and onConfigurationChanged so the behavior is applied again at each of those
        // points.
        if (mPickerViewModel?.isFloatingView() == true || mPickerViewModel?.isModalShow == true) {
            if (mActivity != null) {
                ViewSetTagUtils.applyTranslucentBehavior(activity, true)
            }
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with attachToRoot false; the view is returned to the caller rather than added
        // to container here.
        mRootView = inflater.inflate(R.layout.fragment_journey_album, container, false)
        // A recreated view gets its own layout manager and year tabs; the old ones stay with the
        // old view.
        mLayoutManager = null
        mYearTabViewList.clear()
        if (mActivity.isFromPick()) {
            //选择器内不需要渐变模糊效果
            mNestedHeaderLayout.enableBlur = false
        }
        // Order matters: the action bar and content setup read views through getters that need
        // mRootView, and the observer is registered before refreshData so the refreshed map
        // reaches onDataLoaded.
        initActionBar()
        initContentView()
        initLiveDataObserver()
        requestData(mPickerViewModel)
        initNavigatorStateManager(mNestedHeaderLayout)
        return mRootView
    }


    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Forwards the header's blur state to the action bar background so the two stay visually
        // in step while scrolling.
        mNestedHeaderLayout.setNestedHeaderChangedListener(object :
            NestedHeaderLayout.NestedHeaderChangedListener {
            override fun onOverViewBlurStateChanged(isBlur: Boolean) {
                (this@JourneyCollectionListFragment.actionBar as? ActionBarImpl)
                    ?.updateBackgroundViewBlurState(isBlur)
            }
        })
        // In a picker the parent fragment coordinates scrolling with the header; otherwise this
        // fragment does. onDestroyView undoes the registration using the same branch.
        if (mActivity.isFromPick()) {
            (parentFragment as? miuix.appcompat.app.Fragment)?.registerCoordinateScrollView(
                mNestedHeaderLayout
            )
        } else {
            setCoordinateScrollView(mNestedHeaderLayout)
        }
    }

    override fun onContentInsetChanged(insets: Rect?) {
        super.onContentInsetChanged(insets)
        // With full-screen gesture navigation the bottom inset becomes list padding so the last
        // cards can scroll clear of the gesture area. Otherwise the left and right insets pad the
        // year filter. Null insets change nothing.
        if (mActivity != null && BaseScreenUtil.isFullScreenGestureNav(
                mActivity
            )
        ) {
            insets?.let {
                mRvJourneyCardList.setPadding(
                    mRvJourneyCardList.paddingLeft,
                    mRvJourneyCardList.paddingTop,
                    mRvJourneyCardList.paddingRight,
                    it.bottom
                )
            }
        } else {
            insets?.let {
                mFsvJourneyTime.setPadding(
                    it.left,
                    mFsvJourneyTime.paddingTop,
                    it.right,
                    mFsvJourneyTime.paddingBottom
                )
            }
        }
    }

    override fun getCompatInsertView(): View? {
        return mRvJourneyCardList
    }

    override fun getChildFragment(): miuix.appcompat.app.Fragment {
        return this
    }

    /**
     * Re-reports the view after a stop, moves accessibility focus on the first resume only, and
     * reapplies translucent picker behavior.
     */
    override fun onResume() {
        super.onResume()
        if (isReportTrace) {
            isReportTrace = false
            traceView()
        }
        if (mIsFirst) {
            mIsFirst = false
            setUpViewAccessibilty()
        }
        if (mPickerViewModel?.isFloatingView() == true || mPickerViewModel?.isModalShow == true) {
            if (mActivity != null) {
                ViewSetTagUtils.applyTranslucentBehavior(activity, true)
            }
        }
    }

    /**
     * Menu views added to the action bar can arrive after resume, so focus is requested on the up
     * button again at that point.
     */
    override fun onOptionsMenuViewAdded(menu: Menu?, menuView: Menu) {
        super.onOptionsMenuViewAdded(menu, menuView)
        setUpViewAccessibilty()
    }

    /**
     * Posts a focused event to the action bar's up view so it is sent after the current frame. It
     * is skipped when the view is missing, already focused or not shown.
     */
    private fun setUpViewAccessibilty() {
        val actionBar = actionBar?.getActionBarView()
        actionBar?.findViewById<View>(R.id.up)?.apply {
            if (!isAccessibilityFocused && isShown) {
                post {
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
    }

    /**
     * Sends the current tab name and the counts from the most recent load.
     */
    private fun traceView() {
        val params = hashMapOf<String, Any>(
            "tip" to "403.133.0.1.37869",
            "tab" to getTabName(),
            "album_num" to mAlbumNum,
            "photo_num" to mPhotoNum
        )
        TrackController.trackView(params)
    }

    /**
     * Year 0 maps to the localized all-years label; any other value maps to its digits, for
     * example 2023 becomes "2023".
     */
    private fun getTabName(): String {
        return if (mYear == 0) getString(R.string.journey_time_all) else mYear.toString()
    }

    override fun onStop() {
        super.onStop()
        isReportTrace = true
    }

    /**
     * A rotation or resize re-sizes the grid after the next layout pass, and the filter's scroll
     * position is restored in a post so the tabs are measured first.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        addOnGlobalLayoutListener()
        navigatorStateManager?.onConfigurationChanged(newConfig)
        mRootView.post {
            mFsvJourneyTime.scrollTo(getFilterViewScrollX(), 0)
        }
        if (mPickerViewModel?.isFloatingView() == true || mPickerViewModel?.isModalShow == true) {
            if (mActivity != null) {
                ViewSetTagUtils.applyTranslucentBehavior(activity, true)
            }
        }
    }

    /**
     * Finds the tab whose text equals mYear and returns its width times its index, which assumes
     * equal tab widths. With tabs [all, 2021, 2022], mYear 2022 and a width of 120px, the result
     * is 240. When no tab text matches, the result is 0.
     */
    private fun getFilterViewScrollX(): Int {
        var index = 0
        for (iTabView in mYearTabViewList) {
            if (mYear.toString() == iTabView.textView.text) {
                return iTabView.width * index
            }
            index++
        }
        return 0
    }


    /**
     * Pickers hide the action bar and skip the rest of the setup, including the expand-state calls
     * at the end.
     */
    private fun initActionBar() {
        if (isFromPick()) {
            actionBar?.hide(true)
            return
        }

        // With TalkBack on outside a NavigatorActivity, the action bar is set to be read before
        // the header and the header after it.
        if (activity !is NavigatorActivity && AccessibilityUtils.isTalkBackEnabled(
                activity
            )
        ) {
            val mActionBar = actionBar?.getActionBarView()
            mActionBar?.let {
                mNestedHeaderLayout.importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_YES
                it.accessibilityTraversalBefore = mNestedHeaderLayout.id
                mNestedHeaderLayout.accessibilityTraversalAfter = it.id
            }
        }

        val mActionBar = actionBar
        mActionBar?.let { actionBar ->
            actionBar.title = getString(R.string.journey)
            // The map icon is always created as the end view with a throttled click, but it is
            // hidden on global builds.
            ImageView(mActivity).apply {
                setBackgroundResource(R.drawable.icon_journey_map)
                contentDescription = getString(R.string.map_gallery)
                throttleClick { checkToLaunchMapAlbumActivity() }
                actionBar.endView = this
            }.let {
                actionBar.endView.visibility =
                    if (BuildUtil.isGlobal()) View.GONE else View.VISIBLE
            }
            actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.journey_story_list_bg_color)))
        }
        // The fixed expand state and disabled resizing apply even when actionBar is null.
        ActionBarCompat.setExpandState(this, 0)
        ActionBarCompat.setResizable(this, false)
    }

    /**
     * Exactly one of the empty page and the card list is visible at a time.
     */
    private fun toggleShowEmptyPage(isShow: Boolean) {
        mEmptyContainer.visibility = if (isShow) View.VISIBLE else View.GONE
        mJourneyCardListContainer.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    private fun initContentView() {
        initHybridLayoutManagerSpacing()
        mRvJourneyCardList.adapter = mJourneyListAdapter
        mJourneyListAdapter.setJourneyItemClickListener(object :
            JourneyCardAdapter.JourneyItemClickListener {
            override fun onJourneyItemClick(
                itemView: View,
                journeyViewBean: JourneyCollectionViewBean,
            ) {
                // Single-pick album mode needs albumGroupType true and pick mode 0. If the pick
                // succeeds and the parent is the wrapper picker, the picker finishes with
                // RESULT_OK. Any other outcome falls through to opening the detail page.
                if (mPickerViewModel?.albumGroupType == true
                    && mPickerViewModel?.mPickMode == 0) {
                    val pickItem = BasePickItem(journeyViewBean.localCollectionId,
                        WidgetAlbumType.JOURNEY, journeyViewBean.coverMediaId, journeyViewBean.coverMediaFilePath)
                    if (mPickerViewModel?.pick(pickItem) == true) {
                        val pickerFragment = parentFragment
                        if (pickerFragment is BaseWrapperPickerFragment) {
                            pickerFragment.onDone(Activity.RESULT_OK)
                            return
                        }
                    }
                }
                JourneyRouterUtil.launchJourneyCollectionDetailPage(mActivity, journeyViewBean.localCollectionId, itemView)
            }

            override fun onJourneyItemLongClick(
                itemView: View,
                journeyViewBean: JourneyCollectionViewBean,
            ) {
                // Picker launches never show the long-press menu.
                if (mActivity.isFromPick()) {
                    //选择器内不弹窗
                    return
                }
                // The up button is hidden from accessibility while the menu is shown; onDismiss
                // restores it.
                changeActionBarImportantForAccessibility(false)
                // The pin or unpin menu is chosen from the collection's current pinned state.
                var menuId = if (PinnedOperationManager.isAlbumPinned(9, journeyViewBean.localCollectionId)) R.menu.unpin_album_menu else R.menu.pin_album_menu
                var builder = MaskLayerBuilder().setMenuId(menuId).setOnMenuItemListener {
                    when (it?.itemId) {
                        R.id.pin_to_collection -> toggleCollectionPin(journeyViewBean, true)
                        R.id.unpin_from_collection -> toggleCollectionPin(journeyViewBean, false)
                    }
                    // The long-click tracking event is sent after every menu item selection, with
                    // the chosen item's title.
                    TrackReportUtil.trackCardLongClick(
                        "403.143.2.1.44537",
                        "旅程",
                        "旅程",
                        journeyViewBean.getTitle(),
                        it!!.title.toString()
                    )
                }.setOnVisibilityChangedListener(object : MaskLayerBuilder.OnVisibilityChangedListener {
                    // Stops the parent from intercepting touches while the menu is visible;
                    // onDismiss releases this.
                    override fun onShow() {
                        itemView.parent?.requestDisallowInterceptTouchEvent(true)
                    }

                    override fun onDismiss() {
                        itemView.parent?.requestDisallowInterceptTouchEvent(false)
                        changeActionBarImportantForAccessibility(true)
                    }
                })
                // Any earlier menu is dismissed before the new one is created and stored in the
                // field.
                mask?.dismiss()
                var mask = builder.createMask()
                mask?.show(mActivity as FragmentActivity, itemView)
                this@JourneyCollectionListFragment.mask = mask
            }
        })
    }

    /**
     * Toggles only the action bar's up view; when there is no action bar view or no up view,
     * nothing changes.
     */
    private fun changeActionBarImportantForAccessibility(important: Boolean) {
        if (actionBar != null) {
            val actionBar = actionBar
            val actionBarView = actionBar!!.actionBarView
            if (actionBarView != null) {
                val up = actionBarView.findViewById<View>(R.id.up)
                if (important) {
                    up?.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_YES
                } else {
                    up?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            }
        }
    }

    /**
     * @param journeyViewBean 旅程集合
     * @param isAddPin true代表置顶，false代表取消置顶
     */
    private fun toggleCollectionPin(journeyViewBean: JourneyCollectionViewBean, isAddPin: Boolean) {
        // Pin storage work runs on the IO dispatcher, and every toast is posted back on the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (isAddPin) {
                var sucess = false
                var limit = false
                // The callback's success and overflow flags are read once addPinnedOperation
                // returns.
                PinnedOperationManager.getInstance()
                    .addPinnedOperation(9,
                        journeyViewBean.coverMediaId,
                        journeyViewBean.getTitle(),
                        journeyViewBean.localCollectionId,
                        journeyViewBean.coverMediaFilePath,
                        journeyViewBean.serverCollectionId
                    ) { isSucess, isOverflow ->
                        sucess = isSucess
                        limit = isOverflow
                    }
                withContext(Dispatchers.Main) {
                    // When the pin limit is hit, no toast is shown here; otherwise the toast
                    // reports success or failure.
                    if (!limit) {
                        ToastUtils.makeText(getContext(), ResourceUtils.getString(if (sucess) R.string.album_already_forced_common else R.string.operation_failed))
                    }
                }
            } else {
                // The boolean result chooses between the removed-from-pinned toast and the failure
                // toast.
                val deletePinnedOperation = PinnedOperationManager.getInstance().deletePinnedOperation(journeyViewBean.localCollectionId, 9)
                withContext(Dispatchers.Main) {
                    ToastUtils.makeText(getContext(), ResourceUtils.getString(if (deletePinnedOperation) R.string.featured_remove_common_album else R.string.operation_failed))
                }
            }
        }
    }

    /**
     * Sets the column spacing, row spacing and side margins of the grid. The normal path waits for
     * layout to learn the width; the picker path uses fixed values.
     */
    private fun initHybridLayoutManagerSpacing() {
        DefaultLogger.d(TAG, "initHybridLayoutManagerSpacing => isPickerFloating = ${isFromPick() && PickerCommonHelper.supportFloatingMode(mActivity)}")
        if (!isFromPick()) {
            if (mLayoutManager == null) {
                mLayoutManager = HyperGridLayoutManager(mActivity, 0)
            }
            // Posted so that mRootView has been measured; its width is converted to dp before the
            // thresholds are compared.
            mRvJourneyCardList.post {
                val recycleWidth = ConvertUtils.px2dp(mRootView.width)
                mLayoutManager!!.run {
                    setMinCellWidth(ConvertUtils.dp2px(217))
                    val marginHorizontal: Int
                    // Width bands in dp: above 800 gives 40 margin and 24 spacing (the above-1100
                    // band repeats these values), above 420 gives 28 and 20, and anything else
                    // gives 22 and 12. For example, a width of 900dp gives 40dp margins.
                    if (recycleWidth > 1100) {
                        marginHorizontal = ConvertUtils.dp2px(40)
                        this.columnSpacing = ConvertUtils.dp2px(24)
                        this.rowSpacing = ConvertUtils.dp2px(24)
                    } else if (recycleWidth > 800) {
                        marginHorizontal = ConvertUtils.dp2px(40)
                        this.columnSpacing = ConvertUtils.dp2px(24)
                        this.rowSpacing = ConvertUtils.dp2px(24)
                    } else if (recycleWidth > 420) {
                        marginHorizontal = ConvertUtils.dp2px(28)
                        this.columnSpacing = ConvertUtils.dp2px(20)
                        this.rowSpacing = ConvertUtils.dp2px(20)
                    } else {
                        marginHorizontal = ConvertUtils.dp2px(22)
                        this.columnSpacing = ConvertUtils.dp2px(12)
                        this.rowSpacing = this.columnSpacing
                    }
                    mRvJourneyCardList.layoutManager = this
                    // Horizontal margins are applied as padding on the spring-back wrapper, not on
                    // the list itself.
                    mSpringBackLayout.setPadding(marginHorizontal, 0, marginHorizontal, 0)
                }
            }
        } else {
            if (mLayoutManager == null) {
                mLayoutManager = HyperGridLayoutManager(mActivity, 4)
            }
            // Picker grids take their column count from PickerCommonHelper and use a fixed 12dp
            // spacing and 16dp margins, all applied at once without waiting for layout.
            val columnCount = PickerCommonHelper.getPickerAlbumColumns(mActivity)
            val itemSpace = ConvertUtils.dp2px(12)
            mLayoutManager!!.run {
                columnCount.let { setColumnCount(it) }
                setColumnSpacing(itemSpace)
                // Row spacing copies the column spacing set just above, so both are 12dp.
                setRowSpacing(columnSpacing)
                val marginHorizontal = ConvertUtils.dp2px(16)
                mRvJourneyCardList.layoutManager = this
                mSpringBackLayout.setPadding(marginHorizontal, 0, marginHorizontal, 0)
            }
        }

    }


    private fun addOnGlobalLayoutListener() {
        DefaultLogger.d(TAG, "addOnGlobalLayoutListener")
        mRcvLayoutListener?.let { listener ->
            mRootView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
        mRcvLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // One-shot: the listener removes itself on the first layout after the change, then
                // clears the field.
                mRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mLayoutManager!!.run {
                    // Span count comes from CardCoverSizeUtil, then spacing is recomputed; in the
                    // normal path the spacing itself lands in a further post.
                    spanCount = CardCoverSizeUtil.getSpanCount()
                    initHybridLayoutManagerSpacing()
                }
                mRcvLayoutListener = null
            }
        }
        mRootView.viewTreeObserver.addOnGlobalLayoutListener(mRcvLayoutListener)
    }

    private fun initLiveDataObserver() {
        val data = mViewModel.journeyCardListMapData
        // Tied to the view lifecycle, so each recreated view gets its own observer and stops
        // receiving updates when its view is destroyed.
        data.observe(viewLifecycleOwner, { map ->
            onDataLoaded(map)
        })
    }

    private fun requestData(pickViewModel: PickViewModel?) {
        // The picker model, or null, is handed to the shared view model before the refresh.
        mViewModel.mPickViewModel = pickViewModel
        mViewModel.refreshData()
    }


    /**
     * An empty map clears all tabs and shows the empty page. A map whose key count matches the
     * existing year tabs is relabeled in place; any other map rebuilds the tabs completely.
     */
    private fun onDataLoaded(map: SortedMap<Int, List<JourneyCollectionViewBean>>) {
        if (map.isEmpty()) {
            mFsvJourneyTime.removeAllTabs()
            mYearTabViewList.clear()
            toggleShowEmptyPage(true)
        } else {
            toggleShowEmptyPage(false)
            // Example: tabs [all, 2022, 2023] with keys {2022, 2024}. Index 2 has tag 2023, which
            // differs from 2024, so it is relabeled, tab 0 is selected and all years load. With no
            // differences, the view model's last selected year is loaded instead.
            if (mYearTabViewList.isNotEmpty() && map.keys.size == mYearTabViewList.size - 1) {
                var hasChanged = false
                var tempYear = 0
                val yearListFromModel = map.keys.toList()
                mYearTabViewList.forEachIndexed { index, iTabView ->
                    if (index == 0) {
                        return@forEachIndexed
                    }
                    // Relies on every year tab carrying an Int tag, which initTabAndData always
                    // sets.
                    if (iTabView.tag as Int != yearListFromModel[index - 1]) {
                        hasChanged = true
                        mYearTabViewList[index].textView.text = yearListFromModel[index - 1].toString()
                        iTabView.tag = yearListFromModel[index - 1]
                    }
                }
                if (!hasChanged) {
                    tempYear = mViewModel.getLastSelectedYear()
                } else {
                    mFsvJourneyTime.setFilteredTab(0)
                }
                requestJourneyCard(tempYear)
            } else {
                initTabAndData(map)
            }
        }
    }


    /**
     * Rebuilds from scratch: the all-years tab first with tag 0, then one tab per key, each wired
     * to the shared click listener.
     */
    private fun initTabAndData(map: SortedMap<Int, List<JourneyCollectionViewBean>>) {
        mFsvJourneyTime.removeAllTabs()
        mYearTabViewList.clear()
        mFsvJourneyTime.addTab(getString(R.string.journey_time_all)).apply {
            tag = 0
            setOnClickListener(mJourneyTimeSelectListener)
            mYearTabViewList.add(this)
        }
        // Tabs follow the SortedMap's key order.
        map.forEach {
            mFsvJourneyTime.addTab(it.key.toString()).apply {
                tag = it.key
                setOnClickListener(mJourneyTimeSelectListener)
                mYearTabViewList.add(this)
            }
        }
        // A rebuild always selects the all-years tab and loads every year.
        mFsvJourneyTime.setFilteredTab(0)
        autoScrollToAllTab()
        requestJourneyCard(0)
    }

    /**
     * Posted so the tabs are laid out first. By the time the post runs, requestJourneyCard(0) has
     * already set mYear, so the check sees 0.
     */
    private fun autoScrollToAllTab() {
        mFsvJourneyTime.post {
            if (mYearTabViewList.isNotEmpty() && mYear == 0) {
                val tabView = mYearTabViewList[0]
                mFsvJourneyTime.scrollTo(tabView.left, 0)
            }
        }
    }

    /**
     * Records the year, dismisses any open menu, cancels the previous query and starts a new one.
     */
    private fun requestJourneyCard(year: Int) {
        DefaultLogger.d(TAG, "requestJourneyCard: year = $year")
        mYear = year
        mask?.dismiss()
        mLoadJob?.cancel()
        mLoadJob = lifecycleScope.launch(Dispatchers.IO) {
            // Year 0 asks for all cards through the boolean overload; any other year filters by
            // that year.
            val list = if (year != 0) {
                mViewModel.queryJourneyCard(year = year)
            } else {
                mViewModel.queryJourneyCard(true)
            }
            // The counts are stored and the view is tracked from the IO coroutine before the list
            // is posted to the adapter.
            mAlbumNum = list.size
            mPhotoNum = getPhotoNum(list)
            traceView()
            withContext(Dispatchers.Main) {
                mJourneyListAdapter.setJourneyCardList(list)
            }
        }
    }

    /**
     * Sums the media count of each journey; for example, journeys with 3 and 5 items give 8, and
     * an empty list gives 0.
     */
    private fun getPhotoNum(list: List<JourneyCollectionViewBean>) : Int {
        var count = 0
        list.forEach {
            count += it.journeyMemberMediaCount
        }
        return count
    }

    /**
     * Shared by every year tab; the tab's Int tag is the year to load, with 0 meaning all years.
     */
    private val mJourneyTimeSelectListener = View.OnClickListener { view ->
        if (view.tag is Int) {
            val year = view.tag as Int
            requestJourneyCard(year)
        }
    }

    /**
     * Tracks the click, then opens the map album directly if the networking agreement is already
     * accepted; otherwise it opens only after the user confirms the agreements.
     */
    private fun checkToLaunchMapAlbumActivity() {
        TrackController.trackClick("403.29.0.1.15378", AutoTracking.getRef())
        if (AgreementsUtils.isNetworkingAgreementAccepted()) {
            IntentUtil.goToMapAlbumDirectly(mActivity)
        } else {
            AgreementsUtils.showUserAgreements(mActivity) { confirm ->
                if (confirm) {
                    IntentUtil.goToMapAlbumDirectly(mActivity)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Mirrors the registration in onViewInflated before super tears down the view.
        if (mActivity.isFromPick()) {
            (parentFragment as? miuix.appcompat.app.Fragment)?.unregisterCoordinateScrollView(
                mNestedHeaderLayout
            )
        } else {
            unsetCoordinateScrollView(mNestedHeaderLayout)
        }
        super.onDestroyView()
        navigatorStateManager?.unregister(activity)
    }

    private fun initNavigatorStateManager(root: ViewGroup) {
        // Any earlier manager is unregistered first, since onInflateView can run again on the same
        // fragment. Both navigation callbacks are left empty.
        navigatorStateManager?.unregister(activity)
        navigatorStateManager = object : TranslateNavigatorStateManager(
            activity,
            root
        ) {
            override fun onNavigationOpenBegin(opening: Boolean, duration: Int) {}
            override fun onNavigationCloseBegin(closing: Boolean, duration: Int) {}
        }
        navigatorStateManager?.register(activity)
    }

    companion object {
        private const val TAG = "JourneyCollectionListFragment"
    }
}
