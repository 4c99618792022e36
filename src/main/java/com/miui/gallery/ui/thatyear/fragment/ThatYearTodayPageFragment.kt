/*
 * Shows a horizontally paged set of day pages from ThatTodayYearPageAdapter, backed by
 * ThatYearTodayViewModel, under a custom action bar whose tint and background follow the current
 * page and the edit action mode. Inputs come from the fragment arguments inside a
 * NavigatorActivity, or from the activity intent otherwise. Inside a NavigatorActivity the pager
 * is only built after the view model reports recent images; if there are none, an empty state is
 * shown instead. Once the pager is built, the view model's liveData and a content observer on the
 * media URI lead to regrouping and to refreshes of the current and neighbouring pages. The view
 * model's currentPosition is the shared index that the other methods use to reach the visible
 * page.
 */
package com.miui.gallery.ui.thatyear.fragment

import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.OriginalViewPager2

import com.miui.gallery.R
import com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.ui.thatyear.ThatYearTodayViewModel
import com.miui.gallery.ui.thatyear.adapter.ThatTodayYearPageAdapter
import com.miui.gallery.util.DimensionUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.TranslateNavigatorStateManager
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger

import miuix.androidbasewidget.widget.MarginPageTransformer
import miuix.animation.Folme
import miuix.animation.IHoverStyle
import miuix.appcompat.app.Fragment
import miuix.appcompat.internal.app.widget.ActionBarImpl
import miuix.navigator.app.NavigatorActivity
import miuix.viewpager2.widget.ViewPager2

class ThatYearTodayPageFragment : OtherNavigatorBaseFragment() {

    companion object {
        /**
         * Bundle key read in onInflateView for the string stored in mViewModel.mCarousePath.
         */
        private const val THAT_YEAR_TODAY_CAROUSE_PATH = "today_of_year_carouse_path"
        /**
         * Bundle key for a CharSequence list that is copied into mViewModel.emptyPathList as
         * strings.
         */
        private const val THAT_YEAR_TODAY_EMPTY_PATH_LIST = "today_of_year_empty_path_list"
        private const val TAG = "ThatYearTodayPageFrag"
    }

    /**
     * Scoped to this fragment through viewModels(); it holds the current position, the pager
     * scroll state and the data that the callbacks below read.
     */
    val mViewModel: ThatYearTodayViewModel by viewModels()

    /**
     * Assigned in onInflateView; setRootViewBackgroundColor checks whether it is initialized
     * because it may be called before that.
     */
    private lateinit var mRootView: ViewGroup
    /**
     * Back icon inside the custom action bar view; it stays null until initActionBar runs, and
     * stays null for good when the empty state replaces the pager.
     */
    private var mIvBack: ImageView? = null

    private var mViewPager: ViewPager2? = null
    private var mAdapter: ThatTodayYearPageAdapter? = null

    private var mMediaDataObserver: ContentObserver? = null

    /**
     * Main-looper handler, so the content observer's onChange runs on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * True until liveData's first emission; that emission is dropped when it is null or empty.
     */
    private var mFirstRefresh = true

    var navigatorStateManager: TranslateNavigatorStateManager? = null

    /**
     * Size of the previous emptyPathList value, which lets the observer react only to a drop from
     * non-empty to empty.
     */
    private var mLastEmptyPathListCount = 0

    /**
     * Set by the action mode callbacks; updateActionBar uses it to choose the bar background and
     * the blur.
     */
    private var mIsInEditActionMode: Boolean = false

    /**
     * Forwards pager events to the view model and lets only the page that covers most of the
     * screen play its empty animation.
     */
    val mOnPageCallback = object : OriginalViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Publishes the raw scroll state (idle, dragging, settling) to the view model's
            // LiveData.
            mViewModel.pageViewPagerState.value = state
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            DefaultLogger.d(TAG, "onPageSelected: $position")
            mViewModel.onPageSelect(position)
            // Runs after the view model has been told about the page, so the tint matches whatever
            // page currentPosition names at that point.
            updateActionBar()
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // The pages just outside the pair being scrolled between (position and position + 1)
            // are hidden before that pair is handled.
            mAdapter?.getFragment(position - 1)?.hideEmptyAnim()
            mAdapter?.getFragment(position + 2)?.hideEmptyAnim()
            // Example: with position 4, offset 0.3 shows page 4 and hides 5, offset 0.7 shows 5
            // and hides 4, and offset 0 shows 4 and hides 3 and 5.
            if (positionOffset == 0f) {
                // 直接显示
                mAdapter?.getFragment(position)?.showEmptyAnim()
                mAdapter?.getFragment(position - 1)?.hideEmptyAnim()
                mAdapter?.getFragment(position + 1)?.hideEmptyAnim()
            } else if (positionOffset <= 0.5f) {
                // 显示第一个
                mAdapter?.getFragment(position)?.showEmptyAnim()
                mAdapter?.getFragment(position + 1)?.hideEmptyAnim()
            } else if (positionOffset <= 1f) {
                // 显示第二个
                mAdapter?.getFragment(position + 1)?.showEmptyAnim()
                mAdapter?.getFragment(position)?.hideEmptyAnim()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before onInflateView and onViewInflated, which branch on it. Outside a
        // NavigatorActivity the fragment applies its own theme.
        mViewModel.isParentNavigatorActivity = mActivity is NavigatorActivity
        if (!mViewModel.isParentNavigatorActivity) {
            setThemeRes(R.style.GalleryTheme_ThatYearTodayFragment)
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mRootView =
            inflater.inflate(R.layout.fragment_that_year_today_page, container, false) as ViewGroup
        // Inside a NavigatorActivity the fragment arguments carry the inputs; in any other
        // activity they come from the launching intent.
        val args = when (mActivity) {
            is NavigatorActivity -> {
                arguments
            }
            else -> {
                mActivity.intent.extras
            }
        }

        val emptyList = args?.getCharSequenceArrayList(THAT_YEAR_TODAY_EMPTY_PATH_LIST)
        // A missing bundle or a missing key leaves the path as an empty string rather than null.
        mViewModel.mCarousePath = args?.getString(THAT_YEAR_TODAY_CAROUSE_PATH,"") ?: ""

        // The list is only published when it has entries. Otherwise emptyPathList keeps its
        // previous value, and nothing here can make the observer in onViewInflated see a drop to
        // empty.
        if (emptyList != null && emptyList.isNotEmpty()) {
            mViewModel.emptyPathList.value = emptyList.map { it.toString() }
        }
        // Called during inflation so the manager is in place before the view is shown.
        initNavigatorStateManager(mRootView)
        return mRootView
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        if (mViewModel.isParentNavigatorActivity) {
            actionBar?.title = ""
            // If the query returns no images, initView and initData are skipped, so mViewPager and
            // mAdapter stay null and only the empty layout is shown.
            mViewModel.queryRecentImageForEmpty {
                if (it.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    initView(savedInstanceState)
                    initData()
                }
            }
        } else {
            initView(savedInstanceState)
            initData()
        }

        // Only a change from non-empty to empty counts. For example, sizes 3 then 0 show the empty
        // state or finish the activity, while 0 then 0 does nothing.
        mViewModel.emptyPathList.observe(this) { pathList ->
            DefaultLogger.d(TAG, "empty path change, mLastEmptyPathListCount: $mLastEmptyPathListCount, pathList: $pathList")
            // 删除空相册
            if (mLastEmptyPathListCount > 0 && pathList.isEmpty()) {
                if (mViewModel.isParentNavigatorActivity) {
                    showEmpty()
                } else {
                    mActivity.finish()
                }
            }
            mLastEmptyPathListCount = pathList.size
        }
    }

    private fun initView(savedInstanceState: Bundle?) {
        mViewPager = mRootView.findViewById(R.id.view_pager_that_year_today)
        mViewPager?.registerOnPageChangeCallback(mOnPageCallback)
        mViewPager?.setPageTransformer(
            MarginPageTransformer(
                DimensionUtils.getDimensionPixelSize(R.dimen.today_of_year_indicator_view_day_transform_margin).toInt()
            )
        )

        // The adapter, the start index and the action bar are only set up while the fragment is
        // attached to an activity.
        if (activity != null) {
            mAdapter = ThatTodayYearPageAdapter(this@ThatYearTodayPageFragment)
            mViewPager?.setAdapter(mAdapter)
            // The view model and the pager both start on index 1000 and are kept equal, because
            // other methods look up pages by currentPosition.
            mViewModel.currentPosition = 1000
            mViewPager?.setCurrentItem(1000, false)
            initActionBar()
            // A saved index replaces the start index. Index 0 is both the default for a missing
            // key and a value treated as nothing saved.
            if (savedInstanceState != null) {
                val position = savedInstanceState.getInt("page_index", 0)
                if (position != 0) {
                    mViewModel.currentPosition = position
                    mViewPager?.setCurrentItem(position, false)
                }
            }
        }
    }

    fun updateActionBar(){
        // The current page decides the icon colours. A page reporting empty gets the home icon
        // colour; any other case, including no page yet, gets white.
        val fragment: ThatYearTodayDayItemFragment? = mAdapter?.getFragment(mViewModel.currentPosition)
        val isEmpty: Boolean = fragment?.isEmpty() == true
        DefaultLogger.d(TAG, "update action bar isInEditActionMode=$mIsInEditActionMode, isEmpty=$isEmpty")
        val actionBarView = actionBar?.actionBarView
        val ivSwitch = actionBarView?.findViewById<ImageView>(R.id.navigator_switch_inner)
        if (isEmpty){
            mIvBack?.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
            ivSwitch?.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
        }else{
            mIvBack?.imageTintList = activity?.getColorStateList(R.color.white)
            ivSwitch?.imageTintList = activity?.getColorStateList(R.color.white)
        }

        // Edit action mode gets an opaque, blurred bar; otherwise the bar is transparent over the
        // page content.
        if (mIsInEditActionMode){
            actionBar?.setBackgroundDrawable(ColorDrawable(context!!.getColor(R.color.action_bar_background_color)))
        }else{
            actionBar?.setBackgroundDrawable(ColorDrawable(context!!.getColor(R.color.transparent)))
        }

        if (actionBar is ActionBarImpl) {
            (actionBar as ActionBarImpl).setBlur(mIsInEditActionMode)
        }
    }

    fun setUserInputEnabled(
        enable: Boolean,
    ) {
        // Lets callers stop or allow swiping between day pages; it does nothing before initView
        // has found the pager.
        mViewPager?.setUserInputEnabled(enable)
    }


    private fun initData() {
        // Observed with the fragment as owner. Each list that is not dropped is regrouped by the
        // view model, and the grouping callback then refreshes the current page and its two
        // neighbours.
        mViewModel.liveData.observe(this) {
            DefaultLogger.d(TAG, "mFirstRefresh: $mFirstRefresh, size: ${it?.size}")
            // Only the first emission can be dropped here. Later null lists are skipped by the let
            // below, and later empty lists still go through groupData.
            if (mFirstRefresh && (it == null || it.isEmpty())) {
                mFirstRefresh = false
                return@observe
            }
            it?.let { list ->
                mViewModel.groupData(list) {
                    // 通知更新布局
                    try {
                        mAdapter?.getFragment(mViewModel.currentPosition)?.refresh()
                        // 相邻页也需要刷新
                        mAdapter?.getFragment(mViewModel.currentPosition + 1)?.refresh()
                        mAdapter?.getFragment(mViewModel.currentPosition - 1)?.refresh()
                    } catch (e: Exception) {
                        // A failing refresh is logged here instead of being thrown out of the
                        // grouping callback.
                        DefaultLogger.w(TAG, "group data error! ${Log.getStackTraceString(e)}")
                    }
                }
            }
            mFirstRefresh = false
        }
        // Media watching starts only after the LiveData observer is in place.
        registerDataObserver()
    }


    private fun initActionBar() {
        // Sets up a fixed, non-expanding, transparent bar that shows only the custom view below.
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setResizable(false)
        actionBar?.setExpandState(0)
        actionBar?.setBackgroundDrawable(ColorDrawable(0))
        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setDisplayOptions(
            ActionBar.DISPLAY_SHOW_CUSTOM,
            ActionBar.DISPLAY_SHOW_CUSTOM
        )
        actionBar?.setDisplayShowTitleEnabled(false)
        val view: View = View.inflate(
            requireActivity(),
            R.layout.layout_that_year_today_page_custom_action_bar,
            null
        )
        actionBar?.customView = view
        actionBar?.setTitleClickable(false)
        // Clicks on the bar and its container are turned off, so the custom back icon is the only
        // control there that responds.
        actionBar?.actionBarView?.isClickable = false
        if (actionBar is ActionBarImpl) (actionBar as ActionBarImpl).actionBarContainer?.isClickable = false
        mIvBack = view.findViewById(R.id.iv_back)
        // This needs initView to have found mViewPager first. Accessibility traversal visits the
        // back icon before the pager.
        mIvBack?.accessibilityTraversalBefore = mViewPager!!.id
        mViewPager?.accessibilityTraversalAfter = mIvBack!!.id
        if (activity != null) {
            // In NC mode the custom back icon is hidden.
            if (FragmentJumpUtil.isNCMode(requireActivity())) {
                mIvBack?.visibility = View.GONE
            } else {
                mIvBack?.visibility = View.VISIBLE
                // The page's own back (iv_back) stands for the bar's up button: one back control.
                actionBar?.setDisplayHomeAsUpEnabled(false)
            }
        }
        mIvBack?.let {
            // Adds a hover highlight with a 60 px feedback radius to the back icon.
            Folme.useAt(it).hover().setFeedbackRadius(60f)
            Folme.useAt(it).hover()
                .setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED)
                .handleHoverOf(it)
        }
        mIvBack?.setOnClickListener {
            // In NC mode, or in an activity that is not a NavigatorActivity, the whole activity
            // closes. Otherwise the back press goes through the activity's back dispatcher.
            if (FragmentJumpUtil.isNCMode(requireActivity()) || activity !is NavigatorActivity) {
                requireActivity().finish()
            } else {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        // Applies the tint and background for whichever page is current once setup is done.
        updateActionBar()
    }

    /**
     * The page's background behind the day pages: transparent, or the theme's background once a day page has laid
     * out its content.
     */
    fun setRootViewBackgroundColor(transparent: Boolean) {
        // Returns without effect if called before onInflateView.
        if (!::mRootView.isInitialized) return
        if (transparent) {
            mRootView.setBackgroundColor(Color.TRANSPARENT)
        } else {
            val value = TypedValue()
            // If the theme does not resolve colorBackground, the background is left unchanged.
            if (mRootView.context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)) {
                mRootView.setBackgroundColor(value.data)
            }
        }
    }

    fun showEmpty() {
        // Reached from the recent-image query and from the emptyPathList observer. The pager is
        // hidden rather than removed, and the bar falls back to a plain title.
        val clEmpty = mRootView.findViewById<ConstraintLayout>(R.id.cl_empty)
        clEmpty?.visibility = View.VISIBLE
        actionBar?.title = ResourceUtils.getString(R.string.today_of_year)
        actionBar?.setDisplayHomeAsUpEnabled(false)
        mViewPager?.visibility = View.GONE
    }

    override fun onContentInsetChanged(rect: Rect?) {
        super.onContentInsetChanged(rect)
        if (rect == null) {
            return
        }
        // Below API 35 the insets are ignored and the padding is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return
        }
        val isLandMode: Boolean = MiscUtil.isLandMode(context)
        // In landscape the root is padded left and right by the inset; for example, a rect with
        // left 0 and right 96 gives padding 0 and 96. In portrait all padding is cleared.
        if (isLandMode) {
            mRootView.setPadding(rect.left, 0, rect.right, 0)
        } else {
            mRootView.setPadding(0, 0, 0, 0)
        }
    }

    fun registerDataObserver() {
        if (activity == null) {
            return
        }
        // notifyForDescendants is true, so changes under any URI below URI_ALL also make the view
        // model query again.
        mMediaDataObserver = object : ContentObserver(mHandler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                mViewModel.queryData()
            }
        }
        requireActivity().contentResolver.registerContentObserver(
            GalleryContract.Media.URI_ALL,
            true,
            mMediaDataObserver!!
        )
    }

    fun unregisterDataObserver() {
        if (activity == null) {
            return
        }
        // The field is cleared after unregistering, so a second call finds it null and skips the
        // resolver call.
        if (mMediaDataObserver != null) {
            requireActivity().contentResolver.unregisterContentObserver(mMediaDataObserver!!)
        }
        mMediaDataObserver = null
    }
    override fun getCompatInsertView(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registrations made in initView, initData and onInflateView, so the
        // pager callback, content observer and navigator state manager do not outlive the view.
        mViewPager?.unregisterOnPageChangeCallback(mOnPageCallback)
        unregisterDataObserver()
        navigatorStateManager?.unregister(activity)
        navigatorStateManager = null
    }

    override fun getChildFragment(): Fragment {
        return this
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that initView reads back after recreation.
        outState.putInt("page_index", mViewModel.currentPosition)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Repeats the back icon visibility rule from initActionBar, because the NC mode check is
        // run again on every configuration change.
        if (activity != null) {
            if (FragmentJumpUtil.isNCMode(requireActivity())) {
                mIvBack?.visibility = View.GONE
            } else {
                mIvBack?.visibility = View.VISIBLE
            }
        }
        navigatorStateManager?.onConfigurationChanged(newConfig)
    }

    private fun initNavigatorStateManager(rootView: ViewGroup) {
        // Any earlier manager is unregistered before a new one is created, so inflating again
        // never leaves two managers registered.
        navigatorStateManager?.unregister(activity)
        navigatorStateManager = object : TranslateNavigatorStateManager(
            activity, rootView
        ) {
            // Each of the four drawer events (begin and finish of open and of close) makes the
            // current page refresh its bottom view.
            override fun onNavigationOpenFinish(
                canSplitWindow: Boolean,
                maxNavigationDrawerWidth: Int
            ) {
                super.onNavigationOpenFinish(canSplitWindow, maxNavigationDrawerWidth)
                mAdapter?.getFragment(mViewModel.currentPosition)?.refreshBottomNoMoreView()
            }

            override fun onNavigationCloseFinish(
                canSplitWindow: Boolean,
                maxNavigationDrawerWidth: Int
            ) {
                super.onNavigationCloseFinish(canSplitWindow, maxNavigationDrawerWidth)
                mAdapter?.getFragment(mViewModel.currentPosition)?.refreshBottomNoMoreView()
            }

            override fun onNavigationOpenBegin(
                canSplitWindow: Boolean,
                maxNavigationDrawerWidth: Int
            ) {
                super.onNavigationOpenBegin(canSplitWindow, maxNavigationDrawerWidth)
                mAdapter?.getFragment(mViewModel.currentPosition)?.refreshBottomNoMoreView()
            }

            override fun onNavigationCloseBegin(
                canSplitWindow: Boolean,
                maxNavigationDrawerWidth: Int
            ) {
                super.onNavigationCloseBegin(canSplitWindow, maxNavigationDrawerWidth)
                mAdapter?.getFragment(mViewModel.currentPosition)?.refreshBottomNoMoreView()
            }
        }
        navigatorStateManager?.register(activity)
    }

    /**
     * Delegates to the current page; the result is null when there is no adapter or no page at
     * currentPosition.
     */
    override fun getTapShareData(): TapShareData? =
        mAdapter?.getFragment(mViewModel.currentPosition)?.getTapShareData()

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        mIsInEditActionMode = true
        updateActionBar()
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        mIsInEditActionMode = false
        // The bar update waits 250 ms and runs only if the fragment still has a context and a view
        // by then.
        ThreadManager.getMainHandler().postDelayed({
            if (context != null && view != null) {
                updateActionBar()
            }
        } , 250)
    }
}
