/*
 * Shows the user's stories as a grid of cards, with an empty page when there are none, and a
 * long-press menu to pin, unpin or rename a card. Lists from the view model's storyData flow into
 * the adapter, the photo total and a page-view report. Its tipsEvent stream raises toasts or the
 * rename dialog, whose title goes back to the view model through execRename. updateLayoutPrams
 * sizes the grid from the root width and attaches the adapter on its first pass. Configuration
 * changes re-run it after the next global layout, and every view getter needs mRootView to be
 * inflated first.
 */
package com.miui.gallery.biz.story.all.ui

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
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.HyperGridLayoutManager

import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.arch.events.SingleLiveEvent
import com.miui.gallery.biz.story.all.adapter.StoryListAdapter
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.all.router.StoryRouterUtil
import com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.mask.Mask
import com.miui.gallery.ui.mask.MaskLayerBuilder
import com.miui.gallery.ui.mask.showRoundRectMenu
import com.miui.gallery.util.AccessibilityUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.ConvertUtils
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.TranslateNavigatorStateManager
import com.miui.gallery.util.logger.DefaultLogger

import kotlinx.coroutines.launch

import miuix.appcompat.app.AppCompatActivity
import miuix.navigator.app.NavigatorActivity
import miuix.recyclerview.widget.RecyclerView
import miuix.springback.view.SpringBackLayout

class StoryListFragment : OtherNavigatorBaseFragment() {

    /**
     * Assigned in onInflateView. Each view getter below runs findViewById on it at every access,
     * so reading any of them before inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var mRootView: View

    private val mEmptyContainer: LinearLayout
        get() = mRootView.findViewById<LinearLayout>(R.id.ll_story_empty_container)!!

    val mCardListContainer: FrameLayout
        get() = mRootView.findViewById<FrameLayout>(R.id.fl_card_list_container)!!

    private val mSpringBackLayout: SpringBackLayout
        get() = mRootView.findViewById<SpringBackLayout>(R.id.spring_back_layout)!!

    val mRvCardList: RecyclerView
        get() = mRootView.findViewById<RecyclerView>(R.id.rv_all_story_card)!!

    /**
     * viewModels() scopes the view model to this fragment rather than to the activity.
     */
    private val viewModel: StoryListViewModel by viewModels()

    private var navigatorStateManager: TranslateNavigatorStateManager? = null
    /**
     * Written by updateLayoutPrams. The lazy adapter also reads it once, when first created, so
     * the adapter starts with whatever value it holds at that moment.
     */
    private var isWidthLarger = false
    /**
     * Lets onResume send the up-button focus event on the first resume only.
     */
    private var mIsFirst = true
    /**
     * Sum of mediaCount over the most recently delivered story list. trackView reports it.
     */
    private var photoNum = 0

    /**
     * One animation instance is reused for every click. The click handler calls clearAnimation
     * before startAnimation so a running title animation restarts.
     */
    private val titleAnimation by lazy {
        StoryRouterUtil.generateJumpAnimation()
    }

    private val mListAdapter: StoryListAdapter by lazy {
        StoryListAdapter(isWidthLarger).apply {
            // Opens the detail page for the clicked story. The trailing callback replays the title
            // animation on textLayout, and skips it if the activity is finishing or destroyed by
            // then.
            onItemClickListener = StoryListAdapter.OnItemClickListener { view, animateView, textLayout, storyItem, _ ->
                StoryRouterUtil.launchDetailPage(mActivity, storyItem.getId(), view, animateView) {
                    mActivity?.takeIf { !it.isFinishing && !it.isDestroyed }?.run {
                        textLayout.clearAnimation()
                        textLayout.startAnimation(titleAnimation)
                    }
                }
            }
            // Hides the up button from accessibility while the menu is open; the menu's onDismiss
            // restores it. Returning true consumes the long press.
            onItemLongClickListener = StoryListAdapter.OnItemLongClickListener { view, storyItem, _ ->
                changeActionBarImportantForAccessibility(false)
                showMenu(view, storyItem)
                true
            }
        }
    }

    /**
     * Cell width and spacing are configured in updateLayoutPrams just before it is attached to the
     * list.
     */
    private val mLayoutManager: HyperGridLayoutManager by lazy {
        HyperGridLayoutManager(mActivity, 0)
    }

    /**
     * Set in onPause so that the next onResume reports the page view again.
     */
    private var isReportTrace = false

    /**
     * The dialog passes back only the new title, so the card is taken from the last tips event via
     * peekContent. If that event is no longer ShowRenameDialog, the title is dropped. Being lazy,
     * the same instance is reattached to a restored dialog in onActivityCreated.
     */
    private val onRenameDoneListener: StoryAlbumRenameDialog.OnRenameDoneListener by lazy {
        StoryAlbumRenameDialog.OnRenameDoneListener { title ->
            (viewModel.tipsEvent.value as? SingleLiveEvent<StoryEvent?>)?.peekContent()?.let {
                if (it is StoryEvent.ShowRenameDialog) {
                    viewModel.execRename(it.card, title)
                }
            }
        }
    }

    private fun initLiveDataObserver() {
        // Order matters: trackView reads mListAdapter.itemCount and photoNum, so both must be
        // refreshed before it runs. Any open long-press menu is dismissed because its story may
        // have changed.
        viewModel.storyData.observe(this) { list ->
            lifecycleScope.launch {
                mask?.dismiss()
                mListAdapter.update(list)
                photoNum = getPhotoNum(list)
                trackView()
                toggleShowEmptyPage(list.isEmpty())
            }
        }
        viewModel.tipsEvent.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // Only toast and rename-dialog events are acted on; any other event kind falls
                // through the when without effect.
                when (it) {
                    is StoryEvent.ShowToast -> {
                        ToastUtils.makeText(mActivity, it.res)
                    }
                    is StoryEvent.ShowRenameDialog -> {
                        // This tag must match the lookup in onActivityCreated, which reconnects
                        // the listener after recreation. showAllowingStateLoss lets the dialog
                        // appear even after state has been saved.
                        StoryAlbumRenameDialog.newInstance(it.card.title)
                            .setOnRenameDoneListener(onRenameDoneListener)
                            .showAllowingStateLoss(
                                childFragmentManager,
                                "StoryAlbumRenameDialog"
                            )
                    }
                }
            }
        }
    }

    /**
     * Changes only the up button inside the action bar view. It is called with false on long press
     * and with true when the menu is dismissed.
     */
    private fun changeActionBarImportantForAccessibility(importantForAccessibility: Boolean) {
        if (actionBar != null) {
            actionBar?.actionBarView?.apply {
                val upView = findViewById<View>(R.id.up)
                if (importantForAccessibility) {
                    upView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                } else{
                    upView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                }
            }
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mRootView must be assigned first, because the view lookups used by initActionBar and
        // updateLayoutPrams all search inside it.
        mRootView =
            inflater.inflate(R.layout.fragment_story_list, container, false)
        initActionBar()
        // Does not measure here. It posts its work to the list, so it reads the root size at a
        // later pass of the message loop.
        updateLayoutPrams()
        initLiveDataObserver()
        container?.run {
            this.setBackgroundResource(R.color.journey_story_list_bg_color)
        }
        initNavigatorStateManager(mRootView as ViewGroup)
        return mRootView
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
    }

    override fun enableActionBarBlur(): Boolean {
        return true
    }

    override fun getCompatInsertView(): View? {
        return null
    }

    override fun getChildFragment(): miuix.appcompat.app.Fragment {
        return this
    }

    /**
     * With full-screen gesture navigation, the list keeps its own left and right padding and takes
     * only top and bottom from the inset. Otherwise all four sides come from the inset. A null
     * inset leaves the padding unchanged.
     */
    override fun onContentInsetChanged(inset: Rect?) {
        super.onContentInsetChanged(inset)
        val activity = mActivity ?: return
        inset?.let {
            if (BaseScreenUtil.isFullScreenGestureNav(activity)) {
                mRvCardList.setPadding(mRvCardList.paddingLeft, inset.top, mRvCardList.paddingRight, inset.bottom)
            }else {
                mRvCardList.setPadding(inset.left, inset.top, inset.right, inset.bottom)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val renameDialog =
            childFragmentManager.findFragmentByTag("StoryAlbumRenameDialog") as? StoryAlbumRenameDialog
        // A dialog restored after recreation has no listener. It is reattached only when there is
        // saved state.
        savedInstanceState?.run {
            renameDialog?.run {
                this.setOnRenameDoneListener(onRenameDoneListener)
            }
        }
        // On a pad in NC mode, the blend text effect stays off until the list has laid out at
        // least one child. Then the listener removes itself, turns the effect on and rebinds every
        // item.
        if (FragmentJumpUtil.isNCMode(mActivity) && BaseBuildUtil.isPad()) {
            mListAdapter.useBlendTextEffect = false
            mRvCardList.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (mRvCardList.childCount > 0) {
                        DefaultLogger.e("BaseFragment", "the view render is complete")
                        if (mRvCardList.viewTreeObserver.isAlive) {
                            mRvCardList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                        mListAdapter.useBlendTextEffect = true
                        mRvCardList.adapter?.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onPause, so each return to the foreground after a pause reports one more page
        // view.
        if (isReportTrace) {
            isReportTrace = false
            trackView()
        }
        if (mIsFirst) {
            mIsFirst = false
            setUpViewAccessibilty()
        }
    }

    /**
     * Posts a focused accessibility event to the up button, but only if it is shown and not
     * already focused. It also runs whenever option menu views are added.
     */
    private fun setUpViewAccessibilty() {
        val upView = actionBar?.actionBarView?.findViewById<View>(R.id.up)
        upView?.run {
            if (!this.isAccessibilityFocused && this.isShown) {
                post { this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isReportTrace = true
    }

    private fun trackView() {
        val params = mutableMapOf<String, Any?>()
        params["tip"] = "403.134.0.1.37873"
        // The first adapter item supplies the album name. An empty list sends an empty name and an
        // album count of zero.
        params["album_name"] = if (mListAdapter.itemCount > 0) {
            mListAdapter.getItem(0).title
        } else {
            ""
        }
        params["album_num"] = mListAdapter.itemCount
        params["photo_num"] = photoNum
        TrackController.trackView(params)
    }

    /**
     * Example: items with mediaCount 5, 0 and 12 give 17. An empty list gives 0.
     */
    private fun getPhotoNum(list: List<StoryItem>): Int {
        var count = 0
        list.forEach {
            count += it.mediaCount
        }
        return count
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DefaultLogger.w(
            "BaseFragment",
            "onConfigurationChanged: width[${newConfig.screenWidthDp}], height[${newConfig.screenHeightDp}]"
        )
        // On pads and on large-screen foldables that pass the orientation check, null is passed so
        // updateLayoutPrams compares the measured root itself. Elsewhere the configuration
        // decides; for example, 800dp by 400dp gives true.
        addOnGlobalLayoutListener(when {
            (BaseBuildUtil.isPad() || (BaseBuildUtil.isFoldableDevice() && BaseBuildUtil.isLargeScreenIndependentOrientation())) -> {
                null
            }
            else -> {
                newConfig.screenWidthDp > newConfig.screenHeightDp
            }
        })

        navigatorStateManager?.onConfigurationChanged(newConfig)
    }

    /**
     * At most one pending listener exists. A new configuration change removes the previous one
     * first, so only the latest widthLarger value is applied. Each listener removes itself on its
     * first global layout.
     */
    private var mRcvLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private fun addOnGlobalLayoutListener(widthLarger: Boolean?) {
        DefaultLogger.d("BaseFragment", "addOnGlobalLayoutListener")
        mRcvLayoutListener?.run { mRootView.viewTreeObserver.removeOnGlobalLayoutListener(this) }
        mRcvLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateLayoutPrams(widthLarger)
                mRcvLayoutListener = null
            }
        }
        mRootView.viewTreeObserver.addOnGlobalLayoutListener(mRcvLayoutListener)

    }

    /**
     * Exactly one of the empty page and the card list is visible at a time.
     */
    private fun toggleShowEmptyPage(showEmptyPage: Boolean) {
        mEmptyContainer.visibility = if (showEmptyPage) View.VISIBLE else View.GONE
        mCardListContainer.visibility = if (showEmptyPage) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy mLayoutManager instance is reused by the next view's list in updateLayoutPrams.
        // A RecyclerView layout manager can be attached to only one list at a time, so it is
        // detached here.
        mRvCardList.layoutManager = null
    }

    override fun onDestroy() {
        super.onDestroy()
        navigatorStateManager?.unregister(activity)
    }

    /**
     * Unregisters any earlier manager before creating one bound to the new root, so re-inflation
     * does not leave two registered. onDestroy unregisters the last one.
     */
    private fun initNavigatorStateManager(group: ViewGroup) {
        navigatorStateManager?.unregister(activity)
        navigatorStateManager = object : TranslateNavigatorStateManager(activity, group) {}
        navigatorStateManager?.register(activity)
    }

    /**
     * The two branches are exclusive. A NavigatorActivity gets the title and background color even
     * when TalkBack is on. Other activities get the traversal order only when TalkBack is enabled.
     */
    private fun initActionBar() {
        mActivity?.run {
            when {
                this is NavigatorActivity -> {
                    this@StoryListFragment.actionBar?.run {
                        setTitle(R.string.all_story_title)
                        setBackgroundDrawable(
                            ColorDrawable(
                                (this@StoryListFragment.resources.getColor(R.color.journey_story_list_bg_color))
                            )
                        )
                    }
                }
                AccessibilityUtils.isTalkBackEnabled(this) -> {
                    // Leaves initActionBar entirely when the activity is not an AppCompatActivity.
                    val appCompatActionBar = (this as? AppCompatActivity)?.appCompatActionBar ?: return
                    val actionBarView = appCompatActionBar.actionBarView
                    actionBarView?.run {
                        mSpringBackLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                        // set the traversal order between the action bar and the list
                        setAccessibilityTraversalBefore(mSpringBackLayout.id)
                        mSpringBackLayout.accessibilityTraversalAfter = this.id
                    }
                }
            }
        }
    }

    override fun onOptionsMenuViewAdded(menu: Menu, menuView: Menu) {
        super.onOptionsMenuViewAdded(menu, menuView)
        setUpViewAccessibilty()
    }

    /**
     * Spacing depends on the root width in dp, with strict thresholds. If px2dp gives 360, which
     * is at most 420, spacing is 12dp and side padding 22dp. 600 gives 20dp and 28dp, and 900
     * gives 24dp and 40dp. A width of exactly 420 falls into the smallest tier.
     */
    private fun updateLayoutPrams(widthLarger: Boolean? = null) {
        mRvCardList.post {
            val dp: Int = ConvertUtils.px2dp(mRootView.width)
            val columnSpacing: Float
            val horizontalSpacing: Int
            if (dp > 800) {
                columnSpacing = ConvertUtils.dp2px(24).toFloat()
                horizontalSpacing = ConvertUtils.dp2px(40)
            } else if (dp > 420) {
                columnSpacing = ConvertUtils.dp2px(20).toFloat()
                horizontalSpacing = ConvertUtils.dp2px(28)
            } else {
                columnSpacing = ConvertUtils.dp2px(12).toFloat()
                horizontalSpacing = ConvertUtils.dp2px(22)
            }
            mLayoutManager.run {
                setMinCellWidth(ConvertUtils.dp2px(217))
                setColumnSpacing(columnSpacing)
                setRowSpacing(columnSpacing)
            }
            mRvCardList.layoutManager = mLayoutManager
            mSpringBackLayout.setPadding(horizontalSpacing, 0, horizontalSpacing, 0)

            // An explicit argument from onConfigurationChanged wins. Otherwise NC mode in
            // landscape forces true, and failing that the measured root decides. Before the first
            // layout, a width and height of 0 compare as false.
            isWidthLarger = when {
                widthLarger != null -> {
                    DefaultLogger.i(
                        "BaseFragment",
                        "updateLayoutPrams[onConfigurationChanged]: notLargeScreen widthLarger[${widthLarger}]"
                    )
                    widthLarger
                }
                FragmentJumpUtil.isNCMode(mActivity) && MiscUtil.isLandMode(mActivity) -> {
                    DefaultLogger.i("BaseFragment", "updateLayoutPrams: isNCMode")
                    true
                }
                else -> {
                    mRootView.width.let { width ->
                        mRootView.height.let { height ->
                            DefaultLogger.i(
                                "BaseFragment",
                                "updateLayoutPrams: width[${width}], height[${height}]"
                            )
                            width > height
                        }
                    }
                }
            }

            // The adapter is attached only on the first pass of each inflated list. Later passes
            // only push the new ratio to the already attached adapter.
            if (mRvCardList.adapter != null) {
                mListAdapter.updateRatio(isWidthLarger)
            } else {
                mListAdapter.updateRatio(isWidthLarger, false)
                mRvCardList.adapter = mListAdapter
            }
        }
    }

    private var mask: Mask? = null
    /**
     * Blocks the parent from intercepting touches while the menu is open; onDismiss releases it.
     * The pinned state chooses between the pin menu and the unpin menu.
     */
    private fun showMenu(v: View, data: StoryItem) {
        //之前显示的蒙层，如果没有消除，先消除
        mask?.dismiss()
        v.parent?.requestDisallowInterceptTouchEvent(true)

        val isAlbumPinned =
            PinnedOperationManager.isAlbumPinned(10, data.albumId)
        val menuRes = if (isAlbumPinned) {
            R.menu.featured_unpin_time_menu
        } else {
            R.menu.featured_time_menu
        }
        mask = v.showRoundRectMenu(mActivity as FragmentActivity, menuRes, object :
            MaskLayerBuilder.OnVisibilityChangedListener {
            override fun onDismiss() {
                changeActionBarImportantForAccessibility(true)
                v.parent?.requestDisallowInterceptTouchEvent(false)
            }

            override fun onShow(){}
        }) {
            // The chosen action goes to the view model first. The long-press report follows for
            // any selected item and carries that item's title.
            when (it?.itemId) {
                R.id.pin_to_collection -> {
                    viewModel.pinCard(data, true)
                }
                R.id.unpin_from_collection -> {
                    viewModel.pinCard(data, false)
                }
                R.id.edit_time_name -> {
                    viewModel.renameCard(data.card)
                }
            }
            // The album name comes from the long-pressed story, not from the first card.
            val albumName = data.getAlbumName()
            TrackReportUtil.trackCardLongClick(
                "403.143.2.1.44537",
                "时光",
                "时光",
                albumName,
                it!!.title.toString()
            )
        }
    }
}
