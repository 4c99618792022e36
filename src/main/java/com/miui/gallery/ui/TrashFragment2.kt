/*
 * Shows the trash bin as a grid of deleted media and lets the user restore or permanently delete
 * checked items, empty the whole bin, and see a VIP retention banner. onInflateView builds the
 * grid and the banner. onViewInflated sets up the action bar, observes TrashViewModel and starts
 * two background jobs: one pulls the delete list and one requests VIP info. Each published list
 * flows through registerLiveData1 into TrashAdapter2, which also decides between the empty page
 * and the purge-all button. Multi-selection runs through EditableListViewWrapper and
 * ChoiceModeListener. Every purge path ends in a confirm dialog, then doPurge and purgeProcess,
 * which run the work in a ProcessTask.
 */
package com.miui.gallery.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.ActionMode
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.KeyboardShortcutInfo
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager

import com.miui.gallery.Config
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.TrashAdapter2
import com.miui.gallery.analytics.TimeMonitor
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.AutoTracking
import com.miui.gallery.cloud.account.AccountCache
import com.miui.gallery.concurrent.Future
import com.miui.gallery.concurrent.FutureHandler
import com.miui.gallery.concurrent.ThreadPool
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.trash.TrashBinItem
import com.miui.gallery.trash.TrashTipsUtils
import com.miui.gallery.trash.TrashUtils
import com.miui.gallery.ui.KeyboardShortcutGroupManager.OnKeyShortcutCallback
import com.miui.gallery.ui.photoPage.EnterTypeUtils
import com.miui.gallery.util.AccessibilityUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.FormatUtil
import com.miui.gallery.util.GalleryIntent.CloudGuideSource
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.SyncUtil
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.ViewSetTagUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.viewmodel.TrashViewModel
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.ceil

import kotlinx.coroutines.launch

import miui.gallery.support.actionbar.ActionBarCompat

class TrashFragment2 : BaseMediaFragment() {
    /**
     * Created with the fragment and registered with the wrapper in initRv.
     * TrashKeyboardShortcutCallback also calls it directly, so there is only one listener and one
     * current ActionMode.
     */
    private val mChoiceListener = ChoiceModeListener()
    private lateinit var mContentView: View
    private lateinit var mEmptyPageView: View
    /**
     * Holds the job that startPullDeleteList submits. onDestroy cancels it and clears it.
     */
    private var mPullDeleteListFuture: Future<*>? = null
    private lateinit var mRecyclerView: GalleryRecyclerView
    private lateinit var mRecyclerViewWrapper: EditableListViewWrapper
    private lateinit var mTrashAdapter : TrashAdapter2
    private lateinit var mTrashButton: View
    private lateinit var mVipInfoView : TrashMessageView
    /**
     * Set only in global builds, in onViewInflated. In every other build it stays null, so
     * updateVipInfoViewAccessibility does nothing there.
     */
    private var mAccess: AccessibilityManager? = null
    /**
     * The user info the banner and adapter were last configured with. isUserInfoChanged compares
     * it against TrashUtils.getLastUserInfo and overwrites it whenever it reports a change, so
     * configUserInfo reads it only after that check has run.
     */
    private var mLastUserInfo: TrashUtils.UserInfo? = null
    /**
     * Re-runs the banner clickability check whenever the accessibility state flips. It is added in
     * onViewInflated and removed in onDestroyView, and only in global builds.
     */
    private val accessibilityListener =
        AccessibilityManager.AccessibilityStateChangeListener { updateVipInfoViewAccessibility() }
    private val mShortcutCallback = TrashKeyboardShortcutCallback()
    /**
     * Lazy, so the view model is obtained on first use. Passing this to ViewModelProvider scopes
     * it to the fragment rather than the activity.
     */
    private val mTrashViewModel: TrashViewModel by lazy { ViewModelProvider(this)[TrashViewModel::class.java] }
    /**
     * Size of the most recent list applied by registerLiveData1. Recovery and purge tracking
     * report it as count_extra.
     */
    private var mOriginCount = 0

    /**
     * initRv must run before initUserInfoView. configUserInfo ends by calling
     * mTrashAdapter.setUserInfo, and mTrashAdapter is a lateinit that initRv assigns.
     */
    override fun onInflateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        mContentView = inflater.inflate(R.layout.trash,viewGroup,false)
        initRv()
        initUserInfoView()
        return mContentView
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Registration under key_dialog_trashlist happens only when the home activity is not
        // handling the dialog. onDestroy checks the same condition before unregistering, and both
        // purge flows open their confirmation dialog under the same key.
        if (!GoogleSyncUtil.handleGoogleDialogByHomeActivity(activity)) {
            GoogleSyncUtil.registerForIndentResult("key_dialog_trashlist", activity)
        }
    }

    /**
     * The order depends on initRv having run during inflation. updateConfigChange casts the
     * recycler view's layout manager, and registerLiveData writes into the adapter and the
     * empty-page views. The VIP margins are set here from the current padding and again in
     * onExtraPaddingChanged.
     */
    override fun onViewInflated(view: View, bundle: Bundle?) {
        super.onViewInflated(view, bundle)
        setExtraHorizontalPaddingEnable(true)
        initActionBar()
        registerLiveData()
        updateConfigChange(resources.configuration)
        startPullDeleteList()
        setupVipContainerMargins(extraHorizontalPadding)
        if (BuildUtil.isGlobal()) {
            mAccess = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
            updateVipInfoViewAccessibility()
            mAccess?.addAccessibilityStateChangeListener(accessibilityListener)
        }
    }

    override fun onExtraPaddingChanged(extraPadding: Int) {
        super.onExtraPaddingChanged(extraPadding)
        // Keeps the banner lined up with the grid whenever the base class changes the extra
        // horizontal padding.
        setupVipContainerMargins(extraPadding)
    }

    /**
     * The layout must contain vip_container, because the !! fails otherwise. Margins change only
     * when the layout params are MarginLayoutParams; other params are left untouched.
     */
    private fun setupVipContainerMargins(horizontalPadding: Int) {
        val vipContainer: LinearLayout = mContentView.findViewById<LinearLayout>(R.id.vip_container)!!
        val params = vipContainer.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.leftMargin = horizontalPadding
            params.rightMargin = horizontalPadding
            vipContainer.layoutParams = params
        }
    }

    /**
     * A null rect is ignored. From API level VANILLA_ICE_CREAM on, the content view takes the
     * left, top and right insets. The bottom inset becomes recycler view padding, so the last row
     * can scroll clear of it. Earlier versions apply only the top inset.
     */
    override fun onContentInsetChanged(rect: Rect?) {
        super.onContentInsetChanged(rect)
        if (rect != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)  {
                mContentView.setPadding((rect.left), rect.top, rect.right, 0)
                mRecyclerView.setPadding(0, 0, 0, rect.bottom)
            } else {
                mContentView.setPadding(0, rect.top, 0, 0)
            }
        }
    }

    /**
     * With accessibility enabled and touch exploration on, the banner becomes neither clickable
     * nor focusable. When either is off, both flags are set back to true.
     */
    private fun updateVipInfoViewAccessibility() {
        mAccess?.apply {
            val shouldDisable = isEnabled && isTouchExplorationEnabled
            mVipInfoView.isClickable = !shouldDisable
            mVipInfoView.isFocusable = !shouldDisable
        }
    }

    /**
     * Pause and resume are forwarded to the view model so list loading follows the base fragment's
     * loading state.
     */
    override fun pauseDataLoading() {
        super.pauseDataLoading()
        mTrashViewModel.pauseLoading()
    }

    override fun resumeDataLoading() {
        super.resumeDataLoading()
        mTrashViewModel.resumeLoading()
    }

    /**
     * Runs TrashUtils.pullDeleteListFromServer on the misc pool. The job's return value is always
     * null and is never read; only the Future is kept, so it can be cancelled.
     */
    private fun startPullDeleteList() {
        mPullDeleteListFuture = ThreadManager.getMiscPool().submit(ThreadPool.Job<Boolean?> {
            TrashUtils.pullDeleteListFromServer()
            null
        })
    }

    private fun initActionBar() {
        // The purge-all button lives in the action bar's end slot. It starts hidden, and
        // registerLiveData1 shows it only when the list is non-empty. Taps go through
        // throttleClick to purgeAll.
        mTrashButton = ActionBarCompat.setCustomEndViewOnly(actionBar, mActivity, R.layout.trash_action_bar)
        FolmeUtil.addAlphaPressAnim(mTrashButton)
        mTrashButton.throttleClick { purgeAll() }
        mTrashButton.visibility = View.GONE
        ActionBarCompat.setResizable(actionBar, false)
        // Screen readers are told this is a Button with the cleaner_empty label, whatever the
        // inflated view class is.
        mTrashButton.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = getString(R.string.cleaner_empty)
                info.className = Button::class.java.name
            }
        }
        // With TalkBack on, the button takes focus right away and announces that focus.
        if (AccessibilityUtils.isTalkBackEnabled(context)) {
            mTrashButton.isFocusable = true
            mTrashButton.requestFocus()
            mTrashButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    private fun registerLiveData() {
        // Each list emission launches a coroutine in lifecycleScope that hands the list to
        // registerLiveData1.
        mTrashViewModel.trashListLiveData.observe(this, Observer{
            lifecycleScope.launch {
                registerLiveData1(this@TrashFragment2,it)
            }
        })
        // Sets the title on every emission. The subtitle is the formatted total size, or empty
        // when the total is exactly 0L.
        mTrashViewModel.trashTotalSizeLiveData.observe(this, Observer{
            val actionBarSub = actionBar
            actionBarSub?.title = getString(R.string.trash_bin)
            if (it == null || it != 0L) {
                val text = FormatUtil.formatFileSize(requireContext(), it!!)
                actionBarSub?.subtitle = text
            } else {
                actionBarSub?.subtitle = ""
            }
        })
        // Loading starts only after both observers above are attached.
        mTrashViewModel.startLoading()
    }

    /**
     * Builds the grid. The column count here is the portrait value; updateConfigChange may later
     * switch it to the landscape value. The adapter gets the same span count and vertical spacing
     * as the decoration.
     */
    private fun initRv(){
        mEmptyPageView  = mContentView.findViewById<View>(android.R.id.empty)!!
        mEmptyPageView.visibility = View.GONE
        mRecyclerView = mContentView.findViewById<GalleryRecyclerView>(R.id.recycler_view)!!
        mRecyclerViewWrapper = EditableListViewWrapper(mRecyclerView, this)
        val numColumns: Int = resources.getInteger(R.integer.thumbnail_columns)
        val verticalSpacing = resources.getDimensionPixelOffset(R.dimen.micro_thumb_vertical_spacing)
        val layoutManager: GalleryGridLayoutManager = GalleryGridLayoutManager(mActivity, numColumns)
        val horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.micro_thumb_horizontal_spacing)
        val itemSpacingDecoration = GridItemSpacingDecoration(
            mRecyclerView,
            false,
            horizontalSpacing,
            verticalSpacing
        )
        mFastScrollerMarginTop = resources.getDimensionPixelSize(R.dimen.fast_scroller_margin_top_to_time_line)
        val adapter = TrashAdapter2(mActivity)
        adapter.setSpacing(verticalSpacing)
        adapter.setSpanCount(numColumns)
        // Stable ids let checkedIds turn checked positions into item ids through getItemId.
        adapter.setHasStableIds(true)
        mTrashAdapter = adapter
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(itemSpacingDecoration)
        mRecyclerView.isFastScrollEnabled = true
        // Whenever the fast scroller changes state, the wrapper resets its touch view through
        // reductionTouchView.
        mRecyclerView.setOnFastScrollerStateChangedListener {
            mRecyclerViewWrapper.reductionTouchView()
        }
        // Item change animations are switched off for this grid.
        mRecyclerView.itemAnimator = null
        mRecyclerView.setFastScrollerTopMargin(mFastScrollerMarginTop)
        // The adapter itself is passed as the scrolling calculator for the fast scroller.
        mRecyclerView.setScrollingCalculator(mTrashAdapter)
        mRecyclerView.hasFixedSize()

        mRecyclerViewWrapper.setAdapter(mTrashAdapter)
        // Only items whose view class simple name is TrashGridItem get the wrapper's touch
        // animation.
        mRecyclerViewWrapper.setHandleTouchAnimItemType(TrashGridItem::class.java.simpleName)
        mRecyclerViewWrapper.enableChoiceMode(true)
        mRecyclerViewWrapper.enterChoiceModeWithLongClick(true)
        // A tap opens the photo page at the tapped position. The load params are filled from the
        // adapter's data for that position, so the page starts with the same key, path, size, mime
        // type and flags as the grid cell.
        mRecyclerViewWrapper.setOnItemClickListener { _, _, position, _, _, _ ->
            val imageLoadParams = ImageLoadParams.Builder()
                .setKey(mTrashAdapter.getItemKey(position))
                .setFilePath(mTrashAdapter.getBindImagePath(position))
                .setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
                .setRegionRect(mTrashAdapter.getItemDecodeRectF(position))
                .setInitPosition(position)
                .setMimeType(mTrashAdapter.getMimeType(position))
                .setFileLength(mTrashAdapter.getFileLength(position))
                .setImageWidth(mTrashAdapter.getImageWidth(position))
                .setImageHeight(mTrashAdapter.getImageHeight(position))
                .setCreateTime(mTrashAdapter.getCreateTime(position))
                .setLocation(mTrashAdapter.getLocation(position))
                .setSpecialTypeFlags(mTrashAdapter.getSpecialType(position))
                .build()

            // The photo page queries the Cloud URI with the view model's selection and sort order,
            // so it pages through the same set and count the grid shows. A secret item requires
            // the password, and in choice mode the checked ids travel with the intent.
            PhotoPageIntent.Builder(this, InternalPhotoPageActivity::class.java)
                    .setAdapterView(mRecyclerView)
                    .setUri(GalleryContract.Cloud.CLOUD_URI)
                    .setInitPosition(position)
                    .setCount(mTrashAdapter.itemCount)
                    .setSelection(mTrashViewModel.buildSelection())
                    .setOrderBy(mTrashViewModel.getSortTrashListBy())
                    .setImageLoadParams(imageLoadParams)
                    .setUnfoldBurst(true)
                    .setNeedConfirmPassword(mTrashAdapter.isSecretPosition(position))
                    .setEnterType(EnterTypeUtils.EnterType.FROM_TRASH)
                    .setIsInChoice(mRecyclerViewWrapper.isInChoiceMode)
                    .setCheckedItemIdsWhenMultipleChoice(
                        if (mRecyclerViewWrapper.isInChoiceMode)
                            checkedIds
                        else
                            null
                    ).build().gotoPhotoPage()

            val params: MutableMap<String, Any> = mutableMapOf()
            // The tracked tip depends on whether the tap happened inside choice mode.
            params["tip"] = if (mRecyclerViewWrapper.isInChoiceMode) {
                "403.21.1.1.23625"
            } else {
                "403.11.0.1.21907"
            }
            params["from"] = pageName
            params["position"] = position.toString()

            TrackController.trackClick(params)
            // Returning true reports the click as handled to the wrapper.
            true
        }
        mRecyclerViewWrapper.setMultiChoiceModeListener(mChoiceListener)
    }

    override fun getThemeRes(): Int {
        return R.style.GalleryTheme_Fragment_TrashFragment
    }

    /**
     * Shows a trash list that the view model published: the grid, the empty page while there is nothing, and
     * the purge-all button while there is something.
     */
    private fun registerLiveData1(fragment: TrashFragment2, list: List<TrashBinItem>?) {
        // A null list counts as empty. For example, a list of 3 items sets mOriginCount to 3,
        // hides the empty page, and shows the grid and the purge-all button. An empty list does
        // the reverse.
        val items = list ?: emptyList()
        fragment.mOriginCount = items.size
        fragment.mTrashAdapter.setTrashList(items)
        val isEmpty = items.isEmpty()
        fragment.mEmptyPageView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        fragment.mRecyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        fragment.mTrashButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the span count for the new orientation, keeping the first visible item in
        // view.
        updateConfigChange(newConfig)
    }

    /**
     * The banner must be looked up before refreshUserInfo, because configUserInfo writes to it.
     */
    private fun initUserInfoView() {
        mVipInfoView = mContentView.findViewById<TrashMessageView>(R.id.vip_info)!!
        refreshUserInfo()
    }

    /**
     * First applies whatever user info TrashUtils already has cached. Then it requests fresh VIP
     * info on the misc pool, and ConfigHandler reapplies the banner if the answer differs. This
     * runs at inflation and on every onResume.
     */
    private fun refreshUserInfo() {
        configUserInfo()
        ThreadManager.getMiscPool().submit(RequestJob(), ConfigHandler(mActivity, this))
    }

    /**
     * Has a side effect. It returns false when TrashUtils has no info. When there is no snapshot
     * yet, it stores the current info and returns true. Otherwise it returns true only if the
     * level or the VIP name differs, replacing the snapshot. Example: the snapshot has level 1 and
     * the current info has level 2, so the call returns true and stores level 2, and a second call
     * then returns false.
     */
    private fun isUserInfoChanged(): Boolean {
        val currentUserInfo = TrashUtils.getLastUserInfo() ?: return false

        mLastUserInfo?.let {
            when {
                it.mLevel != currentUserInfo.mLevel -> {
                    mLastUserInfo = currentUserInfo
                    return true
                }
                mLastUserInfo?.mVipName != currentUserInfo.mVipName -> {
                    mLastUserInfo = currentUserInfo
                    return true
                }
            }
        } ?: run {
            mLastUserInfo = currentUserInfo
            return true
        }

        return false
    }

    private fun configUserInfo() {
        configUserInfo(false)
    }

    /**
     * Without forceReload, nothing happens unless isUserInfoChanged reports a change. forceReload
     * lets a caller that has already consumed that change through isUserInfoChanged still rebuild
     * the banner.
     */
    private fun configUserInfo(forceReload: Boolean) {
        if (!isUserInfoChanged() && !forceReload) {
            return
        }

        val trashBinStart = TrashUtils.getTrashBinStartMs(mLastUserInfo)
        // Elapsed milliseconds since the trash bin start time are rounded up to whole days.
        // Example: 30 days plus 1 ms (2,592,000,001 ms) gives ceil(30.0000000116) = 31.
        val nowExpire = System.currentTimeMillis() - trashBinStart
        val expireDays = ceil(nowExpire * 1.0 / TimeUnit.DAYS.toMillis(1)).toInt()
        val vipName = TrashUtils.translateVipName(mActivity, mLastUserInfo!!.mVipName)

        var messageText: String? = null
        var clickListener: View.OnClickListener? = null
        
        // The first match wins. No account shows the logged-out text, and a tap guides the user to
        // login. A top-level user gets the logged-in text with the day count and VIP name. Anyone
        // else gets the medium-or-low text, and both logged-in cases open the VIP page on tap.
        when {
            AccountCache.getAccount() == null -> {
                messageText = resources.getQuantityString(R.plurals.trash_vip_info_text_unlogin, expireDays, expireDays)
                clickListener = View.OnClickListener {
                    IntentUtil.guideToLoginXiaomiAccount(mActivity, CloudGuideSource.TRASH_BIN)
                }
            }
            mLastUserInfo?.isTopLevel == true -> {
                messageText = resources.getQuantityString(R.plurals.trash_vip_info_text_login, expireDays, expireDays, vipName)
                clickListener = View.OnClickListener {
                    TrackController.trackClick("403.21.0.1.11276", AutoTracking.getRef())
                    val source = IntentUtil.getMiCloudVipPageSource("gallery_banner_recycle_new")
                    IntentUtil.gotoMiCloudVipPage(mActivity, Pair("source", source))
                }
            }
            else -> {
                // Global builds use a plain string with fixed arguments instead of the day-count
                // plural.
                messageText = if (BuildUtil.isGlobal()) {
                    resources.getString(
                        R.string.global_trash_vip_info_text_login_medium_or_low_level,
                        60,
                        30
                    )
                } else {
                    resources.getQuantityString(
                        R.plurals.trash_vip_info_text_login_medium_or_low_level,
                        expireDays,
                        expireDays,
                        vipName
                    )
                }
                clickListener = View.OnClickListener {
                    TrackController.trackClick("403.21.0.1.11276", AutoTracking.getRef())
                    val source = IntentUtil.getMiCloudVipPageSource("gallery_banner_recycle_new")
                    IntentUtil.gotoMiCloudVipPage(mActivity, Pair("source", source))
                }
            }
        }

        mVipInfoView.setMessage(messageText)
        // In global builds the banner cannot be closed and no click listener is attached here, so
        // the listener chosen above is used only in other builds.
        if (BuildUtil.isGlobal()) {
            mVipInfoView.setClosable(false)
        }
        else {
            mVipInfoView.setClosable(true)
            mVipInfoView.setOnClickListener(clickListener)
        }

        FolmeUtil.setDefaultTouchAnim(mVipInfoView, null, false, false, true)
        
        // The adapter is handed the same user info the banner now shows.
        mTrashAdapter.setUserInfo(mLastUserInfo!!)
    }


    /**
     * Maps each checked position to its adapter item id, in the order checkedPositions returns
     * them. The result is empty when nothing is checked.
     */
    private val checkedIds: List<Long>
        get() {
            val checkedIds: MutableList<Long> = ArrayList()
            val selectItems = mRecyclerViewWrapper.checkedPositions
            for (position in selectItems) {
                checkedIds.add(mTrashAdapter.getItemId(position))
            }
            return checkedIds
        }

    override fun getPageName(): String {
        return "trash"
    }

    /**
     * An empty list, because the data comes from TrashViewModel rather than loaders.
     */
    override fun getLoaders(): List<Loader<*>?> {
        return ArrayList<Loader<*>?>()
    }

    override fun onResume() {
        super.onResume()
        // Under full-screen gesture navigation the navigation bar is made translucent on every
        // resume. Leaving choice mode clears this flag again on non-tablets.
        if (BaseScreenUtil.isFullScreenGestureNav(context)) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // Refreshing on each resume picks up VIP or account changes made on other screens.
        refreshUserInfo()
        trackTrashView()
    }

    /**
     * The entry type comes from the activity intent's extra_from_type. The fragment arguments are
     * consulted only when the intent lacks it (-1). Example: 1026 maps to album_more_menu_trash,
     * 1024 maps to push and also tracks a click, and a missing or unknown value maps to other.
     */
    private fun trackTrashView() {
        var type = activity?.intent?.getIntExtra("extra_from_type", -1) ?: -1
        val bundle = arguments
        if (type == -1 && bundle != null) {
            type = bundle.getInt("extra_from_type", -1)
        }
        val source =  when (type) {
            SMM_MSG_ARRIVAL -> {
                TrackController.trackClick("403.70.0.1.35920")
                "push"
            }

            ALBUM_FRAGMENT_BOTTOM_TRASH -> "album_bottom_trash"
            ALBUM_MENU_TRASH_ITEM -> "album_more_menu_trash"
            ASSISTANT_MENU_TRASH_ITEM -> "assistant_more_menu_trash"
            PHOTO_MENU_TRASH_ITEM -> "photo_more_menu_trash"
            else -> "other"
        }
        DefaultLogger.i("TrashFragment2", "type:$type, source:$source")
        val params = mutableMapOf<String, Any>()
        params["tip"] = "403.21.0.1.11274"
        params["ref_tip"] = AutoTracking.getRef()
        params["source"] = source
        TrackController.trackView(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending delete-list pull so it does not outlive the fragment.
        if (mPullDeleteListFuture != null) {
            mPullDeleteListFuture?.cancel()
            mPullDeleteListFuture = null
        }
        // This mirrors the registration in onActivityCreated. Under the same condition, other
        // listeners get a local broadcast that the trash screen is gone, and the dialog result key
        // is released.
        if (!GoogleSyncUtil.handleGoogleDialogByHomeActivity(activity)) {
            LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext())
                .sendBroadcast(Intent("com.miui.gallery.action.ACTION_TRASH_DESTROY"))
            GoogleSyncUtil.unRegisterForIndentResult("key_dialog_trashlist")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener was registered only in global builds, so it is removed only there.
        if (BuildUtil.isGlobal()) {
            mAccess?.removeAccessibilityStateChangeListener(accessibilityListener)
            mAccess = null
        }
    }

    /**
     * Background half of refreshUserInfo. It asks TrashUtils for VIP info and returns null.
     * ConfigHandler then reads the outcome from TrashUtils, not from this result.
     */
    private class RequestJob : ThreadPool.Job<Any?> {
        override fun run(jc: ThreadPool.JobContext): Any? {
            TrashUtils.requestVipInfo()
            return null
        }
    }

    /**
     * Holds the activity and the fragment weakly, so a pending request does not keep them alive.
     */
    private class ConfigHandler(activity: Activity, fragment: TrashFragment2) : FutureHandler<Any?>() {
        private val mActivityRef = WeakReference(activity)
        private val mFragmentRef = WeakReference(fragment)
        override fun onPostExecute(future: Future<Any?>) {
            val activityRef = mActivityRef.get()
            val fragmentRef = mFragmentRef.get()
            // Does nothing when the job was cancelled, the activity is gone or destroyed, or the
            // fragment is gone or detached.
            if (future.isCancelled || activityRef == null || activityRef.isDestroyed || fragmentRef == null || fragmentRef.isDetached) {
                return
            }
            // isUserInfoChanged has already stored the new snapshot here. configUserInfo is
            // therefore forced, because its own check would now return false. The view model is
            // also told to reload, since the adapter's user info changed.
            if (fragmentRef.isUserInfoChanged()) {
                DefaultLogger.d("TrashFragment2", "configUserInfo, forceReload Trash")
                fragmentRef.configUserInfo(true)
                fragmentRef.mTrashViewModel.notifyHandlerForceReload()
            }
        }

    }

    private inner class ChoiceModeListener :
        MultiChoiceModeListener {
        private var mMode: ActionMode? = null
        /**
         * Minimum gap, in milliseconds, between two accepted action-menu clicks.
         */
        private val THRESHOLD_PERIOD_CLICK: Long = 500
        private var mLastMenuItemClickTime: Long = 0

        /**
         * Entering choice mode inflates the recovery and purge items and sets their enabled state
         * from the checked count. It switches the navigation bar to the editor color and puts the
         * adapter in choice mode. On non-tablets it also applies translucent behavior, if the
         * window and decor view exist.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mMode = mode
            mMode!!.menuInflater.inflate(R.menu.trash_menu, menu)
            enableOrDisableMenuItem()
            resetNavigationBar(true)
            mTrashAdapter.enterChoiceMode()
            TrackController.trackExpose("403.21.1.1.11280", AutoTracking.getRef())
            if (!BuildUtil.isTablet()) {
                mActivity?.let {
                    if (it.window != null && it.window.decorView != null) {
                        ViewSetTagUtils.applyTranslucentBehavior(mActivity, true)
                    }
                }
            }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu needs no update on prepare.
            return false
        }

        /**
         * Undoes onCreateActionMode. It restores the span count and scroll position, clears the
         * translucent tag and flag on non-tablets, resets the navigation bar color and takes the
         * adapter out of choice mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            updateConfigChange(resources.configuration)
            if (!BuildUtil.isTablet()) {
                ViewSetTagUtils.setTag(mActivity, false)
                mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
            resetNavigationBar()
            mTrashAdapter.exitChoiceMode()
        }

        /**
         * Refreshes the menu and, when the row is visible as a MicroThumbGridItem, rewrites its
         * content description so a screen reader hears the new state.
         */
        override fun onItemCheckedStateChanged(
            mode: ActionMode,
            position: Int,
            id: Long,
            checked: Boolean
        ) {
            enableOrDisableMenuItem()

            val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position)
            if (viewHolder != null && viewHolder.itemView is MicroThumbGridItem) {
                val checkedState: String = if (checked) {
                    ResourceUtils.getString(
                        R.string.cleaner_checked
                    )
                } else {
                    ResourceUtils.getString(
                        R.string.cleaner_unchecked
                    )
                }
                val contentDescription = viewHolder.itemView.contentDescription?.toString() ?: ""
                val checkedRegex = Regex("\\s*,\\s*${ResourceUtils.getString(R.string.cleaner_checked)}")
                val uncheckedRegex = Regex("\\s*,\\s*${ResourceUtils.getString(R.string.cleaner_unchecked)}")
                // Any earlier checked or unchecked suffix is stripped before the current one is
                // appended, so repeated toggles never pile up. Example: "Photo , checked" becomes
                // "Photo , unchecked".
                val updatedContentDescription = contentDescription
                    .replace(checkedRegex, "")
                    .replace(uncheckedRegex, "")
                val newDescription = "$updatedContentDescription , $checkedState"
                viewHolder.itemView.contentDescription = newDescription
            }
        }

        override fun onAllItemsCheckedStateChanged(mode: ActionMode, checked: Boolean) {
            enableOrDisableMenuItem()
            TrackController.trackClick("403.21.1.1.11277", "403.21.1.1.11280")
        }

        override fun updateMenuState() {
            enableOrDisableMenuItem()
        }

        /**
         * Recovery and purge are enabled only while at least one item is checked. mMode must
         * already be set, so this is valid only after onCreateActionMode.
         */
        private fun enableOrDisableMenuItem() {
            val itemCount = mRecyclerViewWrapper.checkedItemCount
            val menu = mMode!!.menu

            val recovery = menu.findItem(R.id.recovery)
            recovery.isEnabled = itemCount > 0

            val purge = menu.findItem(R.id.purge)
            purge.isEnabled = itemCount > 0
        }

        /**
         * Haptic feedback fires for every item except button1 and button2. While TrashUtils is not
         * prepared, a toast appears and the click is rejected.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.getItemId() != android.R.id.button1 && item.getItemId() != android.R.id.button2) {
                LinearMotorHelper.performHapticFeedback(
                    mActivity,
                    LinearMotorHelper.HAPTIC_TAP_LIGHT
                )
            }

            if (!TrashUtils.isPrepare()) {
                ToastUtils.makeText(
                    mActivity,
                    resources.getQuantityString(
                        R.plurals.fail_reason_processing_file,
                        mRecyclerViewWrapper.checkedItemCount
                    ),
                    0
                )
                return false
            }

            // Debounces clicks. With the last accepted click at t=1000 ms, a click at 1300 ms is
            // swallowed (300 < 500), but one at 1600 ms is accepted. Swallowed clicks still return
            // true.
            if (abs(System.currentTimeMillis() - mLastMenuItemClickTime) < THRESHOLD_PERIOD_CLICK) {
                DefaultLogger.d("TrashFragment2", "menu click filtered")
                return true
            }
            mLastMenuItemClickTime = System.currentTimeMillis()
            when (item.itemId) {
                // Recovery starts the timer, runs, and closes choice mode at once. Purge leaves
                // the mode open until its dialog is confirmed.
                R.id.recovery -> {
                    TimeMonitor.createNewTimeMonitor("403.21.0.1.13768")
                    doRecovery()
                    TrackController.trackClick("403.21.2.1.11282", AutoTracking.getRef())
                    mode.finish()
                }
                R.id.purge -> showPurgeConfirmDialog()
                else -> return false
            }
            return true
        }

        /**
         * The selection is captured when the dialog opens. In global builds, only items with both
         * a cloud server id and a google media id go to GoogleSyncUtil's dialog, and confirming
         * purges the whole captured list. Every other case uses TrashDialogFragment.
         */
        fun showPurgeConfirmDialog() {
            val list = getSelectTrashBinItems()
            if (BuildUtil.isGlobal()) {
                val removeList = mutableListOf<String>()
                val actualRemoveList = list.filter {
                    !TextUtils.isEmpty(it.cloudServerId) && !TextUtils.isEmpty(it.googleMediaId)
                }

                removeList.addAll(actualRemoveList.map { it.googleMediaId })

                if (removeList.size > 0) {
                    GoogleSyncUtil.showPermanentDeleteConfirmationDialog(
                        "key_dialog_trashlist",
                        removeList, null,
                        object : DialogOperateCallBack {
                            override fun onConfirm() {
                                doPurge(false, list)
                                mMode?.finish()
                                TimeMonitor.createNewTimeMonitor("403.21.0.1.13769")
                            }

                            // When authorization fails, the user is offered a local-only purge.
                            // That dialog closes choice mode after its confirm.
                            override fun onFailure() {
                                DefaultLogger.w("TrashFragment2", "Google authorization failed, force local purge")
                                showForceLocalPurgeConfirmDialog(false, list) { mMode?.finish() }
                            }

                            override fun onCancer() {
                            }
                        }
                    )
                    return
                }
            }

            // The wording differs depending on whether gallery cloud sync is on. The count is the
            // current number of checked items.
            val strConfirmMessage: Int =
                if (SyncUtil.isGalleryCloudSyncable(mActivity)) R.plurals.trash_purge_dialog_message_cloud else R.plurals.trash_purge_dialog_message_local
            val itemCount = mRecyclerViewWrapper.checkedItemCount
            val dialogFragment = TrashDialogFragment.newInstance()
            dialogFragment.setTitle(getString(R.string.photo_purge_dialog_title))
            dialogFragment.setMessage(resources.getQuantityString(strConfirmMessage, itemCount, itemCount))
            dialogFragment.setConfirmButton(getString(R.string.trash_purge_positive_button)
            ) { dialog, which ->
                TrackController.trackClick("403.21.3.1.35925")
                doPurge(false, list)
                if (mMode != null) {
                    mMode!!.finish()
                }
                TimeMonitor.createNewTimeMonitor("403.21.0.1.13769")
            }
            dialogFragment.setCancelListener { dialog, which ->
                TrackController.trackClick("403.21.3.1.35926")
            }
            // showAllowingStateLoss lets the dialog open even after the fragment's state has been
            // saved.
            dialogFragment.showAllowingStateLoss(fragmentManager, "TrashFragment2")
            TrackController.trackExpose("403.21.3.1.35924")
        }

    }

    /**
     * Restores the action bar background color on the navigation bar. It does nothing if the
     * fragment has no activity.
     */
    private fun resetNavigationBar() {
        val activity = getActivity() ?: return
        val navigationColor = ContextCompat.getColor(activity, R.color.gallery_action_bar_bg)
        activity.window?.navigationBarColor = navigationColor
    }
    /**
     * true gives the editor background color used while selecting; false gives the same color as
     * the no-argument overload.
     */
    private fun resetNavigationBar(isEdit: Boolean) {
        val activity = getActivity() ?: return
        val navigationColor = if (isEdit) ContextCompat.getColor(activity, R.color.gallery_widget_editor_bg_color)
        else ContextCompat.getColor(activity, R.color.gallery_action_bar_bg)
        activity.window?.navigationBarColor = navigationColor
    }

    override fun getCompatInsertView(): View? {
        return null
    }

    /**
     * An empty selection cancels the timer that onActionItemClicked started and returns. Otherwise
     * TrashUtils.doRecovery runs on the AsyncTask pool behind a progress dialog, and the
     * completion listener logs and tracks the duration.
     */
    private fun doRecovery() {
        val selectedItems = getSelectTrashBinItems()
        if (!BaseMiscUtil.isValid(selectedItems)) {
            TimeMonitor.cancelTimeMonitor("403.21.0.1.13768")
            return
        }
        val startTime = System.currentTimeMillis()
        val processTask = ProcessTask<Void, Any?> {
            if (mActivity != null) {
                TrashUtils.doRecovery(mActivity, selectedItems)
            }
            null
        }
        processTask.setCompleteListener{
            val duration = System.currentTimeMillis() - startTime
            DefaultLogger.d("TrashFragment2","recovery %d item, cost %d", selectedItems.size, duration)

            val params: MutableMap<String, Any> = mutableMapOf()
            params["tip"] = "403.21.0.1.13768"
            params["ref_tip"] = "403.21.1.1.11279"
            params["count"] = selectedItems.size
            params["count_extra"] = mOriginCount
            TimeMonitor.trackTimeMonitor("403.21.0.1.13768",params)
            TrackController.trackClick("403.21.1.1.11279","403.21.1.1.11280",selectedItems.size)
        }
        processTask.showProgress(mActivity, getString(R.string.purge_or_recovery_processing))
        processTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * isForceLocal defaults to false. An empty selection cancels the timer key for the kind of
     * purge requested. The sound plays right after the task is started, not when it finishes.
     */
    private fun doPurge(isPurgeAll: Boolean, selectedItems: ArrayList<TrashBinItem>, isForceLocal: Boolean = false) {
        if (!BaseMiscUtil.isValid(selectedItems)) {
            TimeMonitor.cancelTimeMonitor(if (isPurgeAll) "403.21.0.1.13770" else "403.21.0.1.13769")
            return
        }

        purgeProcess(isPurgeAll, selectedItems,isForceLocal)

        SoundUtils.playSoundForOperation(mActivity, 0)
    }

    /**
     * Runs TrashUtils.doPurge in the background behind a progress dialog. On completion, purge-all
     * and selected purge report different tracking events. The trash tip banner's show count is
     * then increased, if it is currently allowed to show.
     */
    private fun purgeProcess (isPurgeAll: Boolean, selectedItems: ArrayList<TrashBinItem>, isForceLocal: Boolean) {
        val startTime = System.currentTimeMillis()
        val processTask = ProcessTask<Void, Any?> {
            if (mActivity != null) {
                TrashUtils.doPurge(mActivity, selectedItems, isForceLocal)
            }
            DefaultLogger.w("TrashFragment2", "doPurge execute finish")
            null
        }

        processTask.setCompleteListener {
            val duration = System.currentTimeMillis() - startTime
            DefaultLogger.w("TrashFragment2", "purge %d item, cost %d", selectedItems.size, duration)

            if (isPurgeAll) {
                TimeMonitor.trackTimeMonitor("403.21.0.1.13770", selectedItems.size.toLong())
                TrackController.trackClick("403.21.0.1.11275", AutoTracking.getRef())
            } else {
                val params: MutableMap<String, Any> = mutableMapOf()
                params["tip"] = "403.21.0.1.13769"
                params["ref_tip"] = "403.21.1.1.11278"
                params["count"] = selectedItems.size.toLong()
                params["count_extra"] = mOriginCount
                TimeMonitor.trackTimeMonitor("403.21.0.1.13769", params)
                TrackController.trackClick("403.21.1.1.11278", "403.21.1.1.11280", selectedItems.size.toString())
            }

            val tipsType = TrashTipsUtils.TrashTipsType.TRASH_TIP_BANNER
            if (TrashTipsUtils.isAllowShow(tipsType)) {
                TrashTipsUtils.doShowTimeIncrease(tipsType)
            }
        }
        processTask.showProgress(mActivity, getString(R.string.purge_or_recovery_processing))
        processTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Requires TrashUtils to be prepared. It collects every item in the adapter, from index 0 to
     * itemCount - 1, whether or not it is checked.
     */
    private fun purgeAll() {
        if (!TrashUtils.isPrepare()) {
            ToastUtils.makeText(
                activity, resources.getQuantityString(
                    R.plurals.fail_reason_processing_file,
                    mRecyclerViewWrapper.checkedItemCount
                ),
                0
            )
            return
        }

        val selectedItems = ArrayList<TrashBinItem>(mTrashAdapter.itemCount)
        for (i in 0 until mTrashAdapter.itemCount) {
            selectedItems.add(mTrashAdapter.getTrashBinItem(i))
        }

        // Same global rule as showPurgeConfirmDialog. If any item has both a cloud server id and a
        // google media id, GoogleSyncUtil's dialog takes over, and its confirm purges all
        // collected items.
        if (BuildUtil.isGlobal()) {
            val removeList = mutableListOf<String>()
            val actualRemoveList = selectedItems.filter {
                !TextUtils.isEmpty(it.cloudServerId) && !TextUtils.isEmpty(it.googleMediaId)
            }
            removeList.addAll(actualRemoveList.map { it.googleMediaId })

            if (removeList.size > 0) {
                GoogleSyncUtil.showPermanentDeleteConfirmationDialog("key_dialog_trashlist",
                    removeList,null,
                    object : DialogOperateCallBack {
                        override fun onConfirm() {
                            doPurge(true,selectedItems)
                            TimeMonitor.createNewTimeMonitor("403.21.0.1.13770")
                        }

                        override fun onFailure() {
                            DefaultLogger.w("TrashFragment2", "Google authorization failed, force local purge")
                            showForceLocalPurgeConfirmDialog(true,selectedItems)
                        }

                        override fun onCancer() {
                        }

                    })
                return
            }
        }

        // Otherwise a TrashDialogFragment asks for confirmation with a fixed purge-all message,
        // not a count.
        val dialogTitle: Int = R.string.trash_purge_dialog_title
        val pDialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            doPurge(true, selectedItems)
            TrackController.trackClick("403.21.3.1.35925")
            TimeMonitor.createNewTimeMonitor("403.21.0.1.13770")
        }

        val strConfirmMessage = R.string.trash_purge_all_media

        val dialogFragment = TrashDialogFragment.newInstance()
        dialogFragment.setTitle(getString(dialogTitle))
        dialogFragment.setMessage(getString(strConfirmMessage))
        dialogFragment.setConfirmButton(getString(R.string.trash_purge_positive_button), pDialogClickListener)
        dialogFragment.setCancelListener { dialog, which -> TrackController.trackClick("403.21.3.1.35926") }
        dialogFragment.showAllowingStateLoss(fragmentManager, "TrashDialogFragment")
        TrackController.trackExpose("403.21.3.1.35924")
    }

    /**
     * Posted through runOnUiThread and skipped when the fragment has no activity. Confirming
     * purges with isForceLocal true, then runs func. func closes choice mode in the selection
     * case. Only purge-all sends the dialog's tracking events.
     */
    private fun showForceLocalPurgeConfirmDialog(isPurgeAll: Boolean, selectedItems: ArrayList<TrashBinItem>, func: (() -> Unit)? = null) {
        activity?.runOnUiThread {
            val dialogTitle: Int = if (isPurgeAll) R.string.trash_purge_dialog_title else R.string.photo_purge_dialog_title
            val pDialogClickListener = DialogInterface.OnClickListener { _, _ ->
                doPurge(isPurgeAll, selectedItems, true)
                func?.invoke()

                if (isPurgeAll) {
                    TrackController.trackClick("403.21.3.1.35925")
                }
                TimeMonitor.createNewTimeMonitor(if (isPurgeAll) "403.21.0.1.13770" else "403.21.0.1.13769")
            }

            // Purge-all uses a plain string. A selection uses the cloud or local plural, sized by
            // selectedItems.size.
            val strConfirmMessage: Int = if (isPurgeAll) R.string.trash_purge_all_media
            else if (SyncUtil.isGalleryCloudSyncable(mActivity))
                R.plurals.trash_purge_dialog_message_cloud
            else R.plurals.trash_purge_dialog_message_local

            val dialogFragment = TrashDialogFragment.newInstance()
            dialogFragment.setTitle(getString(dialogTitle))
            if (isPurgeAll) dialogFragment.setMessage(getString(strConfirmMessage))
            else dialogFragment.setMessage(resources.getQuantityString(strConfirmMessage, selectedItems.size, selectedItems.size))
            dialogFragment.setConfirmButton(getString(R.string.trash_purge_positive_button), pDialogClickListener)
            dialogFragment.setCancelListener { dialog, which ->
                if (isPurgeAll) {
                    TrackController.trackClick("403.21.3.1.35926")
                }
            }
            dialogFragment.showAllowingStateLoss(fragmentManager, "TrashDialogFragment")
            if (isPurgeAll) {
                TrackController.trackExpose("403.21.3.1.35924")
            }
        }
    }

    /**
     * Turns checked positions into TrashBinItems in checkedPositions order. The result is empty
     * when nothing is checked.
     */
    private fun getSelectTrashBinItems(): ArrayList<TrashBinItem> {
        val selectItems = mRecyclerViewWrapper.checkedPositions
        val selectedItems: ArrayList<TrashBinItem> = ArrayList<TrashBinItem>(selectItems.size)

        for (i in 0 until selectItems.size) {
            val selection = selectItems[i]
            selectedItems.add(mTrashAdapter.getTrashBinItem(selection))
        }

        return selectedItems
    }

    /**
     * Remembers the first visible position before the span count changes and scrolls back to it
     * afterwards, so rotating keeps the same item in view. Item decorations are invalidated so
     * spacing is recomputed for the new column count.
     */
    private fun updateConfigChange(configuration: Configuration) {
        val index = mRecyclerView.findFirstVisibleItemPosition()
        mRecyclerView.invalidateItemDecorations()
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (mRecyclerView.layoutManager as GridLayoutManager).setSpanCount(
                resources.getInteger(
                    R.integer.thumbnail_columns_land
                )
            )
        } else {
            (mRecyclerView.layoutManager as GridLayoutManager).setSpanCount(
                resources.getInteger(
                    R.integer.thumbnail_columns
                )
            )
        }
        mRecyclerView.scrollToPosition(index)
    }

    /**
     * Always adds one group titled with the page name. It holds select-all and delete only while
     * the wrapper is in action mode; otherwise it is empty.
     */
    fun onFragmentProvideKeyboardShortcuts(
        data: MutableList<KeyboardShortcutGroup>,
        menu: Menu?,
        deviceId: Int
    ) {
        val shortcutInfo = ArrayList<KeyboardShortcutInfo>()
        if (mRecyclerViewWrapper.isInActionMode) {
            shortcutInfo.add(KeyboardShortcutGroupManager.getInstance().selectAllShortcutInfo)
            shortcutInfo.addAll(KeyboardShortcutGroupManager.getInstance().deleteShortcutInfo)
        }
        data.add(
            KeyboardShortcutGroup(
                pageName, shortcutInfo
            )
        )
    }

    /**
     * KeyboardShortcutGroupManager matches the key and calls back into mShortcutCallback.
     */
    fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return KeyboardShortcutGroupManager.getInstance().onKeyShortcut(keyCode,event,mShortcutCallback)
    }

    /**
     * Both callbacks act only in action mode and return true either way. Delete goes through the
     * same confirmation dialog as the purge menu item.
     */
    private inner class TrashKeyboardShortcutCallback : OnKeyShortcutCallback {
        override fun onSelectAllPressed(): Boolean {
            if (mRecyclerViewWrapper.isInActionMode) {
                mRecyclerViewWrapper.setAllItemsCheckState(true)
            }
            return true
        }

        override fun onDeletePressed(): Boolean {
            if (mRecyclerViewWrapper.isInActionMode) {
                mChoiceListener.showPurgeConfirmDialog()
            }
            return true
        }
    }

    companion object {
        /**
         * Values of extra_from_type that trackTrashView maps to tracking sources.
         */
        private const val SMM_MSG_ARRIVAL = 1024

        private const val ALBUM_FRAGMENT_BOTTOM_TRASH = 1028
        private const val ALBUM_MENU_TRASH_ITEM = 1026
        private const val PHOTO_MENU_TRASH_ITEM = 1025
        private const val ASSISTANT_MENU_TRASH_ITEM = 1027
    }
}
