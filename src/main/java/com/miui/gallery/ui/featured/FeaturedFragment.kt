/*
 * Shows the featured page of the home tabs: a RecyclerView of typed sections inside a
 * FeaturedNestedScrollView, fed by FeaturedDataViewModel through LiveData. New data reaches
 * onChanged. In picker mode it goes straight to the adapter. Otherwise the empty state is updated
 * and then refreshFeaturedData runs, deferred while the home pager is scrolling. setUpPageView
 * chooses a linear phone layout or a 30-span grid for NC mode, and it runs again on padding, size,
 * configuration, multi-window and grid mode changes; mNeedNotifyAll, set by a density or NC mode
 * change, forces the adapter to be reattached. Focus, exposure and insets work is posted with
 * delays and cancelled when the view is destroyed or detached.
 */
package com.miui.gallery.ui.featured

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.widget.Button
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.FeaturedGridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.OriginalViewPager2

import com.miui.gallery.R
import com.miui.gallery.activity.HomePageActivity
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.assistant.library.LibraryManager
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl
import com.miui.gallery.biz.cardlicense.util.VirtualAlbumUtil
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.foreground.custom.AlbumPageGridModeChangeEvent
import com.miui.gallery.bus.foreground.custom.CardLicenseSwitchStateEvent
import com.miui.gallery.bus.foreground.custom.RemoveCreationSpringEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.compat.app.ActivityCompat
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod
import com.miui.gallery.ui.AddPhotosFragment
import com.miui.gallery.ui.AlbumCreatorDialogFragment
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.HomeContentFragment
import com.miui.gallery.ui.ImmersionMenuSupport
import com.miui.gallery.ui.album.albumdetail.utils.AlbumDetailMenuHandler
import com.miui.gallery.ui.album.main.component.lock.AlbumTabLockAction
import com.miui.gallery.ui.featured.adapter.MultiTypeAdapter
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.base.BaseMultiTypeItem
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.data.FeaturedDataItem
import com.miui.gallery.ui.featured.data.MoreItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.items.FeaturedTypeItem
import com.miui.gallery.ui.featured.type.ItemTypeSortManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataUtils
import com.miui.gallery.ui.featured.utils.FeaturedFocusManager
import com.miui.gallery.ui.featured.utils.FeaturedJumpUtils
import com.miui.gallery.ui.featured.utils.FeaturedMenuHelper
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.utils.FeaturedWindowStateManager
import com.miui.gallery.ui.featured.view.FeaturedCardViewGroup
import com.miui.gallery.ui.featured.view.FeaturedNestedScrollView
import com.miui.gallery.ui.featured.view.FeaturedSpanSizeLookup
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.ui.featured.view.RoundedMaskView
import com.miui.gallery.ui.featured.view.VerticalSpaceItemDecoration
import com.miui.gallery.ui.featured.viewmode.FeaturedDataViewModel
import com.miui.gallery.ui.mask.MaskLayerBuilder
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.CardLicenseUtils
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ScreenUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.assistant.CommonUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.EmptyPage
import com.miui.gallery.widget.TodayOfYearCard
import com.miui.gallery.widget.ViewUtils
import com.miui.gallery.widget.editwrapper.EditableListViewItemAnimHelper
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.support.drawable.CardDrawable

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.internal.app.widget.ActionBarView
import miuix.container.ExtraPaddingPolicy
import miuix.navigator.Navigator
import miuix.springback.trigger.DefaultTrigger
import miuix.springback.view.SpringBackLayout
import miuix.transition.ActivityOptionsHelper

/**
 * Acts as the LiveData observer of the full featured list, the click and touch listener the
 * adapter calls back, the receiver of TodayOfYearCard state changes and the story card rename
 * listener.
 */
class FeaturedFragment : BaseFragment(), ImmersionMenuSupport,
    Observer<List<FeaturedDataItem>>,
    RecyclerViewClickListener,
    TodayOfYearCard.OnTodayOfYearStateChangeCallback,
    StoryAlbumRenameDialog.OnRenameCardListener {
    /**
     * Nullable so that onAlbumGridModeConfigChange and onMultiWindowModeChanged can drop it; the
     * next setUpPageView then builds a new one from dataItems.
     */
    private var mMultiTypeAdapter: MultiTypeAdapter? = null
    /**
     * Assigned in initView; scrollTopPosition checks isInitialized because it can be called before
     * the view exists.
     */
    private lateinit var mRecyclerView: GalleryRecyclerView
    private var mRootView: View? = null
    private lateinit var mCustomizeBtn: Button
    private lateinit var mFeaturedNestedScrollView: FeaturedNestedScrollView
    private lateinit var mOrderEmptyView: LinearLayout
    private var mEmptyView: EmptyPage? = null
    private lateinit var mRoundedMaskView: RoundedMaskView
    private lateinit var mSpringBackLayout: SpringBackLayout
    /**
     * Set only when the parent is HomeContentFragment; while it is null, isFeaturedFragmentShowing
     * is false, so action bar and focus updates are skipped.
     */
    private var mTabActionBarHelper: HomeContentFragment.HomeTabActionBarHelper? = null
    /**
     * Created only when the activity was opened from the picker, and shared at activity scope with
     * the picker host.
     */
    private var mPickViewModel: PickViewModel? = null
    private var mAlbumDetailMenuHandler: AlbumDetailMenuHandler? = null

    // need notify all data, e.g. after a density or NC mode change
    private var mNeedNotifyAll = false
    /**
     * Fragment-scoped view model; allData drives the list, and its loading and page-scrolling
     * flags decide when a refresh may run.
     */
    val mViewModel: FeaturedDataViewModel by viewModels()
    /**
     * Grid manager for NC mode, created lazily in setupPadView with 30 spans; set to null on a
     * grid mode change so a new one is built.
     */
    private var mGirdLayoutManager: FeaturedGridLayoutManager? = null
    private var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * Keeps the last applied width; shouldUpdate decides whether a size change is worth a new
     * setUpPageView, and setupPadView falls back to the display width while its lastWidth is 0.
     */
    private var mFeaturedWindowStateManager: FeaturedWindowStateManager? = null
    /**
     * Written only by onStateChange; EMPTY and GUIDE mean the normal action bar, and any other
     * state lets the page use the immersive bar on phones.
     */
    var mTodayOfYearState = TodayOfYearCard.State.EMPTY
        private set
    /**
     * Rebuilt on every setUpPageView; the old instance is removed first so decorations never stack
     * on the list.
     */
    private var mSpaceItemDecoration: VerticalSpaceItemDecoration? = null

    // true  : need show normal actionbar
    // false : need show immerse actionbar
    private var mLastActionBarShowingState = true
    /**
     * Gives each touched item view a press-down enlarge and release narrow animation through
     * onTouchItemView.
     */
    private var mItemAnimHelper: EditableListViewItemAnimHelper? = null
    /**
     * NC mode seen on the previous setUpPageView; a change between calls sets mNeedNotifyAll.
     */
    private var mLastNcMode = false
    /**
     * Makes onResume start the story algorithm download at most once per fragment instance.
     */
    private var mAlgorithmDownloading = false
    /**
     * Set when data arrives while the home pager scrolls; the page change callback runs the
     * skipped refresh once scrolling is idle again.
     */
    private var mRefreshInterrupted = false

    /**
     * Animator of scrollTopPosition; stopped by any touch on the scroll view, by onPause and by
     * onDestroyView.
     */
    private var mFastToTopAnimator: ValueAnimator? = null
    private var mFeaturedFocusManager: FeaturedFocusManager? = null
    /**
     * Set in initPickData, before any view is built, and read by most setup branches.
     */
    private var isFromPick = false
    /**
     * Width of the navigation pane, used as the difference between the from and to widths of the
     * span width lock; refreshed on every configuration change.
     */
    var navigationWidth: Int = ConvertUtils.getNavigationWidth()
        private set
    /**
     * Screen width in pixels, converted from the current width in dp; refreshed on configuration
     * change.
     */
    var screenWidth = ConvertUtils.dp2px(BaseBuildUtil.getCurScreenWidthInDip())
        private set
    private var mStateListener: Navigator.NavigatorStateListener? = null
    /**
     * True while the navigation pane animates in landscape; blocks size-driven setUpPageView calls
     * and is cleared by the open or close finish callbacks or, at the latest, by
     * resetSlidingStatus after 5000 ms.
     */
    private var isSliding = false

    /**
     * Pull trigger attached to the spring back layout that carries the album tab lock action;
     * stays null in picker mode.
     */
    private var mTrigger: DefaultTrigger? = null
    private var mLockAction: AlbumTabLockAction? = null

    /**
     * Kept so that a later changeScrollViewStatus or releaseRunnable can cancel the pending insets
     * update.
     */
    private var handleViewInsetsRunnable: Runnable? = null

    /**
     * Kept so postHandleItemExpose can replace a pending exposure run instead of queueing a second
     * one.
     */
    private var handleItemExposeRunnable: Runnable? = null
    private val cardLicenseRepositoryImpl: CardLicenseRepositoryImpl =
        CardLicenseRepositoryImpl.getInstance()

    /**
     * Bound to this fragment's lifecycle and handled on the main handler, so the callbacks can
     * touch views directly.
     */
    private val mCustomEventObserver: GalleryForegroundEventObserver =
        GalleryForegroundEventObserver.Builder().onHandler(ThreadManager.getMainHandler())
            .attachLifecycleOwner(this).onCustomEvent(
                AlbumPageGridModeChangeEvent::class.java
            ) { this.onAlbumGridModeConfigChange() }
            .onCustomEvent(CardLicenseSwitchStateEvent::class.java) {
                // Redraws the adapter item at position 1 and asks the album module to update;
                // turning the switch on also refreshes the virtual card licence album.
                mMultiTypeAdapter?.notifyItemChanged(1)
                GalleryForegroundEventHelper.postModuleUpdate(IGalleryEventContract.Module.ALBUM)
                if (it.isOpen) {
                    VirtualAlbumUtil.refreshCardLicenseAlbum()
                }
            }
            .onCustomEvent(RemoveCreationSpringEvent::class.java) {
                DefaultLogger.d("FeaturedFragment", "remove spring festival")
                // Reloads only the CREATION section rather than the whole list.
                mViewModel.getDataByType(MultiItemType.CREATION)
            }
            .build()

    /**
     * A single instance, so removeCallbacks in releaseRunnable cancels every pending post of it.
     */
    private val handleItemFocusRunnable: Runnable = Runnable { this.handleItemFocus() }

    /**
     * Sets up state that does not need views: the event subscription, the picker flags, the
     * navigation listener, the focus manager and the density baseline.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GalleryEventBus.getInstance().subscribeForegroundEvent(mCustomEventObserver)
        // Runs first because isFromPick, set here, is read by initView and the later setup steps.
        initPickData()
        initStateListener()
        activity?.let {
            mFeaturedFocusManager = FeaturedFocusManager(it)
        }
        // On this first call it only records the density; later calls compare against it.
        checkDensityChange()
        mItemAnimHelper =
            EditableListViewItemAnimHelper.Builder().withDownEnlargeAnim().withUpNarrowAnim()
                .build()
        // Stored so onStart can tell whether the orientation changed while the fragment was
        // stopped.
        orientation = resources.configuration.orientation
    }

    /**
     * Connects to the parent's action bar helper, builds the views, registers the observers,
     * starts the first load and then sets up the layout; the helper must be taken before
     * addPageChangeCallback, and initView must run before setUpPageView because that reads the
     * views.
     */
    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragment = parentFragment
        if (fragment is HomeContentFragment) {
            this.mTabActionBarHelper = fragment.homePageActionBarHelper
        }
        if (fragment is HomeContentFragment) {
            // The parent's action bar is made not clickable while this page owns it.
            fragment.setActionBarClickable(actionBar, false)
        }
        // The companion policy also feeds the grid spacing that setUpPageView computes.
        setExtraPaddingPolicy(policy)
        setExtraHorizontalPaddingEnable(true)
        mTabActionBarHelper?.addPageChangeCallback(mPageChangeListener)
        val view = inflater.inflate(R.layout.fragment_featured, container, false)!!
        mRootView = view
        initView(view)
        loadData()
        setUpPageView()
        initViewListener()
        return view
    }

    /**
     * The pick view model is obtained from the activity's ViewModelProvider, so the picker host
     * and this page share one instance; the view model is told the picker state in both cases,
     * with false and null outside the picker.
     */
    private fun initPickData() {
        if (activity.isFromPick()) {
            if (activity != null) {
                mPickViewModel = ViewModelProvider(
                    requireActivity(),
                    PickViewModelFactory(
                        this,
                        activity?.intent?.extras, requireActivity()
                    )
                )[PickViewModel::class.java]
            }
            isFromPick = true
        }
        mViewModel.setPickInfo(isFromPick, mPickViewModel)
    }

    /**
     * Passed to the adapter as its create album callback. The listener adds photos only for an
     * album id above 0 and only while this fragment is still added.
     */
    fun onCreateAlbum() {
        if (activity == null || activity?.isDestroyed == true) {
            return
        }
        AlbumCreatorDialogFragment.newInstance().apply {
            setOnAlbumOperationListener { albumId: Long, albumName: String?, bundle: Bundle? ->
                if (albumId > 0 && this@FeaturedFragment.isAdded) {
                    AddPhotosFragment.addPhotos(this@FeaturedFragment, albumId)
                }
            }
        }.showAllowingStateLoss(activity?.supportFragmentManager, "AlbumCreatorDialogFragment")
    }

    /**
     * Binds the views and applies the picker variants; the data observers are registered here with
     * the view lifecycle and removed again in onDestroyView.
     */
    fun initView(view: View) {
        initActionBar()
        mSpringBackLayout = view.findViewById(R.id.featured_page_spring_back)!!
        mFeaturedNestedScrollView = view.findViewById(R.id.featured_page_view)!!
        mRecyclerView = view.findViewById(R.id.vertical_recycler_view)!!
        mOrderEmptyView = view.findViewById(R.id.empty_state_container)!!
        mRoundedMaskView = view.findViewById(R.id.maskView)!!
        // The list is scrolled by the enclosing FeaturedNestedScrollView, whose scrollY the action
        // bar logic and scrollTopPosition read.
        mRecyclerView.isNestedScrollingEnabled = false
        // The picker list has no item animations, is hidden from accessibility and uses the pop
        // window background.
        if (isFromPick) {
            mRecyclerView.itemAnimator = null
            mRecyclerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            view.setBackgroundColor(resources.getColor(R.color.os2_pop_window_background))
        } else {
            view.setBackgroundColor(resources.getColor(R.color.gallery_content_bg))
        }
        mAlbumDetailMenuHandler = AlbumDetailMenuHandler(this)
        initLockView()
        addPickerEmptyView()
        configRecycleViewCache()

        mCustomizeBtn = view.findViewById(R.id.customize)!!
        initBottomBtn()

        mViewModel.allData.observe(viewLifecycleOwner, this)
        mViewModel.peopleAndGroupTitleData.observe(
            viewLifecycleOwner,
            mPeopleAndGroupTitleObserver
        )
        // The custom animator is skipped only for a picker whose albumGroupType is true; change
        // animations are turned off so in-place updates do not crossfade.
        if (!isFromPick || mPickViewModel?.albumGroupType != true) {
            mRecyclerView.itemAnimator = CustomItemAnimator()
            (mRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }

        // A user touch cancels any running scroll-to-top animation so the two do not fight.
        mFeaturedNestedScrollView.setOnTouchCallback(object : FeaturedNestedScrollView.OnTouchCallBack {
            override fun onTouch(ev: MotionEvent) {
                fastTopAnimationStop()
            }
        })
        configAttachStateChangeListener()
    }

    /**
     * Drops the grid manager and the adapter so setUpPageView builds both again for the new album
     * grid mode; the linear manager is kept.
     */
    fun onAlbumGridModeConfigChange() {
        mGirdLayoutManager = null
        mMultiTypeAdapter = null
        setUpPageView()
    }

    /**
     * Picker pages have no lock action. The trigger owns the action and is attached to the spring
     * back layout, which must already be bound; the entry point is then adjusted for landscape or
     * multi-window.
     */
    fun initLockView() {
        if (isFromPick) return
        // Lock tab
        mTrigger = DefaultTrigger(context)
        mTrigger?.run {
            mLockAction = AlbumTabLockAction(this@FeaturedFragment).also {
                addAction(it)
            }
            attach(mSpringBackLayout)
        }
        refreshActionEnterPoint()
    }

    /**
     * Only a picker page that is still added gets the empty page. It is inflated without a parent,
     * registered as the list's empty view and added to the root once, with the parent check
     * keeping it from being added twice.
     */
    fun addPickerEmptyView() {
        if (!isAdded || !isFromPick) {
            return
        }
        mEmptyView = LayoutInflater.from(requireContext())
            .inflate(R.layout.picker_home_page_empty, null, false) as EmptyPage
        mRecyclerView.setEmptyView(mEmptyView)
        // The root of fragment_featured has to be a ViewGroup for this cast.
        val parent = mRootView as ViewGroup
        if (mEmptyView?.parent == null) {
            parent.addView(mEmptyView)
        }
    }


    private fun initActionBar() {
        actionBar?.setTitle("")
        if (isFromPick) {
            // The picker hides the action bar without animation.
            getActionBar()?.hide(false)
        }
    }

    /**
     * Gives the list its own pool that keeps at most 2 recycled views per item type, and an
     * off-screen cache as large as the number of MultiItemType entries, for example 12 cached
     * views when there are 12 types.
     */
    fun configRecycleViewCache() {
        val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
        ItemTypeSortManager.getItemTypes().forEach {
            recycledViewPool.setMaxRecycledViews(
                it.type,
                2
            )
        }
        mRecyclerView.setRecycledViewPool(recycledViewPool)
        mRecyclerView.setItemViewCacheSize(MultiItemType.entries.size)
    }

    /**
     * Rebuilds the layout for the current mode: creates the adapter once, feeds it NC, drawer and
     * landscape state, recreates the spacing decoration, applies the phone or pad layout,
     * refreshes the action bar and scroll padding, and finally clears mNeedNotifyAll.
     */
    fun setUpPageView() {
        DefaultLogger.d("FeaturedFragment", "setUpPageView")
        if (mFeaturedWindowStateManager == null) {
            mFeaturedWindowStateManager = FeaturedWindowStateManager()
        }
        val ncMode = FragmentJumpUtil.isNCMode(activity)
        // Switching NC mode forces the adapter to be set again instead of only notified.
        if (ncMode != mLastNcMode) {
            mNeedNotifyAll = true
        }
        mLastNcMode = ncMode
        // The adapter is created from the data currently in the view model, which may still be
        // empty, and uses stable ids.
        if (mMultiTypeAdapter == null) {
            mMultiTypeAdapter = MultiTypeAdapter(
                dataItems, activity, lifecycle, this,
                isFromPick, this::onCreateAlbum, this
            ).apply {
                setHasStableIds(true)
            }
        }
        mMultiTypeAdapter?.setNcMode(ncMode)
        if (ncMode) {
            // The drawer state is read only in NC mode and counts as closed when there is no
            // Navigator.
            val drawerState =
                Navigator.get(parentFragment) != null && Navigator.get(parentFragment).isNavigationOpen
            mMultiTypeAdapter?.setNavigationOpen(drawerState)
        }
        mMultiTypeAdapter?.setLandMode(MiscUtil.isLandMode(context))
        // In NC mode the spacing is the policy's current extra padding; on phones the column
        // spacing is taken off, for example 20 dp of padding becomes 20 dp in pixels minus
        // featured_child_column_spacing.
        val gridSpacing: Int = if (ncMode) {
            CommonUtil.dpToPx(policy.extraPaddingDp)
        } else {
            CommonUtil.dpToPx(policy.extraPaddingDp) - ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing)
        }
        // The old decoration must be removed here because a new instance replaces the reference
        // and could no longer be found.
        if (mSpaceItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mSpaceItemDecoration!!)
        }
        mSpaceItemDecoration = VerticalSpaceItemDecoration(
            ncMode,
            mMultiTypeAdapter!!, gridSpacing, ViewUtils.isRtlLayout()
        )
        if (ncMode) {
            setupPadView()
        } else {
            setupPhoneView()
        }
        refreshActionViewVisible()
        changeScrollViewStatus(ncMode)
        // Cleared only after the layout step has used it, so the next call can just notify.
        mNeedNotifyAll = false
    }

    private val mPeopleAndGroupTitleObserver = Observer { titleName: String ->
        this.setPeopleAndPetsName(
            titleName
        )
    }

    /**
     * New horizontal padding changes the grid spacing, so the layout is rebuilt.
     */
    override fun onExtraPaddingChanged(extraPadding: Int) {
        super.onExtraPaddingChanged(extraPadding)
        setUpPageView()
    }

    override fun onContentInsetChanged(contentInset: Rect) {
        super.onContentInsetChanged(contentInset)
        // With the immersive action bar the content starts under it, so the scroll view keeps no
        // padding.
        if (!isNeedShowNormalActionBar) {
            mFeaturedNestedScrollView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Wires the scroll, size and button listeners; it runs after initView because it uses
     * mCustomizeBtn and the scroll view.
     */
    fun initViewListener() {
        if (!isFromPick) {
            // Only outside the picker does the scroll view coordinate with the home action bar.
            registerCoordinateScrollView(mFeaturedNestedScrollView)
        }
        mFeaturedNestedScrollView.addScrollChangeListener(object : FeaturedNestedScrollView.AddScrollChangeListener {
            override fun onScrollChange(l: Int, t: Int, oldL: Int, oldT: Int) {
                this@FeaturedFragment.onScrollChange()
            }

            override fun onScrollState(state: FeaturedNestedScrollView.ScrollState) {
                // When scrolling settles, focus is handled on the next frame and exposure after
                // 100 ms, without the head animation.
                if (state == FeaturedNestedScrollView.ScrollState.IDLE) {
                    mRecyclerView.post(handleItemFocusRunnable)
                    postHandleItemExpose(false)
                }
            }
        })
        mFeaturedNestedScrollView.addSizeChangeListener(object : FeaturedNestedScrollView.OnSizeChangeListener {
            override fun onSizeChanged(
                newWidth: Int,
                newHeight: Int,
                oldWidth: Int,
                oldHeight: Int
            ) {
                // Size changes rebuild the layout only for a non-zero width that the window state
                // manager considers changed and while the navigation pane is not sliding.
                if (mFeaturedWindowStateManager != null
                    && newWidth != 0
                    && mFeaturedWindowStateManager!!.shouldUpdate(newWidth)
                    && !isSliding
                ) {
                    setUpPageView()
                }
            }
        })
        // The dialog receives loadData to reload after reordering, and the people title with the
        // default label as fallback.
        mCustomizeBtn.setOnClickListener {
            IntentUtil.goToCustomOrderDialog(
                activity, this::loadData, mMultiTypeAdapter?.getPeopleAndGroupTitle()
                    ?: ResourceUtils.getString(R.string.people_page_label)
            )
        }
    }

    fun loadData() {
        mViewModel.firstLoadAllData()
    }

    /**
     * Both arguments default to true, so a plain call shows the switch view with animation;
     * nothing happens unless the parent is HomeContentFragment with a switch view wrapper.
     */
    fun showOrHideSwitchView(show: Boolean = true, animator: Boolean = true) {
        val fragment = parentFragment
        if (fragment is HomeContentFragment) {
            val switchViewWrapper = fragment.switchViewWrapper
            if (switchViewWrapper != null) {
                if (show) {
                    if (animator) {
                        switchViewWrapper.showSwitchViewWithAnima()
                    } else {
                        switchViewWrapper.showSwitchView()
                    }
                } else {
                    if (animator) {
                        switchViewWrapper.hideSwitchViewWithAnima()
                    } else {
                        switchViewWrapper.hideSwitchView()
                    }
                }
            }
        }
    }

    /**
     * Phone layout: one reused linear manager, no clipping of children or padding, and touch
     * handling by the scroll view.
     */
    fun setupPhoneView() {
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = LinearLayoutManager(requireContext())
        }
        mRecyclerView.clipToPadding = false
        mRecyclerView.clipChildren = false
        mRecyclerView.layoutManager = mLinearLayoutManager
        // Removing before adding keeps exactly one instance of the decoration attached.
        if (mSpaceItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mSpaceItemDecoration!!)
            mRecyclerView.addItemDecoration(mSpaceItemDecoration!!)
        }
        // A different adapter or a pending full notify sets the adapter again; otherwise the
        // current one is notified, except in small window mode where no update is made here.
        if (mRecyclerView.adapter != mMultiTypeAdapter || mNeedNotifyAll) {
            mRecyclerView.adapter = mMultiTypeAdapter
        } else {
            if (!ScreenUtils.isSmallWindowMode(activity)) {
                mRecyclerView.adapter?.notifyDataSetChanged()
            }
        }
        mRoundedMaskView.visibility = View.GONE
        mFeaturedNestedScrollView.setHandleTouchEvent(true)
        refreshActionBarBg(false)
    }

    /**
     * Pad layout on a 30-span grid; passing false forces the adapter to be set again instead of
     * notified.
     */
    fun setupPadView(needNotifyDataChange: Boolean = true) {
        if (mGirdLayoutManager == null) {
            mGirdLayoutManager = FeaturedGridLayoutManager(requireContext(), 30)
        }
        mRecyclerView.layoutManager = mGirdLayoutManager

        // The last width tracked by the window state manager sizes the spans; while it is 0 the
        // current display width is used.
        val lastWidth = (mFeaturedWindowStateManager?.lastWidth ?: 0).let {
            if (it == 0) ScreenUtils.getCurDisplayWidth(activity) else it
        }

        (mRecyclerView.layoutManager as FeaturedGridLayoutManager).spanSizeLookup =
            FeaturedSpanSizeLookup(30, mMultiTypeAdapter!!, lastWidth, mFeaturedWindowStateManager)

        if (mSpaceItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mSpaceItemDecoration!!)
            mRecyclerView.addItemDecoration(mSpaceItemDecoration!!)
        }
        if (!needNotifyDataChange || mRecyclerView.adapter != mMultiTypeAdapter || mNeedNotifyAll) {
            mRecyclerView.adapter = mMultiTypeAdapter
        } else {
            if (!ScreenUtils.isSmallWindowMode(activity)) {
                mRecyclerView.adapter?.notifyDataSetChanged()
            }
        }
        mRoundedMaskView.visibility = View.GONE
        // In pad mode the scroll view leaves touch handling to others, unlike the phone layout.
        mFeaturedNestedScrollView.setHandleTouchEvent(false)
        refreshActionBarBg(true)
    }

    /**
     * Focus is handled only while this page is the shown tab, attached, visible and without an
     * open long press menu.
     */
    fun handleItemFocus() {
        if (!this.isFeaturedFragmentShowing || !isAdded || isDetached || FeaturedMenuHelper.isMenuShowing() || !isVisible()) {
            DefaultLogger.d("FeaturedFragment", "handleItemFocus return")
            return
        }
        mFeaturedFocusManager?.handleItemFocus(mFeaturedNestedScrollView, mRecyclerView)
    }

    /**
     * Debounced: a pending run is removed before a new one is posted 100 ms later, so a burst of
     * calls leads to one exposure pass; the run checks again that the page is still shown and
     * attached.
     */
    fun postHandleItemExpose(withHeadAnimation: Boolean) {
        mRecyclerView.removeCallbacks(handleItemExposeRunnable)
        handleItemExposeRunnable = Runnable {
            if (!this.isFeaturedFragmentShowing || !isAdded || isDetached) {
                return@Runnable
            }
            mFeaturedFocusManager?.handleItemExpose(
                mFeaturedNestedScrollView, mRecyclerView,
                withHeadAnimation
            )
        }
        mRecyclerView.postDelayed(handleItemExposeRunnable, 100)
    }

    fun removeItemFocus() {
        mFeaturedFocusManager?.removeItemFocus()
    }

    /**
     * Coming back to the page redoes focus and exposure, with the head animation, and refreshes
     * the card licence data.
     */
    override fun onResume() {
        super.onResume()
        DefaultLogger.d("FeaturedFragment", "onResume")
        FeaturedJumpUtils.updateBackAnimate(mActivity)
        handleItemFocus()
        postHandleItemExpose(true)
        // Outside the picker the story algorithm download starts once; mAlgorithmDownloading is
        // never reset here.
        if (!isFromPick && !mAlgorithmDownloading) {
            mAlgorithmDownloading = true
            LibraryManager.getInstance().downloadStoryAlgorithm()
        }
        // The page view is tracked only when hosted by HomePageActivity.
        if (activity is HomePageActivity) {
            val photoMap = HashMap<String, Any>()
            photoMap["tip"] = "403.131.0.1.37839"
            TrackController.trackView(photoMap)
        }
        queryCardLicenseInfo()
        refreshCardLicenseHint()
    }

    /**
     * Compares the orientation with the one stored in onPause or onCreate; after a rotation the
     * back transition is told not to animate.
     */
    override fun onStart() {
        super.onStart()
        DefaultLogger.d("FeaturedFragment", "onStart")

        val orientation = resources.configuration.orientation
        if (this.orientation != orientation) {
            this.orientation = orientation
            val transitionBundle = Bundle()
            transitionBundle.putBoolean("disableBackAnimation", true)
            ActivityOptionsHelper.updateScaleUpDownData(activity, transitionBundle)
        }
    }

    /**
     * Stops the scroll-to-top animation and drops focus, and stores the orientation for the next
     * onStart.
     */
    override fun onPause() {
        super.onPause()
        DefaultLogger.d("FeaturedFragment", "onPause")
        fastTopAnimationStop()
        removeItemFocus()

        orientation = resources.configuration.orientation
    }

    /**
     * Only phone pages outside the picker follow scrolling with the action bar. When the normal
     * bar is needed it is shown only while near the top; otherwise refreshActionViewVisible
     * applies the immersive bar.
     */
    private fun onScrollChange() {
        if (!FragmentJumpUtil.isNCMode(activity) && !isFromPick) {
            getView() ?: return
            if (isNeedShowNormalActionBar) {
                setActionViewVisible(false, isAtTop)
            } else {
                refreshActionViewVisible()
            }
        }
    }

    /**
     * Applies the head height as top padding of the scroll view when [showNormalActionBar] is true
     * or the normal action bar is needed, otherwise no top padding.
     */
    fun changeScrollViewStatus(showNormalActionBar: Boolean) {
        // The picker keeps its own layout without head padding.
        if (isFromPick) {
            return
        }
        DefaultLogger.d("FeaturedFragment", "isShowNormalActionBar = $showNormalActionBar")

        mFeaturedNestedScrollView.removeCallbacks(handleViewInsetsRunnable)
        handleViewInsetsRunnable = Runnable {
            mFeaturedNestedScrollView.fitsSystemWindows = false
            // The top padding is the head height while either the argument or
            // isNeedShowNormalActionBar asks for the normal bar, and 0 otherwise; the insets pass
            // through unchanged.
            mFeaturedNestedScrollView.setOnApplyWindowInsetsListener { view: View, windowInsets: WindowInsets ->
                view.setPadding(
                    0,
                    if (showNormalActionBar || isNeedShowNormalActionBar) FeaturedUiUtils.getHeadHeight(
                        requireContext()
                    ) else 0, 0, 0
                )
                windowInsets
            }
            ViewCompat.requestApplyInsets(mFeaturedNestedScrollView)
        }
        mFeaturedNestedScrollView.postDelayed(handleViewInsetsRunnable, 100)
    }

    /**
     * Near the top means scrollY is below 0.3 of the action bar view height; with a height of 200,
     * a scrollY of 59 gives 0.295 and true, 60 gives 0.3 and false. It is false without an action
     * bar or view.
     */
    val isAtTop: Boolean
        get() {
            val actionBar = mTabActionBarHelper?.actionBar
            if (actionBar != null) {
                val actionBarView = actionBar.actionBarView as ActionBarView
                if (view != null) {
                    return mFeaturedNestedScrollView.scrollY * 1.0f / actionBarView.height < 0.3
                }
            }
            return false
        }

    /**
     * True in NC mode; on phones true only while the today-of-year card is EMPTY or GUIDE.
     */
    val isNeedShowNormalActionBar: Boolean
        get() = if (FragmentJumpUtil.isNCMode(activity)) true else {
            if (mTodayOfYearState != TodayOfYearCard.State.EMPTY && mTodayOfYearState != TodayOfYearCard.State.GUIDE) {
                false
            } else {
                true
            }
        }
    /**
     * Builds a new list on each read, wrapping every data item in FeaturedTypeItem; empty while
     * the view model has no value yet.
     */
    val dataItems: List<BaseMultiTypeItem>
        get() {
            val items: MutableList<BaseMultiTypeItem> = ArrayList()
            val data = mViewModel.allData.value
            if (data != null) {
                for (item in data) {
                    items.add(FeaturedTypeItem(item))
                }
            }
            DefaultLogger.e("FeaturedFragment", "getDataItems = " + items.size)
            return items
        }

    /**
     * Opaque action bar colour only in pad mode with NC mode on; every other case is transparent.
     */
    fun refreshActionBarBg(isPadMode: Boolean) {
        if (isPadMode && FragmentJumpUtil.isNCMode(activity)) {
            actionBar?.setBackgroundDrawable(
                ColorDrawable(
                    resources.getColor(R.color.gallery_action_bar_bg)
                )
            )
        } else {
            actionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Hidden in the picker; otherwise its width comes from the pad or phone integer resource,
     * given in dp.
     */
    fun initBottomBtn() {
        if (isFromPick) {
            mCustomizeBtn.visibility = View.GONE
        } else {
            mCustomizeBtn.visibility = View.VISIBLE
            val layoutParams = mCustomizeBtn.layoutParams
            if (FragmentJumpUtil.isNCMode(activity)) layoutParams.width =
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_customize_button_width_pad_dp)) else layoutParams.width =
                FeaturedUiUtils.dp2px(ResourceUtils.getInt(R.integer.featured_customize_button_width_dp))
            mCustomizeBtn.layoutParams = layoutParams
        }
        FolmeUtil.addAlphaPressAnim(mCustomizeBtn)
    }

    override fun getPageName(): String {
        return "featured"
    }

    /**
     * The flag holds the result for the last PEOPLE_AND_PETS entry, true when it has any
     * PeopleAndPetsItemData child.
     */
    fun updatePeopleCount(items: List<FeaturedDataItem>) {
        var hasPeople = false
        for (item in items) {
            if (item.type === MultiItemType.PEOPLE_AND_PETS) {
                hasPeople =
                    item.data.any { it is PeopleAndPetsItemData }
            }
        }
        if (hasPeople) {
            // The title is read only when people data exists.
            mViewModel.getPeopleAndGroupTitle()
        }
    }

    /**
     * Focus runs 500 ms later; each call posts one more run and does not remove earlier pending
     * ones.
     */
    fun postHandleItemFocus() {
        mRecyclerView.postDelayed(handleItemFocusRunnable, 500)
    }

    /**
     * Removes the observers, the animator listeners, the menu helper state, the adapter resources
     * and the pending runnables, since the list views go away while the fragment may stay.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        IntentUtil.resetIsBottomSheetDismissed() //重置BottomSheetDismiss
        mViewModel.allData.removeObserver(this)
        mViewModel.peopleAndGroupTitleData.removeObserver(mPeopleAndGroupTitleObserver)
        mFastToTopAnimator?.removeAllUpdateListeners() // 清理监听器
        mFastToTopAnimator = null //置空
        FeaturedMenuHelper.release()

        mMultiTypeAdapter?.release()

        releaseRunnable()

        // Cleared so configAttachStateChangeListener starts fresh if the view is built again.
        mRecyclerView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
        onAttachStateChangeListener = null
    }

    /**
     * In landscape or multi-window the lock action's enter point is capped by
     * album_action_simple_enter, and the trigger point follows it; an enter point of 300 with a
     * 200 dimension becomes 200.
     */
    private fun refreshActionEnterPoint() {
        if (mLockAction != null && isAdded) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                || ActivityCompat.isInMultiWindowMode(activity)
            ) {
                val point = resources.getDimensionPixelSize(R.dimen.album_action_simple_enter)
                mLockAction?.run {
                    mEnterPoint = min(point.toDouble(), mEnterPoint.toDouble()).toInt()
                    mTriggerPoint = mEnterPoint
                }
            }
        }
    }

    /**
     * The layout manager is detached before super.onDestroy; the page change callback and the
     * navigator listener are removed so neither points to this fragment afterwards.
     */
    override fun onDestroy() {
        mRecyclerView.setLayoutManager(null)
        super.onDestroy()
        DefaultLogger.i("FeaturedFragment", "fragment onDestroy")
        if (mTabActionBarHelper != null) {
            mTabActionBarHelper!!.removePageChangeCallback(mPageChangeListener)
            mTabActionBarHelper = null
        }
        Navigator.get(this)?.removeNavigatorStateListener(mStateListener)
    }

    /**
     * Request code 87 collects the returned Album parcelables into a fresh mOperationAlbums,
     * skipping other types, then hands the intent to the album cover handling; 88 passes a
     * successful result to the people cover handling; other codes go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            87 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mOperationAlbums = ArrayList()
                    val albums = data.getParcelableArrayListExtra<Parcelable>(
                        "extra_operation_albums_when_replace_cover"
                    )
                    if (albums?.isNotEmpty() == true) {
                        for (parcelable in albums) {
                            if (parcelable is Album) {
                                (mOperationAlbums as ArrayList<Album?>).add(parcelable as Album?)
                            }
                        }
                    }
                    handleActivityResultByReplaceAlbumCover(data)
                }
            }

            88 -> if (resultCode == Activity.RESULT_OK) {
                PeopleAndPetUtil.handleActivityResultByReplacePeopleCover(requireContext(), data)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Forces an update; the normal bar is chosen only when it is needed and the last state was
     * normal or NC mode is on.
     */
    fun refreshActionViewVisible() {
        setActionViewVisible(
            true,
            isNeedShowNormalActionBar && (mLastActionBarShowingState || FragmentJumpUtil.isNCMode(activity))
        )
    }

    /**
     * Applies the normal or immersive action bar through the tab helper. Unless init is true, it
     * acts only when the state differs from mLastActionBarShowingState, and it does nothing while
     * another tab is shown.
     */
    fun setActionViewVisible(init: Boolean, isShowNormal: Boolean) {
        if (mActivity == null || view == null) {
            return
        }
        if (!isFeaturedFragmentShowing) {
            DefaultLogger.d("FeaturedFragment", "not in feature fragment return")
            return  //如果不在推荐页，return
        }
        if (init || mLastActionBarShowingState != isShowNormal) {
            DefaultLogger.d("FeaturedFragment", "setActionViewVisible isShow = $isShowNormal")
            mLastActionBarShowingState = isShowNormal
            if (mTabActionBarHelper != null) {
                // The mask under the action bar is used only outside NC mode and is visible with
                // the immersive bar.
                if (mTabActionBarHelper!!.maskView != null && !FragmentJumpUtil.isNCMode(activity)) {
                    mTabActionBarHelper?.setMaskViewVisible(!isShowNormal)
                }
                if (isShowNormal) {
                    mTabActionBarHelper?.showNormalActionBar()
                } else {
                    mTabActionBarHelper?.showImmerseActionBar()
                }
                refreshActionBarBg(isShowNormal)
            }
        } else {
            DefaultLogger.d("FeaturedFragment", "setActionViewVisible return")
        }
    }

    /**
     * The featured page counts as shown only when the tab helper's current position is 1.
     */
    val isFeaturedFragmentShowing: Boolean
        get() = if (mTabActionBarHelper != null && mTabActionBarHelper!!.getCurrentPosition() == 1) true else false

    fun initStateListener() {
        // Locks the span width while the navigation slides from fromWidth to toWidth
        fun openSpanWidthLock(fromWidth: Int, toWidth: Int) {
            if (!isLandMode || mGirdLayoutManager == null) {
                return
            }
            mRecyclerView.handler.removeCallbacks(resetSlidingStatus)
            mRecyclerView.postDelayed(resetSlidingStatus, 5000)
            isSliding = true
            mRecyclerView.suppressLayout(true)

            val nextSpanCount = 30 - mFeaturedWindowStateManager!!.calculateLeftSpanSize(
                30, toWidth
            )
            val currentSpanCount = 30 - mFeaturedWindowStateManager!!.calculateLeftSpanSize(
                30, fromWidth
            )
            val currentSpanWidth = mGirdLayoutManager?.preCalculateItemBorderWidth(
                30,
                toWidth,
                nextSpanCount
            )
            if (currentSpanWidth != null) {
                mGirdLayoutManager?.openSpanWidthLock(
                    currentSpanWidth, currentSpanCount, toWidth,
                    fromWidth
                )
            }
            mRecyclerView.suppressLayout(false)
        }

        mStateListener = object : Navigator.NavigatorStateListener {
            override fun onNavigationOpenBegin() {
                super.onNavigationOpenBegin()
                DefaultLogger.d("FeaturedFragment", "onNavigationOpenBegin")
                // A second begin event while already sliding is ignored.
                if (!isLandMode || isSliding) return
                removeItemFocus()
                // Opening narrows the content from the full screen width to the width without the
                // navigation pane.
                openSpanWidthLock(
                    screenWidth,
                    screenWidth - navigationWidth
                )
            }

            override fun onNavigationOpenFinish() {
                DefaultLogger.d("FeaturedFragment", "onNavigationOpenFinish")
                super.onNavigationOpenFinish()
                if (!isLandMode) return
                // The fallback reset is no longer needed; the lock is released and the grid is
                // laid out again for the final width.
                mRecyclerView.handler.removeCallbacks(resetSlidingStatus)
                mGirdLayoutManager?.closeSpanWidthLock()
                isSliding = false
                mRecyclerView.requestLayout()
                setupPadView(true)
                postHandleItemFocus()
            }

            override fun onNavigationCloseBegin() {
                super.onNavigationCloseBegin()
                DefaultLogger.d("FeaturedFragment", "onNavigationCloseBegin")
                if (!isLandMode || isSliding) return
                removeItemFocus()
                // Closing widens the content from the width without the navigation pane back to
                // the full screen width.
                openSpanWidthLock(
                    screenWidth - navigationWidth,
                    screenWidth
                )
            }

            override fun onNavigationCloseFinish() {
                super.onNavigationCloseFinish()
                DefaultLogger.d("FeaturedFragment", "onNavigationCloseFinish")
                if (!isLandMode) return
                mRecyclerView.handler.removeCallbacks(resetSlidingStatus)
                mGirdLayoutManager?.closeSpanWidthLock()
                isSliding = false
                mRecyclerView.requestLayout()
                setupPadView(true)
                postHandleItemFocus()
            }
        }
        // Without a Navigator no navigation callbacks arrive and the span lock is never used.
        Navigator.get(this)?.addNavigatorStateListener(mStateListener)
    }

    private val mPageChangeListener: OriginalViewPager2.OnPageChangeCallback =
        object : OriginalViewPager2.OnPageChangeCallback() {
            // Position 1 is the featured tab; leaving it drops the item focus.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    // 切换到recommendPage时才触发handleItemFocusRunnable
                    mRecyclerView.post(handleItemFocusRunnable)
                } else {
                    removeItemFocus()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // The view model knows while the pager is not idle, which makes onChanged defer
                // refreshes.
                mViewModel.setPageScrollIng(state != OriginalViewPager2.SCROLL_STATE_IDLE)

                // A refresh skipped during scrolling runs once, as soon as the pager is idle.
                if (state == OriginalViewPager2.SCROLL_STATE_IDLE && mRefreshInterrupted) {
                    mRefreshInterrupted = false
                    refreshFeaturedData()
                }
            }
        }

    /**
     * Fallback and shared reset for the span width lock: clears sliding, re-enables layout and
     * closes the lock.
     */
    private val resetSlidingStatus: Runnable =
        Runnable {
            isSliding = false
            mRecyclerView.suppressLayout(false)
            mGirdLayoutManager?.closeSpanWidthLock()
        }
    /**
     * Overwritten with the configuration orientation in onCreate and onPause, then compared in
     * onStart.
     */
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * Refreshes the landscape flag and widths before setUpPageView, and checks density first so a
     * density change leads to a full reattach; the current data is then passed through onChanged
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DefaultLogger.d("FeaturedFragment", "onConfigurationChanged")
        isLandMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        navigationWidth = ConvertUtils.getNavigationWidth()
        screenWidth = ConvertUtils.dp2px(BaseBuildUtil.getCurScreenWidthInDip())
        checkDensityChange()
        setUpPageView()
        refreshActionEnterPoint()
        ViewCompat.requestApplyInsets(mFeaturedNestedScrollView)
        postHandleItemFocus()
        refreshCreationAndMore()
        mViewModel?.allData?.value?.let {
            onChanged(it)
        }
    }

    /**
     * In NC mode only, waits for the next global layout and then lets the adapter refresh its
     * creation and more views; the listener removes itself first so it runs once.
     */
    fun refreshCreationAndMore() {
        if (!FragmentJumpUtil.isNCMode(activity)) return
        mRootView?.run {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    mMultiTypeAdapter?.refreshCreationAndMore(mRecyclerView)
                }
            })
        }
    }

    /**
     * Null until the first checkDensityChange, which only stores the value.
     */
    private var previousDensity: Float? = null
    /**
     * Initial value comes from the context at construction; onConfigurationChanged keeps it up to
     * date.
     */
    var isLandMode: Boolean = MiscUtil.isLandMode(context)
    /**
     * Publishes the density to FeaturedUiUtils and sets mNeedNotifyAll when it differs from the
     * last one seen, for example 2.75 followed by 3.0.
     */
    fun checkDensityChange() {
        val currentDensity = resources.displayMetrics.density
        DefaultLogger.d("FeaturedFragment", "currentDensity = $currentDensity")
        FeaturedUiUtils.correctDensity = currentDensity
        if (previousDensity == null) {
            previousDensity = currentDensity
            return
        }
        if (previousDensity != currentDensity) {
            mNeedNotifyAll = true
            previousDensity = currentDensity
        }
    }

    /**
     * Drops only the adapter, so setUpPageView builds a new one for the new window, while the
     * layout managers are kept.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        DefaultLogger.d("FeaturedFragment", "onMultiWindowModeChanged")
        mMultiTypeAdapter = null
        setUpPageView()
        ViewCompat.requestApplyInsets(mFeaturedNestedScrollView)
        postHandleItemFocus()
    }

    /**
     * One padding policy shared by all instances and used both for the fragment's extra padding
     * and the grid spacing.
     */
    companion object {
        val policy: ExtraPaddingPolicy = ExtraPaddingPolicy.Builder()
            .setThresholds(
                420,
                800
            )
            .setPaddingsDp(20, 32, 40)
            .create()
    }

    override fun getSupportedAction(): Int {
        return 776
    }

    override fun onActionClick(actionId: Int) {
    }

    override fun getCompatInsertView(): View? {
        return null
    }

    /**
     * The section header opens the more page for that type, passing the picker state and the
     * position.
     */
    override fun onTypeItemHeadClick(type: MultiItemType, position: Int) {
        FeaturedJumpUtils.jumpToMorePage(context, type, isFromPick, position)
    }

    /**
     * Forwards the click with the picker view model and the number of items loaded for the type.
     */
    override fun onSubItemClick(
        type: MultiItemType,
        position: Int,
        subPosition: Int,
        itemData: BaseChildItemData,
        view: View,
        subView: View?,
        runnable: Runnable?,
    ) {
        FeaturedJumpUtils.clickItemToJump(
            context,
            type,
            itemData,
            position,
            subPosition,
            this,
            mPickViewModel,
            view,
            subView,
            runnable,
            isFromPick,
            mViewModel.getDataSizeByType(type)
        )
    }

    fun getAllFeatureData(): List<FeaturedDataItem>? {
        return mViewModel.allData.value
    }

    /**
     * Prepares the albums the menu will operate on, gives MoreItemData a card background, and
     * opens the people menu for people items or the generic long press menu. Both menus hold the
     * section's refresh events and hide the switch view while shown.
     */
    override fun onSubItemLongClick(
        type: MultiItemType, position: Int, subPosition: Int,
        itemData: BaseChildItemData, view: View,
    ) {
        // No long press menus in the picker.
        if (isFromPick) return
        if (type === MultiItemType.PHOTO_ALBUM) {
            if (itemData is AlbumChildItemData) {
                val album = itemData.getSource()
                // Other albums get no menu; any other album becomes the single operated album.
                if (Album.isOtherAlbums(album.getAlbumId())) {
                    return
                }
                mOperationAlbums = listOf(album)
            }
        } else if (type === MultiItemType.STICKY) {
            if (itemData is PinnedAlbumItemData) {
                // The pinned album is looked up in a coroutine; the menu below is shown without
                // waiting for that lookup.
                lifecycleScope.launch {
                    onSubItemLongClickCoroutine(itemData, this@FeaturedFragment)
                }
            }
        }

        // Holds the view's foreground while a menu is open, so it can be restored on dismiss.
        var foreground: Drawable? = null
        val addCardBackground = itemData is MoreItemData
        // For MoreItemData whose grandparent is a FeaturedCardViewGroup, the view gets a card
        // background with that card's colour and radius; onDismiss removes it.
        if (addCardBackground) {
            val groupView = view.parent?.parent
            val parentView = if (groupView is FeaturedCardViewGroup) {
                groupView
            } else {
                null
            }
            if (parentView != null) {
                val backgroundDrawable = CardDrawable(CardDrawable.CardState(), view.resources)
                backgroundDrawable.setCardBackgroundColor(parentView.cardBackgroundColor.defaultColor)
                backgroundDrawable.setRadiusAndRoundMode(parentView.radius.toInt(), 1)
                view.background = backgroundDrawable
            }
        }

        if (type == MultiItemType.PEOPLE_AND_PETS || type == MultiItemType.STICKY) {
            val isStickyPeopleAndPetsItem = isStickyPeopleAndPetsItem(itemData)
            // People menu for people data in the people section or for pinned items that
            // isStickyPeopleAndPetsItem accepts; the return keeps the generic menu from opening as
            // well.
            if (itemData is PeopleAndPetsItemData || isStickyPeopleAndPetsItem) {
                FeaturedMenuHelper.showPeopleMenuDialog(
                    this,
                    mAlbumDetailMenuHandler,
                    view,
                    type,
                    subPosition,
                    itemData,
                    this,
                    object : MaskLayerBuilder.OnVisibilityChangedListener {
                        // While the menu shows, focus is dropped, parents may not intercept the
                        // touch, refresh events for this type are held, the switch view hides and
                        // the foreground is removed.
                        override fun onShow() {
                            removeItemFocus()
                            view.parent?.requestDisallowInterceptTouchEvent(true)
                            mViewModel.setIsInterceptRefreshEvent(type, true)
                            showOrHideSwitchView(false, true)
                            foreground = view.foreground
                            view.foreground = null
                        }

                        // Undoes onShow in reverse and jumps the restored foreground to its
                        // current state so no stale pressed state is shown.
                        override fun onDismiss() {
                            view.parent?.requestDisallowInterceptTouchEvent(false)
                            mViewModel.setIsInterceptRefreshEvent(type, false)
                            showOrHideSwitchView()
                            handleItemFocus()
                            if (addCardBackground) {
                                view.background = null
                            }
                            view.foreground = foreground
                            view.foreground?.jumpToCurrentState()
                            foreground = null
                        }
                    })
                return
            }
        }

        FeaturedMenuHelper.showLongPressMenu(
            this, mAlbumDetailMenuHandler, view, type, subPosition,
            itemData, this, object : MaskLayerBuilder.OnVisibilityChangedListener {
                override fun onShow() {
                    removeItemFocus()
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                    mViewModel.setIsInterceptRefreshEvent(type, true)
                    showOrHideSwitchView(false, true)
                    foreground = view.foreground
                    view.foreground = null
                }

                override fun onDismiss() {
                    view.parent?.requestDisallowInterceptTouchEvent(false)
                    mViewModel.setIsInterceptRefreshEvent(type, false)
                    showOrHideSwitchView()
                    handleItemFocus()
                    if (addCardBackground) {
                        view.background = null
                    }
                    // The generic menu restores a foreground only when one was saved.
                    if (foreground != null) {
                        view.foreground = foreground
                        view.foreground.jumpToCurrentState()
                    }
                    foreground = null
                }
            })
    }


    /**
     * Called by the adapter for every item view so each gets the press animations.
     */
    override fun onTouchItemView(itemView: View) {
        mItemAnimHelper?.setTouchListenerForItemView(itemView)
    }

    /**
     * Picker pages apply the data at once. Other pages defer it while the pager scrolls, otherwise
     * they update the empty view and its height and the people title, then refresh the adapter.
     */
    override fun onChanged(items: List<FeaturedDataItem>) {
        DefaultLogger.d("FeaturedFragment", "featured data onChanged")

        if (isFromPick) {
            // The picker reads the people title on every change, without checking for people data.
            mViewModel.getPeopleAndGroupTitle()
            updateEmptyView(false)
            // The list's empty state comes from the picker-specific empty check.
            mRecyclerView.setIsEmpty(FeaturedDataUtils.PickerDataIsEmpty(items))
            mMultiTypeAdapter?.setData(dataItems)
        } else {
            if (mViewModel.isPageScrolling()) {
                mRefreshInterrupted = true
                return
            }
            val licenseState = mMultiTypeAdapter?.getCardLincenseState() == true
            // Emptiness also depends on the today-of-year card state and the adapter's card
            // licence state.
            val isFeatureDataEmpty =
                FeaturedDataUtils.isFeaturedDataEmpty(items, mTodayOfYearState, licenseState)
            // Non-empty data lets the empty container fill its parent; empty data gives it a
            // computed height.
            setOrderEmptyViewHeight(!isFeatureDataEmpty)
            updateEmptyView(isFeatureDataEmpty)
            updatePeopleCount(items)

            refreshFeaturedData()
        }
    }

    /**
     * An empty title or the one already shown is ignored; otherwise the adapter and the view model
     * both get it.
     */
    fun setPeopleAndPetsName(title: String) {
        val oldTitle = mMultiTypeAdapter?.getPeopleAndGroupTitle()
        if (!TextUtils.isEmpty(title) && !title.equals(oldTitle)) {
            mMultiTypeAdapter?.setPeopleAndGroupTitle(title)
            mViewModel.triggerPeopleAndPetTitle(title)
        }
    }

    fun updateEmptyView(isEmpty: Boolean) {
        if (isEmpty) {
            mOrderEmptyView.visibility = View.VISIBLE
            mRecyclerView.visibility = View.INVISIBLE
        } else {
            mOrderEmptyView.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * The height left for the empty view is the screen height minus the button, the action bar and
     * two margins, but never below featured_empty_min_height; 2400 minus 120, 150, 60 and 40 gives
     * 2030.
     */
    fun setOrderEmptyViewHeight(match: Boolean) {
        val layoutParams = mOrderEmptyView.layoutParams
        if (match) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            val minHeight = ResourceUtils.getDimentionPixelsSize(R.dimen.featured_empty_min_height)
            val availableHeight =
                ScreenUtils.getCurScreenHeight() - mCustomizeBtn.height - (actionBar?.height
                    ?: 0) - ResourceUtils.getDimentionPixelsSize(R.dimen.featured_ai_tip_layout_margin_bottom) - ResourceUtils.getDimentionPixelsSize(
                    R.dimen.featured_customize_button_margin_top
                )
            layoutParams.height = max(availableHeight, minHeight)
        }
        mOrderEmptyView.layoutParams = layoutParams
    }

    /**
     * Pushes the current data to the adapter, ends the second load phase, starts the second full
     * load when due, runs messages held back earlier and schedules focus; any exception is logged
     * instead of thrown.
     */
    fun refreshFeaturedData() {
        try {
            mMultiTypeAdapter?.updateList(dataItems, mViewModel.isNormalLoading)
            if (mViewModel.isSecondLoading) {
                mViewModel.updateLoadingStatus(FeaturedDataViewModel.LoadStatus.NORMAL)
            }
            loadAllDataSecondTimes()

            // 执行中断消息
            mViewModel.executeUnHandleMessage()
            postHandleItemFocus()
        } catch (e: Exception) {
            DefaultLogger.w("FeaturedFragment", e)
        }
    }

    /**
     * The second full load starts only outside the picker, during the first load phase and while
     * no full load is running.
     */
    fun loadAllDataSecondTimes() {
        if (!isFromPick) {
            if (mViewModel.isFirstLoading && !mViewModel.isAllDataLoading()) {
                mViewModel.secondRefreshAllData()
            }
        }
    }

    /**
     * Ignores a repeated state except in NC mode; a new state updates the action bar, the scroll
     * padding and the status bar, then reapplies the current data since emptiness depends on it.
     */
    override fun onStateChange(state: TodayOfYearCard.State) {
        DefaultLogger.d("FeaturedFragment", "onStateChange state=$state")
        if (activity == null) {
            return
        }
        if (state == mTodayOfYearState && !FragmentJumpUtil.isNCMode(activity)) {
            return
        }
        mTodayOfYearState = state
        onScrollChange()
        // The padding follows the new state, so an immersive card removes the head padding.
        changeScrollViewStatus(isNeedShowNormalActionBar)
        refreshStatusBar()
        mViewModel.allData.value?.let {
            onChanged(it)
        }
    }

    /**
     * Reloads the album data after the cover has been replaced.
     */
    override fun onSuccess(result: List<Pair<Album?, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult?>>) {
        super.onSuccess(result)
        mViewModel.getDataByType(MultiItemType.PHOTO_ALBUM)
    }

    /**
     * 当回调onStateChange时，需要刷新statusBar
     */
    fun refreshStatusBar() {
        val fragment = parentFragment
        if (fragment is HomeContentFragment) {
            fragment.homePageActionBarHelper
                ?.refreshStatusBar(fragment.homePageActionBarHelper.isShowImmerse)
        }
    }

    /**
     * Animates back to the top only when the list's top is above the screen. The offset falls
     * linearly from the distance to 0 over 500 ms; with a top of -1200 the scroll view goes to 600
     * at the midpoint.
     */
    fun scrollTopPosition() {
        if (!::mRecyclerView.isInitialized) {
            return
        }
        fastTopAnimationStop()

        val location = IntArray(2)
        mRecyclerView.getLocationOnScreen(location)
        val top = location[1]
        if (top < 0) {
            mFastToTopAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { animation: ValueAnimator ->
                    val fraction = (animation.animatedValue as Float)
                    val offset = (1 - fraction) * (-top)
                    mFeaturedNestedScrollView.smoothScrollTo(0, offset.toInt())
                }
                this.duration = 500
                start()
            }
        }
    }

    /**
     * Cancels a running animation and drops the animator, so a new one can start from the current
     * position.
     */
    fun fastTopAnimationStop() {
        if (mFastToTopAnimator?.isRunning == true) {
            mFastToTopAnimator?.cancel()
        }
        mFastToTopAnimator?.removeAllUpdateListeners()
        mFastToTopAnimator = null
    }

    /**
     * The rename runs in lifecycleScope, so it is cancelled with the fragment's lifecycle.
     */
    override fun handleRenameCard(id: Long, title: String?) {
        lifecycleScope.launch {
            handleRenameCardCoroutine(title, id)
        }
    }

    /**
     * True only for a PinnedAlbumItemData whose mType is 12 or 14; any other item or null gives
     * false.
     */
    fun isStickyPeopleAndPetsItem(itemData: BaseChildItemData?): Boolean {
        val stickyPeopleAndPetsItemData = itemData as? PinnedAlbumItemData
        return stickyPeopleAndPetsItemData?.mType == 12 ||
                stickyPeopleAndPetsItemData?.mType == 14
    }

    private var onAttachStateChangeListener: View.OnAttachStateChangeListener? = null
    /**
     * Cancels the pending exposure, focus and insets runs so none of them touch views after detach
     * or view destruction.
     */
    fun releaseRunnable() {
        mRecyclerView.removeCallbacks(handleItemExposeRunnable)
        mRecyclerView.removeCallbacks(handleItemFocusRunnable)
        mFeaturedNestedScrollView.removeCallbacks(handleViewInsetsRunnable)
    }

    /**
     * Keeps at most one listener on the list; on detach it removes itself and cancels the pending
     * runnables.
     */
    fun configAttachStateChangeListener() {
        if (onAttachStateChangeListener != null) {
            mRecyclerView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
        }
        onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                DefaultLogger.d("FeaturedFragment", "onViewDetachedFromWindow releaseRunnable")
                mRecyclerView.removeOnAttachStateChangeListener(this)
                releaseRunnable()
            }
        }
        mRecyclerView.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    /**
     * Runs on the IO dispatcher of lifecycleScope, since the cover and count update works outside
     * the main thread.
     */
    fun queryCardLicenseInfo() {
        lifecycleScope.launch(Dispatchers.IO) {
            queryCardLicenseInfoCoroutine()
        }
    }

    /**
     * Off the main thread it checks that card licences are enabled and the hint flag is not 0,
     * counts the active media, and then updates the rows on the main thread.
     */
    fun refreshCardLicenseHint() {
        if (context == null) return
        if (isFromPick) return
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            if (!CardLicenseUtils.cardLicenseEnable()) {
                return@launch
            }
            if (GalleryPreferences.CardLicense.getShowCardLicenseHintFlag() == 0) {
                return@launch
            }
            val activeCardLicenseMediaCount =
                cardLicenseRepositoryImpl.queryAllActiveCardLicenseMediaCount()
            withContext(Dispatchers.Main) {
                refreshCardLicenseHintUi(activeCardLicenseMediaCount, this@FeaturedFragment)
            }
        }
    }

    /**
     * A long press on a pinned album: the album row that it stands for becomes the album of the menu's
     * cover replacement. A pinned item without an album row leaves the operated albums as they were.
     */
    private suspend fun onSubItemLongClickCoroutine(itemData: PinnedAlbumItemData, fragment: FeaturedFragment) {
        // A fragment without a context gets no lookup.
        val context = fragment.context ?: return
        val album = withContext(Dispatchers.IO) {
            AlbumDataHelper.queryAlbumForPinned(context, itemData.localCollectionId)
        } ?: return
        fragment.mOperationAlbums = listOf(album)
    }

    /** Renames the story card off the main thread, then reloads the pinned section that shows it. */
    private suspend fun handleRenameCardCoroutine(title: String?, id: Long) {
        // A null or blank title changes nothing.
        if (title.isNullOrBlank()) {
            return
        }
        withContext(Dispatchers.IO) {
            StoryRepository.INSTANCE.renameCard(id, title)
        }
        // Checked after the IO work because the fragment may have been removed while it ran.
        if (isAdded) {
            mViewModel.getDataByType(MultiItemType.STICKY)
        }
    }

    /** Brings the card licence album's cover and count up to date while the function is on (runs on IO). */
    private fun queryCardLicenseInfoCoroutine() {
        if (CardLicenseUtils.cardLicenseEnable()) {
            VirtualAlbumUtil.internalUpdateCardLicenseCoverCount()
        }
    }

    /**
     * With active card licence media, the card licence hint row checks again whether it shows (its holder reads
     * the preference on the "card_license_hint_key" payload).
     */
    private fun refreshCardLicenseHintUi(activeCardLicenseMediaCount: Int, fragment: FeaturedFragment) {
        // Nothing happens without active media or after the fragment left its host.
        if (!fragment.isAdded || activeCardLicenseMediaCount <= 0) {
            return
        }
        val adapter = fragment.mMultiTypeAdapter ?: return
        // Every position of the CARD_LICENSE_HINT type gets a partial change with the count as
        // payload, so only its holder rebinds.
        for (position in 0 until adapter.itemCount) {
            if (adapter.getItemViewType(position) == MultiItemType.CARD_LICENSE_HINT.type) {
                adapter.notifyItemChanged(position, ArrayMap<String, Any>().apply {
                    put("card_license_hint_key", activeCardLicenseMediaCount)
                })
            }
        }
    }
}
