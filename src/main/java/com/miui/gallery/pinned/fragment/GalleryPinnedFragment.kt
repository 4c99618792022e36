/*
 * Shows the grid of pinned collections and keeps it in step with the database through
 * GalleryKeepTopViewModel. When the fragment attaches, it creates the grid view object and its
 * presenter, links them in both directions, and starts observing the view model's full-list and
 * single-change LiveData forever; onDestroy removes both observers. Data arrives in two stages:
 * onCreate asks for a first batch limited to five cards, and the first onResume after each view
 * inflation asks for the full list, in picker or normal mode. Insert, update and delete callbacks
 * pass action codes 1, 2 and 3 to the view model. A cover change records the card position, and a
 * successful replace posts an update event for that card.
 */
package com.miui.gallery.pinned.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.miui.gallery.R
import com.miui.gallery.bus.GalleryForegroundEventHelper
import com.miui.gallery.card.ui.detail.OtherNavigatorBaseFragment
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.picker.helper.PickViewModelFactory
import com.miui.gallery.picker.helper.isFromPick
import com.miui.gallery.pinned.model.PinnedCollectionWrapper
import com.miui.gallery.pinned.present.GalleryPinnedPagePresent
import com.miui.gallery.pinned.present.GalleryPinnedPagePresentInterface
import com.miui.gallery.pinned.utils.PinnedJumpUtils
import com.miui.gallery.pinned.view.GalleryGridPageViewInterface
import com.miui.gallery.pinned.view.GalleryPinnedGridPageView
import com.miui.gallery.pinned.viewmodel.GalleryKeepTopViewModel
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod
import com.miui.gallery.ui.AlbumRenameDialogFragment
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.ThemeUtils
import com.miui.gallery.util.TranslateNavigatorStateManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.appcompat.app.Fragment
import miuix.navigator.Navigator
import miuix.springback.view.SpringBackLayout

/**
 * Implements the pinned-page fragment callbacks used by the grid view and presenter, and the story
 * card rename listener whose result goes to the view model.
 */
class GalleryPinnedFragment : OtherNavigatorBaseFragment(), GalleryPinnedFragmentInterface,
    StoryAlbumRenameDialog.OnRenameCardListener {

    private var mRootView: View? = null
    private var mContext: Context? = null

    private lateinit var mRecycleView: GalleryRecyclerView
    private var mSpringBackLayout: SpringBackLayout? = null
    private var mGalleryGridPageView: GalleryGridPageViewInterface? = null
    private var mGalleryPinnedPagePresent: GalleryPinnedPagePresentInterface? = null

    private var navigatorStateManager: TranslateNavigatorStateManager? = null

    /**
     * -1 means no cover change is pending. jumpEditorCover sets it, and onSuccess reads it with
     * getOrNull, so a value of -1 or one past the current list end posts nothing.
     */
    private var changeCoverPosition = -1

    /**
     * Set in onViewInflated and cleared at the end of onResume, so the full database load runs
     * once per view inflation and not on every resume.
     */
    private var isNeedLoadData: Boolean = false

    private var mPickFaceCoverLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Scoped to this fragment, unlike PickViewModel, which is always taken from the activity's
     * ViewModelProvider.
     */
    val viewModel: GalleryKeepTopViewModel by viewModels()

    companion object {
        private const val TAG = "GalleryPinnedFragment"
    }

    //首次数据库加载卡片数量
    private var mLimitQueryNumber = 5

    /**
     * 初始化页面加载、卡片数据刷新、行为后续处理对象
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the albums whose cover was being replaced. The key is only written when the
            // list is non-empty, so a missing key gives an empty list.
            mOperationAlbums = savedInstanceState.getParcelableArrayList("collection_album") ?: ArrayList()
        }

        // Registered in onCreate because activity result launchers must exist before the fragment
        // is started. Only the person, group and pet cover pickers use this launcher, and a
        // RESULT_OK result is passed on to replace the people cover.
        mPickFaceCoverLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                PeopleAndPetUtil.handleActivityResultByReplacePeopleCover(requireContext(), result.data)
            }
        }

        // mContext is already set because onAttach runs before onCreate. Outside picker mode the
        // first five cards load and the blurred action bar theme is applied. In picker mode the
        // activity's PickViewModel is passed to the same limited load.
        if (!mContext.isFromPick()) {
            viewModel.loadDataFromDatabaseFroLimit(mLimitQueryNumber)
            ThemeUtils.setFragmentTheme(this, ThemeUtils.ThemeType.SECONDARY_CONTENT_ACTION_BAR_BLUR_ALL)
        } else {
            activity?.let { act ->
                ViewModelProvider(
                    act,
                    PickViewModelFactory(act, act.intent.extras, act)
                ).get(PickViewModel::class.java).apply {
                    viewModel.loadDataFromDatabaseFroLimit(mLimitQueryNumber, this@apply)
                }
            }
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skips saving an empty list, which onCreate's fallback turns back into an empty list.
        if (mOperationAlbums != null && mOperationAlbums.isNotEmpty()) {
            outState.putParcelableArrayList("collection_album", ArrayList(mOperationAlbums))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        mGalleryGridPageView = GalleryPinnedGridPageView(context, this)
        // The presenter is attached to the view and the view is bound to the presenter, so each
        // can call the other; onDestroy undoes both links.
        mGalleryPinnedPagePresent = GalleryPinnedPagePresent(context, this).apply { mGalleryGridPageView?.let { attach(it) } }
        mGalleryGridPageView?.bindPresent(mGalleryPinnedPagePresent)

        //数据库数据刷新的LiveDataList
        viewModel.bindContext(context)
        // observeForever is not tied to a lifecycle, so the removeObserver calls in onDestroy are
        // the only thing that stops the view model holding this fragment.
        viewModel.mPinnedListData.observeForever(mPinObserverForever)

        //卡片变更的LiveData
        viewModel.mChangePinnedWrapper.observeForever(mObserverForever)

    }

    override fun onContentInsetChanged(contentInset: Rect?) {
        super.onContentInsetChanged(contentInset)
        contentInset?.let {
            // Only the top and bottom insets become recycler padding; the existing left and right
            // padding is kept.
            mRecycleView.setPadding(
                mRecycleView.paddingLeft,
                it.top, mRecycleView.paddingRight, it.bottom
            )
        }

    }

    override fun getCompatInsertView(): View? {
        return mRootView
    }

    /**
     * 横向模式下的padding
     */
    override fun resetLandScapeView(contentInset: Rect?): Boolean {
        // In landscape the root view takes only the horizontal insets, and its top and bottom stay
        // 0. Returning true reports the inset as handled.
        contentInset?.let { mRootView?.setPadding(it.left, 0, it.right, 0) }
        return true
    }

    /**
     * 纵向模式下的padding
     */
    override fun resetVerticalScapeView(contentInset: Rect?): Boolean {
        // Portrait clears all root padding, while the recycler still gets the vertical insets from
        // onContentInsetChanged.
        contentInset?.let { mRootView?.setPadding(0, 0, 0, 0) }
        return true
    }


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {

        val inflaterView = inflater.inflate(R.layout.gallery_pinned_page, container, false)
        // The grid view object initialises its part of the layout before the recycler and
        // spring-back views are looked up below.
        mGalleryGridPageView?.init(inflaterView)

        val actionBar = getActionBar()
        if (actionBar != null) {
            getActionBar()?.setTitle(R.string.gallery_common)
            actionBar.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.gallery_action_bar_bg)))
        }

        // The cast throws if the layout lacks this id, so the recycler view must keep this id and
        // type.
        mRecycleView = inflaterView?.findViewById<View>(R.id.pinned_recycler_view) as GalleryRecyclerView
        mSpringBackLayout = inflaterView.findViewById<View>(R.id.pinned_page_spring_back) as SpringBackLayout
        // Needs the recycler just found; it must run on every inflation so the manager follows the
        // current view.
        initNavigatorStateManager(mRecycleView)
        mRootView = inflaterView
        return inflaterView
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        isNeedLoadData = true
        super.onViewInflated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (!isNeedLoadData) {
            return
        }
        if(activity != null){

            // The activity-scoped PickViewModel is created in both modes, but it is only passed to
            // loadDatabase when the activity was opened for picking.
            ViewModelProvider(
                requireActivity(),
                PickViewModelFactory(requireActivity(), requireActivity().intent.extras, requireActivity())
            ).get(PickViewModel::class.java).apply {
                if (requireActivity().isFromPick()) {
                    loadDatabase(this)
                } else {
                    loadDatabase()
                }
            }

        }
        setUpViewAccessibilty()

        isNeedLoadData = false
        // Re-added here, in onCreate for picker mode, and in onConfigurationChanged, so the
        // translucent navigation flag stays set.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    override fun onOptionsMenuViewAdded(parent: Menu?, menuView: Menu?) {
        super.onOptionsMenuViewAdded(parent, menuView)
        setUpViewAccessibilty()
    }

    private fun setUpViewAccessibilty() {
        val view = actionBar?.actionBarView?.findViewById<View>(R.id.up)
        //获取无障碍焦点
        if (view != null && !view.isAccessibilityFocused && view.isShown == true) {
            // Posted so the focus event is sent after the current layout pass. It is sent only
            // when the up button is shown and does not already have accessibility focus.
            view.post(Runnable { view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPart()
    }

    fun initPart() {
        // Runs once the activity exists, after the view is inflated, so drag mode can act on the
        // grid.
        mGalleryGridPageView?.tryOpenDragMode()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mGalleryGridPageView?.onConfigurationChanged(newConfig)
        navigatorStateManager?.onConfigurationChanged(newConfig)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops Navigator callbacks before the view and presenter links are torn down below.
        val navigator = Navigator.get(this)
        navigator?.removeNavigatorFragmentListener(this)
        mGalleryGridPageView?.onDestroy()
        mGalleryPinnedPagePresent?.detachView()
        mGalleryGridPageView?.unBindPresent()
        viewModel.mPinnedListData.removeObserver(mPinObserverForever)
        viewModel.mChangePinnedWrapper.removeObserver(mObserverForever)
        navigatorStateManager?.unregister(activity)

    }

    /**
     * 卡片变更后，刷新GridView中数据
     */
    private val mObserverForever: Observer<PinnedCollectionWrapper> = Observer { data ->
        if (data.mPinnedCollections == null || data.action == -1) {
            DefaultLogger.i(TAG, "observer data invalid")
            return@Observer
        }

        DefaultLogger.i(TAG, "observer data -> $data")
        mGalleryGridPageView?.changeUI(data.mPinnedCollections, data.action)
    }


    /**
     * 过滤并刷新置顶卡片列表数据
     */
    private val mPinObserverForever: Observer<List<PinnedCollections>> = Observer { data ->
        Log.d(TAG, "mPinnedListData${data.size}")

        // Filtering runs on the IO dispatcher because shouldRemovePeopleGroup queries the
        // database; the grid is then refreshed on the main thread. If filtering throws, the
        // unfiltered list is shown instead, so the grid is still refreshed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Only type 13 entries, the people group albums, can be dropped; every other type
                // passes through unchanged.
                val validData: MutableList<PinnedCollections> = data.filter {
                    !(it.type == 13 &&
                            it.shouldRemovePeopleGroup())
                }.toMutableList()

                withContext(Dispatchers.Main) {
                    mGalleryGridPageView?.refreshUI(validData)
                }
            } catch (e: Exception) {
                DefaultLogger.e(TAG, "Error while filtering pinned data", e)
                withContext(Dispatchers.Main) {
                    mGalleryGridPageView?.refreshUI(data.toMutableList())
                }
            }
        }
    }

    /**
     * A group card is removed when it has no local id, when its group has no member rows, or when
     * none of the members' media ids have an existing image. For example, members with mMediaId 7
     * and 9 give the list [7, 9], and the card stays only if the check reports an image for that
     * list.
     */
    fun PinnedCollections.shouldRemovePeopleGroup(): Boolean {
        val localId = localCollectionId
        if (localId.isNullOrEmpty()) return true

        val groups = PeopleDBUtils.queryGroupCollection(localId)
        if (groups.isEmpty()) return true
        val cloudIdList = ArrayList<Long>(groups.size).apply {
            groups.forEach { add(it.mMediaId) }
        }
        return !PeopleDBUtils.checkCollectionImageExistenceByCloudIdList(
            cloudIdList
        )
    }

    /**
     * 首次加载卡片数据初始化
     */
    override fun loadDatabase(pickViewModel: PickViewModel?) {
         // Unlike onCreate, no limit is passed, so this replaces the first batch with the whole
         // pinned list.
         viewModel.loadDataFromDatabase(pickViewModel)
    }

    /**
     * 加载更多卡片数据到列表尾部
     */
    fun onMorePinnedCollectionInsert(name: String) {
        // Action code 1 (insert) matches onPinnedCollectionInsert, here keyed by name instead of
        // by local id and order.
        viewModel.loadMoreSingleDataFromDataBase(name, 1)
    }

    /**
     * 更新列表尾部的更多卡片数据
     */
    fun onMorePinnedCollectionUpdate(name: String) {
        viewModel.loadMoreSingleDataFromDataBase(name, 2)
    }


    /**
     * 指定顺序地在列表插入一个卡片数据
     */
    override fun onPinnedCollectionInsert(localCollectionId: String, pinnedOrder: Int) {
        // Codes 1, 2 and 3 mean insert, update and delete in loadSingleDataFromDataBase; the
        // pinned order tells the view model where in the list the card goes.
        viewModel.loadSingleDataFromDataBase(localCollectionId, pinnedOrder, 1)
    }


    /**
     * 插入更新卡片数据到列表
     * @param localCollectionId
     */
    override fun onPinnedCollectionUpdate(localCollectionId: String, pinnedOrder: Int) {
        viewModel.loadSingleDataFromDataBase(localCollectionId, pinnedOrder, 2)
    }

    /**
     * 卡片被移除
     */
    override fun onPinnedCollectionDelete(localCollectionId: String, pinnedOrder: Int) {
        viewModel.loadSingleDataFromDataBase(localCollectionId, pinnedOrder, 3)
    }

    /**
     * 共享相册缓存重新加载时触发
     */
    override fun onShareAlbumCacheReload() {
        // A reload is needed only when at least one card on screen has a type in
        // photoNormalAlbumTypeList; every card is still checked and logged.
        var needReload = false
        mGalleryGridPageView?.getPinnedList()?.forEach {
            DefaultLogger.d(TAG, "onShareAlbumCacheReload forEach it.type=${it.type}")
            if (PinnedCollectionsDbUtils.photoNormalAlbumTypeList.contains(it.type)) {
                needReload = true
            }
        }
        DefaultLogger.d(TAG, "onShareAlbumCacheReload needReload=${needReload}")
        if (needReload) {
            DefaultLogger.d(TAG, "onShareAlbumCacheReload loadDataFromDatabase")
            if (mContext.isFromPick()) {
                // In picker mode the reload needs the activity's PickViewModel, so with no
                // activity nothing is reloaded.
                val act = activity ?: return
                ViewModelProvider(
                    act,
                    PickViewModelFactory(act, act.intent.extras, act)
                ).get(PickViewModel::class.java).apply {
                    viewModel.loadDataFromDatabase(this)
                }
            } else {
                viewModel.loadDataFromDatabase()
            }

        }
    }

    /**
     * 跳转到重命名对话框
     */
    override fun doJumpRenameDialogFragment(
        albumId: String, albumName: String,
        albumOperationListener: BaseAlbumOperationDialogFragment.OnAlbumOperationListener
    ) {
        // If albumId is not a number, the exception is logged and the dialog opens with id 0.
        var localCollectionIdLongValue: Long = 0
        try {
            localCollectionIdLongValue = albumId.toLong()
        } catch (e: Exception) {
            Log.d("Gallery", "pinned localCollectionId formatException")
        }
        AlbumRenameDialogFragment.newInstance(
            localCollectionIdLongValue,
            albumName, "GalleryPinnedFragment", albumOperationListener
        )
            .showAllowingStateLoss(fragmentManager, "AlbumRenameDialogFragment")
    }

    /**
     * 跳转到 变更cover 页面
     * @param focusPinned
     * @param changeCoverPosition
     */
    override fun jumpEditorCover(focusPinned: PinnedCollections, changeCoverPosition: Int) {
        // Leaves without jumping when the fragment is not attached or its activity is finishing or
        // destroyed.
        if (mContext == null) return
        val activity = mContext as? FragmentActivity
        if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
            return
        }
        // Stored before the jump so onSuccess can find the card when the replace finishes.
        this.changeCoverPosition = changeCoverPosition
        when (focusPinned.type) {
            //人脸相册-人物:单独处理 变更cover
            12 -> {
                // Type 12, a person, and type 14, a pet, use the same cover picker; only the
                // boolean flag differs. The name falls back to an empty string when it is null.
                val orgFaceName: String = focusPinned.name ?: ""
                val faceId: String = focusPinned.localCollectionId
                IntentUtil.gotoPeoplePickCoverPage(
                    activity,
                    orgFaceName,
                    faceId,
                    false,
                    mPickFaceCoverLauncher,
                    2
                )
            }
            //人脸相册-群组:单独处理 变更cover
            13 -> {
                // Groups, type 13, use a separate picker keyed by group id and name. The result
                // comes back through mPickFaceCoverLauncher.
                val groupId: String = focusPinned.localCollectionId
                val groupName: String = focusPinned.name ?: ""
                IntentUtil.gotoGroupPickCoverPage(
                    activity,
                    groupId,
                    groupName,
                    mPickFaceCoverLauncher,
                    2
                )
            }

            //宠物相册:单独处理 变更cover
            14 -> {
                val orgFaceName: String = focusPinned.name ?: ""
                val faceId: String = focusPinned.localCollectionId
                // true marks the pet variant; the person branch passes false.
                IntentUtil.gotoPeoplePickCoverPage(
                    activity,
                    orgFaceName,
                    faceId,
                    true,
                    mPickFaceCoverLauncher,
                    2
                )
            }
            //其他相册：按相册处理 变更cover
            else -> {
                val localalbumId = focusPinned.localCollectionId

                if (localalbumId != null) {
                    // Other album types are looked up by local id. When the album is found it is
                    // kept in mOperationAlbums, so it survives a state save, and the single-album
                    // cover launcher is started. If no album is found, nothing happens.
                    val album   = AlbumDataHelper.queryAlbumForPinned(mContext,localalbumId)
                    if (album != null) {
                        mOperationAlbums = listOf(album)
                        PinnedJumpUtils.jumpEditorCover(
                            this, mPickSingleAlbumLauncher, mOperationAlbums,
                            2
                        )
                    }
                }
            }
        }
    }

    override fun onSuccess(result: MutableList<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>>) {
        super.onSuccess(result)
        // The pages that show the card whose cover changed load it again.
        mGalleryGridPageView?.getPinnedList()?.getOrNull(changeCoverPosition)?.let {
            // For example, with changeCoverPosition 3 the fourth card's id and type are posted. If
            // the list now has only two cards, getOrNull returns null and no event is sent.
            GalleryForegroundEventHelper.postPinUpdate(it.localCollectionId, it.type)
        }
    }


    //移动后的导航布局变化
    private fun initNavigatorStateManager(recyclerView: ViewGroup) {
        // Unregisters any manager from an earlier inflation first, so only one manager per view
        // stays registered.
        navigatorStateManager?.unregister(activity)
        navigatorStateManager = object : TranslateNavigatorStateManager(activity, recyclerView) {
            override fun onNavigationOpenBegin(isInLandscape: Boolean, spanCount: Int) {
                // The span count is refreshed only in landscape when the navigator opens, and
                // likewise when it closes below.
                if (isInLandscape) {
                    mGalleryGridPageView?.doRefreshSpanCount(spanCount)
                }

            }

            override fun onNavigationCloseBegin(isInLandscape: Boolean, spanCount: Int) {
                if (isInLandscape) {
                    mGalleryGridPageView?.doRefreshSpanCount(spanCount)
                }
            }
        }
        navigatorStateManager?.register(activity)
    }

    override fun handleRenameCard(timelineId: Long, newName: String) {
        // The rename is passed to the view model using the timeline id of the card.
        viewModel.renameMemoryCard(timelineId, newName)
    }

    override fun getChildFragment(): Fragment {
        // Returns this fragment itself as its child fragment.
        return this
    }
}
