/*
 * Shows one people, pet or people-group album: a photo grid, a sliding cover carousel in a
 * collapsing header, and an options menu for renaming, changing covers, ignoring, merging,
 * pinning, setting a relation and sharing. onCreate reads the album identity from saved state,
 * arguments or the activity intent into PeopleAndGroupViewModel, then observes its LiveData. When
 * the media list arrives, it drives the grid adapter, the carousel and the media-editor play icon.
 * The header's scroll progress feeds isShowBg, which moves the title and relation between the
 * header and the action bar. Views are bound in onInflateView, so the observers need onCreate to
 * have run first.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager

import ch.qos.logback.core.util.CloseUtil

import com.miui.gallery.Config
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.app.StrategyContext
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.card.ui.imageprefer.ImagePrefer
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.cloud.space.SpaceFullHandler
import com.miui.gallery.compat.app.ActivityCompat
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.model.PeopleContactInfo
import com.miui.gallery.model.dto.Album
import com.miui.gallery.people.operation.GroupIgnoreOperation
import com.miui.gallery.people.operation.IOperationListener
import com.miui.gallery.people.operation.IgnoreOperation
import com.miui.gallery.people.operation.MergeOperation
import com.miui.gallery.people.operation.PickCoverOperation
import com.miui.gallery.people.operation.PickGroupCoverOperation
import com.miui.gallery.people.operation.PickerSetRelationOperation
import com.miui.gallery.people.operation.PinGroupOperation
import com.miui.gallery.people.operation.UnpinGroupOperation
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.album.AlbumManager
import com.miui.gallery.provider.cache.AlbumCacheManager
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet
import com.miui.gallery.search.PeopleForAiSearchManager
import com.miui.gallery.share.Path
import com.miui.gallery.share.UIHelper
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.share.tapshare.TapSharePrepareUtil
import com.miui.gallery.ui.PeopleRelationCreatorDialogFragment
import com.miui.gallery.ui.PeopleRenameDialogFragment
import com.miui.gallery.ui.PhotoListFragmentBase
import com.miui.gallery.ui.renameface.InputFaceNameFragment
import com.miui.gallery.ui.renameface.RemoveFromFaceAlbumHandler
import com.miui.gallery.ui.thatyear.tile.SinglePageTileSizeStrategy
import com.miui.gallery.util.AccessibilityUtils
import com.miui.gallery.util.AlbumUtils
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.CheckDownloadOriginHelperForCollection
import com.miui.gallery.util.ClickUtils
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.baby.FindFace2CreateBabyAlbum
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logd
import com.miui.gallery.util.logger.logi
import com.miui.gallery.util.logger.logw
import com.miui.gallery.util.market.MediaEditorInstaller
import com.miui.gallery.util.photoview.ItemViewInfo
import com.miui.gallery.widget.GalleryPullZoomLayout
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.mediaeditor.api.MediaEditorIntentUtils
import com.miui.mediaeditor.config.MediaEditorAlbumType

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import miuix.appcompat.app.ActionBarTransitionListener
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.internal.app.widget.ActionBarImpl
import miuix.appcompat.internal.view.CollapseTitleColorTransitionTextView
import miuix.core.util.EnvStateManager
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy
import miuix.flexible.tile.DefaultTileFullStrategy
import miuix.flexible.tile.DefaultTileSizeStrategy
import miuix.navigator.app.NavigatorActivity
import miuix.os.DeviceHelper
import miuix.recyclerview.widget.TileItemAnimator

/**
 * Fragment that binds PeopleAndGroupViewModel to the header, the grid and the menu, and acts as
 * the rename dialog's callback so a new name can be redrawn.
 */
class PeopleAndGroupFragment : PhotoListFragmentBase<PeopleAndGroupAdapter>(),
    PeopleRenameDialogFragment.OnPeopleRenameDoneListener {
    /**
     * Size of the last media list received, kept so the page-view report sent from onResume uses
     * the same count as the first report.
     */
    private var mPhotoNum = 0
    /**
     * Album type code passed to PeopleDataFactory and AlbumUtils; -1 until onCreate reads it from
     * the bundle or saved state.
     */
    internal var mAlbumType = -1

    /**
     * Returned from onCreateOptionsMenu, so the menu is always displayed.
     */
    private val showMoreButton = true

    /**
     * Backing field for getAdapter, created on first use.
     */
    internal var peopleAndGroupAdapter: PeopleAndGroupAdapter? = null

    lateinit var viewModel: PeopleAndGroupViewModel
    lateinit var editableWrapper: EditableListViewWrapper
    private var mPickCoverResultHandler: ActivityResultLauncher<Intent>? = null
    private var mPickGroupCoverResultHandler: ActivityResultLauncher<Intent>? = null
    /**
     * Registered while the fragment is being constructed, because result launchers must be
     * registered before the fragment reaches STARTED. A contact is extracted only when data is
     * present and the result is RESULT_OK; in every other case null is handed to the
     * remove-from-face handler.
     */
    internal val mRemoveFaceLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // The contact info is null for a canceled result or a missing intent, so the handler
            // must accept null.
            val info =
                if (data != null && result.resultCode == Activity.RESULT_OK) InputFaceNameFragment.getContactInfo(
                    context,
                    data
                ) else null
            mRemoveFromFaceAlbumHandler?.finishWhenGetContact(info)
        }
    /**
     * Launcher for the merge-people picker; its callback reports the merge through
     * trackSettingStatus after the operation completes.
     */
    val mMergePeopleResultHandler: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            MergeOperation.getMergePeopleCallback(WeakReference(this)) {
                trackSettingStatus("合并人物到")
            }
        )
    private lateinit var rootView: View

    /**
     * Carousel in the header; setSliderViewData fills it once the media list has been filtered.
     */
    internal lateinit var sliderShowView: GalleryCarouseView
    private lateinit var headerLayout: ConstraintLayout
    private lateinit var scrollingLayout: GalleryPullZoomLayout

    private lateinit var titleView: TextView
    private lateinit var relationView: TextView
    private lateinit var playIcon: ImageView

    /**
     * Nullable because findViewById may find no mask view in the layout.
     */
    private var maskView: View? = null
    /**
     * When true, the next setSliderViewData skips choosing a cover and then clears the flag, so
     * the skip lasts for one carousel update only.
     */
    internal var isSetCoverStr = false

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the fragment is recreated, any relation creator dialog restored under its tag is
        // removed, so a stale copy is not left on screen.
        if (savedInstanceState != null && activity != null) {
            val fm = activity!!.supportFragmentManager
            val fragment = fm.findFragmentByTag(
                "PeopleRelationCreatorDialogFragment"
            )
            if (fragment != null && fragment is PeopleRelationCreatorDialogFragment && fragment.isAdded) {
                // Committing on a destroyed manager would throw, so the removal only runs while
                // the manager is alive; state loss is allowed because this can happen during
                // restore.
                if (!fm.isDestroyed) {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            }
        }
        setThemeRes(R.style.GalleryTheme_Fragment_PeopleAndGroupTheme)
        // Starts with the bottom safe distance; the transition listener later replaces it with the
        // real action bar height.
        lastActionBarHeight = resources.getDimensionPixelSize(R.dimen.safe_distance_bottom)

        //设置数据
        val bundle = if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            savedInstanceState
        } else if (mActivity is NavigatorActivity) {
            arguments
        } else {
            mActivity.intent.extras
        }
        // A rename dialog restored by the child fragment manager has lost its listener, so it is
        // reattached under the same tag showRenameDialog uses.
        val fragment = childFragmentManager.findFragmentByTag("PeopleRenameDialogFragment") as PeopleRenameDialogFragment?
        if (fragment != null) {
            fragment.setOnRenameDoneListener(this)
        }
        mAlbumType = bundle?.getInt(ALBUM_TYPE) ?: -1
        // The album type saved under currentViewType overrides the one read from ALBUM_TYPE.
        if (savedInstanceState != null && savedInstanceState.containsKey(currentViewType)) {
            mAlbumType = savedInstanceState.getInt(currentViewType)
        }
        viewModel = ViewModelProvider(this).get(PeopleAndGroupViewModel::class.java)
        viewModel.isPeopleGroupAlbum = bundle?.getBoolean(ALBUM_IS_PEOPLE_GROUP_ALBUM) ?: false
        // An empty or missing name becomes two spaces, not an empty string, so the title view
        // always has text.
        viewModel.name.setValue(
            if (TextUtils.isEmpty(bundle?.getString(ALBUM_NAME))) "  " else bundle?.getString(ALBUM_NAME)
        )
        // The relation type defaults to 0 when absent, and the custom relation text defaults to an
        // empty string.
        val relation = PeopleContactInfo.Relation.fromRelationType(
            bundle?.getInt(RELATION_WITH_ME) ?: 0
        )
        relation.mCustomRelationText = bundle?.getString(RELATION_WITH_ME_TEXT) ?: ""
        viewModel.relation.setValue(relation)
        viewModel.groupId = bundle?.getString(ALBUM_GROUP_ID) ?: ""
        viewModel.groupServerId = bundle?.getString(ALBUM_GROUP_SERVER_ID) ?: ""
        viewModel.groupLocalId = bundle?.getLong(LOCAL_ID_OF_ALBUM) ?: -1L
        viewModel.coverId = bundle?.getString(FACE_ALBUM_COVER) ?: ""
        viewModel.mFromType = bundle?.getInt(EXTRA_FROM_TYPE) ?: -1
        DefaultLogger.w(
            TAG,
            "localId is " + viewModel.groupLocalId + "，groupId is " + viewModel.groupId
        )

        //观察数据变化
        initObserver()
        viewModel.refreshPeopleInfo()
        viewModel.updateData()
        // Both cover launchers are registered here in onCreate, still before STARTED. Their
        // callbacks store the chosen cover path, show a toast on success and send a tracking label
        // that depends on whether the album is a pet album.
        mPickCoverResultHandler = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            PickCoverOperation.getPickCoverCallback(object : PickCoverCallback {
                override fun callBack(isSuccess: Boolean, cover: String?) {
                    val isPet = PeopleDataFactory.isPetAlbum(mAlbumType)
                    coverToast(cover, isSuccess, isPet)
                    if (isPet) {
                        trackSettingStatus("更换宠物封面")
                    } else {
                        trackSettingStatus("更换人物封面")
                    }
                }
            })
        )
        mPickGroupCoverResultHandler = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            PickGroupCoverOperation.getPickGroupCoverCallback(object : PickCoverCallback {
                override fun callBack(isSuccess: Boolean, cover: String?) {
                    coverToast(cover, isSuccess, PeopleDataFactory.isPetAlbum(mAlbumType))
                    trackSettingStatus("编辑群组名称")
                }
            })
        )
        // Starts with the title in the header. postValue delivers on the main thread later, so the
        // value is not yet set when this line returns.
        viewModel.isShowBg.postValue(false)
        registerAndSetActionBarHeight()
        refreshActionBar()
    }

    /**
     * Records the picked cover path for the next carousel update; the success toast is shown only
     * when isSuccess is true, and isPet is not read here.
     */
    fun coverToast(cover: String?, isSuccess: Boolean, isPet: Boolean) {
        mCoverStr = cover.toString()
        if (isSuccess) ToastUtils.makeText(
            context,
            R.string.operation_replace_album_cover_status_success
        )
    }

    private fun initObserver() {
        // An empty list means the album has no photos left: the album is withdrawn from AI search
        // and the screen closes after 300 ms. Otherwise the carousel is refreshed on an IO
        // coroutine while the grid and the editor status are refreshed on the main thread.
        viewModel.mediaList.observe(this) { mediaList: List<PeopleAndGroupMediaCollectionInfo> ->
            logw(
                "medialist receive, size " + (viewModel.mediaList.value as List<*>?)?.size,
                TAG
            )
            mPhotoNum = mediaList.size
            TrackReportUtil.trackPeopleDetailView(
                AlbumUtils.getAlbumType(mAlbumType),
                viewModel.albumName,
                mPhotoNum
            )
            if (mediaList.isEmpty()) {
                refreshForAiSearch()
                ThreadManager.getMainHandler().postDelayed({
                    finish()
                }, 300)
                return@observe
            }
            // Runs on Dispatchers.IO because filtering can be slow; setSliderViewData switches
            // back to Main before it touches views.
            lifecycleScope.launch(Dispatchers.IO) {
                updateSliderViewData(mediaList)
            }
            adapter!!.notifyDataSetChanged()
            viewModel.checkMediaEditorStatus()
        }
        // The play icon is shown only while the view model reports the media editor as supported.
        viewModel.isSupportMediaEditor.observe(this) { isSupport: Boolean ->
            playIcon.visibility = if (isSupport) View.VISIBLE else View.GONE
        }
        // After the title text changes, its accessibility description and the action bar title are
        // rebuilt; the value of isShowBg decides where the name is shown.
        viewModel.name.observe(this) { name: String? ->
            titleView.text = name
            setTitleNameAccessibility()
            DefaultLogger.i(
                TAG,
                "titleView.text = " + titleView.text + ", isShowBg = " + viewModel.isShowBg.value
            )
            refreshActionBarTitleVisibility(viewModel.isShowBg.value!!)
        }
        // The relation view is hidden when the relation text is null or empty, and the share menu
        // is refreshed because its visibility depends on a baby relation.
        viewModel.relation.observe(this) { relation: PeopleContactInfo.Relation? ->
            relationView.text = relation!!.relationText
            if (!relation.relationText.isNullOrEmpty()) {
                relationView.visibility = View.VISIBLE
            } else {
                relationView.visibility = View.GONE
            }
            refreshShareMenu()
            refreshActionBarTitleVisibility(viewModel.isShowBg.value!!)
        }
        // The grid is rebound whenever face mode changes, so items redraw in the new mode.
        viewModel.faceModeEnabled.observe(this){
            adapter!!.notifyDataSetChanged()
        }
        viewModel.isShowBg.observe(this) { isShowBg: Boolean ->
            refreshActionBarTitleVisibility(
                isShowBg
            )
        }
        // A true value opens the album editor with the carousel media, then resets to false so the
        // launch does not repeat when the observer fires again.
        viewModel.mJumpEditingPage.observe(this){ jump ->
            if (jump){
                val name = viewModel.albumName
                val groupId = viewModel.groupId
                val type =if (viewModel.isPeopleGroupAlbum) MediaEditorAlbumType.PEOPLE_GROUP else MediaEditorAlbumType.PEOPLE
                MediaEditorIntentUtils.startAlbumEdit(activity,viewModel.sliderMediaInfoList,name, groupId, type)
                viewModel.mJumpEditingPage.postValue(false)
            }
        }

    }

    /**
     * Called on the IO coroutine. A non-group album with fewer than 3 items skips filtering and
     * uses the view model's carousel list directly; for example, a person album with 2 photos goes
     * straight to setSliderViewData, while a group album with 2 photos is still filtered.
     */
    fun updateSliderViewData(mediaInfoList: List<PeopleAndGroupMediaCollectionInfo>) {
        if (!viewModel.isPeopleGroupAlbum && mediaInfoList.size < 3) {
            //小于3张不做美学过滤
            val imageList: MutableList<ImagePreferInfo> = ArrayList()
            for (info in viewModel.sliderMediaInfoList) {
                val imagePreferInfo = ImagePreferInfo()
                imagePreferInfo.mediaId = info.itemId
                imagePreferInfo.filePath = info.uri
                imageList.add(imagePreferInfo)
            }
            setSliderViewData(imageList)
        } else {
            filterSliderViewData(mediaInfoList)
        }
    }

    /**
     * Posts to the main dispatcher because it updates views. Unless isSetCoverStr is set, the
     * cover is picked first, then the images are bound and the show starts.
     */
    private fun setSliderViewData(imageList: List<ImagePreferInfo?>) {
        lifecycleScope.launch(Dispatchers.Main) {
            //设置封面
            if (!isSetCoverStr) {  //优先级查找封面
                // If the stored cover file exists, the first image with that exact path becomes
                // the cover; firstOrNull can yield null when the cover is not in the list.
                if (FileUtil.fileExist(mCoverStr)) {  //存在封面
                    val coverImageInfo = imageList.firstOrNull { it?.filePath == mCoverStr }
                    sliderShowView.setCover(coverImageInfo);
                } else {  //封面被删除或者为空，选择list中面板文件存在的首个照片为封面
                    // The stored cover is missing or empty, so the first image whose file exists
                    // is used. For paths [a missing, b present, c present], index 1 (b) becomes
                    // the cover; when no file exists, index stays -1 and no cover is set.
                    val index = imageList.indexOfFirst { FileUtil.fileExist(it?.filePath) }
                    if (index > -1) {
                        sliderShowView.setCover(imageList[index]);
                    }
                }
            }

            //设置图片列表
            sliderShowView.bindStart(true)
            // Null entries are dropped before the list is handed to the carousel.
            sliderShowView.updateMedias(imageList.filterNotNull().toMutableList())
            sliderShowView.startSliderShow()

            if (isSetCoverStr) isSetCoverStr = false
        }
    }


    /**
     * Builds ImagePreferInfo entries for every media item, preferring the local file and falling
     * back to the thumbnail. They are passed to ImagePrefer, and its result feeds the carousel.
     */
    fun filterSliderViewData(mediaInfoList: List<PeopleAndGroupMediaCollectionInfo>) {
        val imageList: MutableList<ImagePreferInfo> = java.util.ArrayList()
        val imagePathPairs: MutableList<String> = java.util.ArrayList()
        for (info in mediaInfoList) {
            val imagePreferInfo = ImagePreferInfo()
            // An empty or null local file falls back to the thumbnail path.
            val localPath = if (info.localFile.isNullOrEmpty()) info.thumbnailFile else info.localFile;
            imagePathPairs.add(localPath ?: "")
            imagePreferInfo.mediaId = info.mediaId
            imagePreferInfo.filePath = if (!info.localFile.isNullOrEmpty()) info.localFile else info.thumbnailFile
            imagePreferInfo.mixedTime = info.mixedTime
            imagePreferInfo.mimeType = info.mimeType
            imagePreferInfo.orientation = info.orientation
            imagePreferInfo.sha1 = info.sha1
            imageList.add(imagePreferInfo)
        }

        val imagePrefer = ImagePrefer(imageList,2)
        // A null or empty filter result falls back to the full unfiltered list, so the carousel is
        // never left without images because of filtering.
        imagePrefer.filter({ results: MutableList<ImagePreferInfo?>? ->
            if (results != null && results.isNotEmpty()) {
                setSliderViewData(results.toMutableList())
            } else {
                setSliderViewData(imageList)
            }
        }, viewModel.isPeopleGroupAlbum)

    }

    /**
     * Last known action bar height; starts at the safe-distance dimension set in onCreate.
     */
    internal var lastActionBarHeight = 0

    /**
     * Listens for action bar resizing and stores the current action bar height in
     * lastActionBarHeight whenever it differs from the stored value.
     */
    fun registerAndSetActionBarHeight() {
        val actionBar = actionBar
        actionBar?.addActionBarTransitionListener(object : ActionBarTransitionListener {
            override fun onActionBarResizing(targetHeight: Int, speed: Float, fromTop: Int) {
                val currentActionBar = this@PeopleAndGroupFragment.actionBar
                if (currentActionBar == null || lastActionBarHeight != currentActionBar.height) {
                    lastActionBarHeight = this@PeopleAndGroupFragment.actionBar!!.height
                }
            }

            override fun onExpandStateChanged(expandState: Int) {}
        })
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class inflates the layout and creates mRecyclerView, which the wrapper below
        // needs.
        rootView = super.onInflateView(inflater, container, savedInstanceState)
        // Wraps the grid to add multi-choice: long click enters choice mode, while scroll-pick and
        // continuous pick are turned off.
        val editableWrapper = EditableListViewWrapper(mRecyclerView, this)
        editableWrapper.attachOwner(this)
        editableWrapper.setAdapter(adapter)
        editableWrapper.enableChoiceMode(true)
        editableWrapper.enterChoiceModeWithLongClick(true)
        editableWrapper.setScrollPickEnable(false)
        editableWrapper.setEnableContinuousPick(false)
        editableWrapper.setMoveCheck(true)
        editableWrapper.setHandleTouchAnimItemType(
            StoryRecyclerViewItem::class.java.simpleName
        )
        // A tap records a tracking event, then opens the photo page at the tapped position,
        // reusing this fragment's uri, selection, arguments and sort order so the pager shows the
        // same set. It returns false and does nothing when the media list is empty.
        editableWrapper.setOnItemClickListener { parent: RecyclerView, view: View, position: Int, id: Long, x: Float, y: Float ->
            TrackReportUtil.trackPeopleDetailClick(
                "403.135.2.1.37882",
                AlbumUtils.getAlbumType(mAlbumType),
                viewModel.albumName,
                adapter!!.itemCount,
                "点击查看大图页"
            )
            val items = mediaList
            if (items.isNullOrEmpty()) {
                return@setOnItemClickListener false
            }
            // The position indexes mediaList directly, so the adapter and the list have to stay in
            // the same order.
            val info = items[position]
            val params = ImageLoadParams.Builder()
                .setKey(info.mediaId)
                .setFilePath(adapter!!.getItemPath(position))
                .setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
                .setInitPosition(position)
                .setMimeType(
                    info.mimeType.toString()
                )
                .setCreateTime(info.mixedTime)
                .setFavorite(info.favorite)
                .build()
            // Passes the ids of any checked items so the photo page can keep the choice state when
            // opened in choice mode.
            val itemIds = selectedPhotoIds?.toList()
            // The difference between the view pivot and the touch point gives the offset for the
            // photo page transition.
            val imageInfo = ItemViewInfo.getImageInfo(
                (view.pivotX - x).toInt(),
                (view.pivotY - y).toInt(),
                view,
                position
            )
            val specialItems: MutableList<ItemViewInfo> = ArrayList(1)
            specialItems.add(imageInfo)
            DefaultLogger.i(TAG, "itemClick position = " + position + ",mediaId = " + info.mediaId)
            PhotoPageIntent.Builder(this@PeopleAndGroupFragment, InternalPhotoPageActivity::class.java)
                .setAdapterView(parent)
                .setUri(uri)
                .setSelection(selection)
                .setSelectionArgs(selectionArgs)
                .setOrderBy(sortOrder)
                .setAlbumName(viewModel.albumName)
                .setAlbumId(viewModel.groupId.toLong())
                .setUnfoldBurst(true)
                .setInitPosition(position)
                .setCount(
                    adapter!!.itemCount
                )
                .setIsInChoice(this@PeopleAndGroupFragment.editableWrapper.isInChoiceMode())
                .setCheckedItemIdsWhenMultipleChoice(itemIds)
                .setImageLoadParams(params)
                .setSpecialItemViewInfos(specialItems)
                .build()
                .gotoPhotoPage()
            true
        }
        // Action mode callbacks are handled in PeopleAndGroupActionModeListener; refreshActionBar
        // reads isInActionMode from this wrapper.
        editableWrapper.setMultiChoiceModeListener(PeopleAndGroupActionModeListener(this))
        // Stored in the lateinit property, which from here on is used by refreshActionBar,
        // selectedPhotoIds and onDestroy.
        this.editableWrapper = editableWrapper
        initRecyclerView()
        playIcon = rootView.findViewById<ImageView>(R.id.icon_play)!!
        // The first tap on play is tracked; a double click is ignored and only logged. Otherwise
        // the originals of the carousel items are downloaded, and the editor status is re-checked
        // once the download completes.
        playIcon.setOnClickListener {
            TrackReportUtil.trackPeopleDetailClick(
                "403.135.2.1.37882",
                AlbumUtils.getAlbumType(mAlbumType),
                viewModel.albumName,
                adapter!!.itemCount,
                "点击播放影集"
            )
            if (!ClickUtils.isDoubleClick()) {
                CheckDownloadOriginHelperForCollection(mActivity, parentFragmentManager,
                    viewModel.sliderMediaInfoList.map { it.itemId }.toLongArray()
                ).apply {
                    setListener(object : CheckDownloadOriginHelperForCollection.CheckDownloadOriginListener {
                        override fun onStartDownload() {}

                        override fun onComplete() {
                            // Runs after the originals are on the device. The editor status is
                            // re-checked with the flag set to true, which opens the editor.
                            viewModel.checkMediaEditorStatus(true)
                        }

                        override fun onCanceled() {}
                    })
                }.start()
            } else {
                logi("cannot jump since mediaeditor not installed", TAG)
            }
        }
        headerLayout = rootView.findViewById<ConstraintLayout>(R.id.face_header_item)!!
        sliderShowView = rootView.findViewById<GalleryCarouseView>(R.id.slide_show_header_view)!!

        val scrolling_layout =
            rootView.findViewById<GalleryPullZoomLayout>(R.id.scrolling_layout)!!
        // Sets isShowBg to true only at full scroll progress: 0.99 keeps the title in the header,
        // while 1.0 moves it into the action bar.
        scrolling_layout.setOnScrollListener { scrollBy: GalleryPullZoomLayout.ScrollBy, progress: Float ->
            viewModel.isShowBg.postValue(progress >= 1f)
        }
        scrolling_layout.setActionBarHeight(0)
        scrollingLayout = scrolling_layout
        // Sizes the header from the current configuration; it needs headerLayout, sliderShowView
        // and scrollingLayout, all assigned above.
        updateSliderView(null)
        titleView = rootView.findViewById<TextView>(R.id.title_name)!!
        relationView = rootView.findViewById<TextView>(R.id.title_relation)!!
        maskView = rootView.findViewById(R.id.mask_view)
        // Runs after titleView, relationView and playIcon are bound, because it writes their
        // content descriptions.
        initAccessibility()
        return rootView
    }

    /**
     * Fills the talkback descriptions from format strings. The play icon uses the group wording
     * for any type label other than the one literal compared, and pet albums override both with
     * the pet album string.
     */
    fun initAccessibility() {
        setTitleNameAccessibility()
        var relationContentDes = getString(R.string.talkback_people_and_group_album_relation);
        relationContentDes = String.format(relationContentDes, viewModel.relationText)
        relationView.contentDescription = relationContentDes
        var albumContentDes =
            if (AlbumUtils.getAlbumType(mAlbumType) != "人物") getString(R.string.talkback_people_and_group_album_playicon_group) else
                getString(R.string.talkback_people_and_group_album_playicon_people);
        albumContentDes =
            if (PeopleDataFactory.isPetAlbum(mAlbumType)) getString(R.string.play_this_pet_album) else albumContentDes
        albumContentDes =
            String.format(albumContentDes, AlbumUtils.getAlbumType(mAlbumType))
        playIcon.contentDescription = albumContentDes

    }

    /**
     * An empty album name hides the title from accessibility instead of reading an empty
     * description.
     */
    fun setTitleNameAccessibility() {
        if (!TextUtils.isEmpty(viewModel.albumName)) {
            titleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            var nameContentDes = getString(R.string.talkback_people_and_group_album_name);
            nameContentDes = String.format(nameContentDes, viewModel.albumName)
            titleView.contentDescription = nameContentDes
        } else {
            titleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the media editor is still installing, the listener is reattached so the install
        // result still reaches this fragment; onDestroyView removes it.
        if (MediaEditorInstaller.getInstance().isInstalling) {
            MediaEditorInstaller.getInstance().resetInstallListener(installCallback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MediaEditorInstaller.getInstance().removeInstallListener()
    }

    override fun onResume() {
        super.onResume()
        // The page view is re-reported only when resuming after a pause. The first view is
        // reported by the media list observer.
        if (isReportTrace) {
            isReportTrace = false
            TrackReportUtil.trackPeopleDetailView(
                AlbumUtils.getAlbumType(mAlbumType),
                viewModel.albumName,
                mPhotoNum
            )
        }
    }

    private var isReportTrace = false
    override fun onPause() {
        super.onPause()
        isReportTrace = true
    }

    /**
     * Unregisters all four result launchers, detaches the scroll listener, clears the wrapper and
     * removes the tile params getter from the adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRemoveFaceLauncher.unregister()
        if (null != mPickCoverResultHandler) mPickCoverResultHandler!!.unregister()
        if (null != mPickGroupCoverResultHandler) mPickGroupCoverResultHandler!!.unregister()
        mMergePeopleResultHandler.unregister()
        scrollingLayout.setOnScrollListener(null)
        editableWrapper.clear()
        adapter!!.setTileParamsGetter(null)
        ThreadManager.getMainHandler().removeCallbacksAndMessages(PeopleAndGroupFragment::class.java)
    }

    /**
     * The carousel height depends on orientation and multi-window, so it is recomputed and the
     * grid is rebound to re-run the tile layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSliderView(newConfig)
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.people_and_group_details_fragment_options,
            menu
        )
        // Turns off the navigation bar strategy when the menu is created.
        requestDisableStrategy(StrategyContext.DisableStrategyType.NAVIGATION_BAR)
        return showMoreButton
    }

    /**
     * Shows only the items that fit the album kind: group, person or pet. Non-group albums also
     * get the merge and face-mode items. The share item and the pin title are refreshed for every
     * kind.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val isPet = PeopleDataFactory.isPetAlbum(mAlbumType)
        if (viewModel.isPeopleGroupAlbum) {
            menu.findItem(R.id.menu_edit_group_name).setVisible(true)
            menu.findItem(R.id.menu_replace_group_cover).setVisible(true)
            menu.findItem(R.id.menu_ignore_group).setVisible(true)
        } else {
            if (!isPet) {
                menu.findItem(R.id.menu_edit_people_name).setVisible(true)
                menu.findItem(R.id.menu_replace_people_cover).setVisible(true)
                menu.findItem(R.id.menu_set_relation).setVisible(true)
                menu.findItem(R.id.menu_ignore_face).setVisible(true)
            } else {
                menu.findItem(R.id.edit_pet_album_name).setVisible(true)
                menu.findItem(R.id.edit_pet_cover).setVisible(true)
                menu.findItem(R.id.menu_ignore_pet).setVisible(true)
                menu.findItem(R.id.menu_merge_album_title)
                    .setTitle(R.string.merge_album)
            }
            viewModel.ensureShowMergeItem(menu.findItem(R.id.menu_merge_album_title), isPet)
            val changeToFaceModeItem = menu.findItem(R.id.menu_change_to_face_mode)
            changeToFaceModeItem.title =if (viewModel.faceModeEnabled.value == true) getString(R.string.cancel_face_mode) else getString(R.string.switch_face_mode)
            // onPrepareOptionsMenu can run many times, so old observers are removed before adding
            // one, which keeps only a single observer tied to the current menu item.
            viewModel.mIsAllNullFaceRegionRectF.removeObservers(this@PeopleAndGroupFragment)
            viewModel.mIsAllNullFaceRegionRectF.observe(this@PeopleAndGroupFragment) { visible: Boolean ->
                changeToFaceModeItem.setVisible(
                    visible
                )
            }
        }
        shareToFamilyMenu = menu.findItem(R.id.menu_share_to_famliy)
        refreshShareMenu()
        val bookmarkMenuItem = menu.findItem(R.id.menu_pin)
        // Pin type codes: 13 for groups, 14 for pets and 12 otherwise, as getPinCollectionType
        // returns.
        val type: Int = getPinCollectionType(viewModel.isPeopleGroupAlbum, isPet)
        bookmarkMenuItem.title = (
                getPinMenuTitle(
                    PinnedOperationManager.isAlbumPinned(
                        type,
                        viewModel.groupId
                    )
                ))
    }

    fun getPinMenuTitle(isAlbumPinned: Boolean): String {
        return if (isAlbumPinned) getString(R.string.gallery_remove_common) else getString(R.string.operation_force_common)
    }

    /**
     * Dispatches menu actions on the current view model identity. Every handled item returns true,
     * and unknown ids go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val name = viewModel.albumName
        val localId = viewModel.groupLocalId
        val serverId = viewModel.groupServerId
        val groupId = viewModel.groupId
        return when (item.itemId) {
            R.id.edit_pet_album_name -> {
                // The last argument is the rename kind: 5 for pet names, 2 for group names and 1
                // for people names, the same codes menu_pin uses for groupType.
                showRenameDialog(localId, serverId, groupId, name, 5)
                true
            }
            R.id.edit_pet_cover -> {
                PickCoverOperation(
                    this, localId.toString(), serverId, groupId, name,
                    PeopleDataFactory.isPetAlbum(mAlbumType), mPickCoverResultHandler,viewModel.mFromType
                ).operate()
                true
            }
            R.id.menu_change_to_face_mode -> {
                val value = viewModel.faceModeEnabled.value
                // Requires faceModeEnabled to hold a value. The title shows the opposite action of
                // the new state, so it is derived from the old value.
                viewModel.faceModeEnabled.value = !value!!
                var  title : String ;
                if (value){
                    trackSettingStatus("取消面孔模式")
                    title = getString(R.string.switch_face_mode)
                }else{
                    trackSettingStatus("切换到面孔模式")
                    title =  getString(R.string.cancel_face_mode)
                }
                item.title = title

                true
            }
            R.id.menu_edit_group_name -> {
                showRenameDialog(localId, serverId, groupId, name, 2)
                true
            }
            R.id.menu_edit_people_name -> {
                showRenameDialog(localId, serverId, groupId, name, 1)
                true
            }
            R.id.menu_ignore_group -> {
                GroupIgnoreOperation(
                    this, localId.toString(), serverId, groupId, name
                ).operate()
                true
            }
            R.id.menu_ignore_face,R.id.menu_ignore_pet -> {
                // The ignore operation for people and pets is started on an IO coroutine rather
                // than on the main thread.
                lifecycleScope.launch(Dispatchers.IO){
                    IgnoreOperation(
                        this@PeopleAndGroupFragment, localId.toString(), serverId, groupId, name, true, PeopleDataFactory.isPetAlbum(mAlbumType)
                    ).operate()
                }
                true
            }
            R.id.menu_set_relation -> {
                // On success the chosen relation is posted to the view model, which updates the
                // relation view and the share menu through the relation observer.
                PickerSetRelationOperation(
                    this, localId.toString(), serverId, groupId, name
                ) { relation: PeopleContactInfo.Relation? ->
                    viewModel.relation.postValue(relation)
                    trackSettingStatus("设置人物关系")
                }.apply {
                    setCurrentRelationName(viewModel.relationText)
                    setCurrentPeopleName(viewModel.albumName)
                    setActivity(this@PeopleAndGroupFragment.activity)
                }.operate()
                true
            }
            R.id.menu_replace_group_cover -> {
                PickGroupCoverOperation(
                    this, localId.toString(), serverId, groupId, name, mPickGroupCoverResultHandler,viewModel.mFromType
                ).operate()
                true
            }
            R.id.menu_replace_people_cover -> {
                PickCoverOperation(
                    this, localId.toString(), serverId, groupId, name,
                    PeopleDataFactory.isPetAlbum(mAlbumType), mPickCoverResultHandler,viewModel.mFromType
                ).operate()
                true
            }
            R.id.menu_merge_album_title -> {
                MergeOperation(
                    this, localId.toString(), serverId, groupId, name,
                    PeopleAndPetUtil.getFaceType(PeopleDataFactory.isPetAlbum(mAlbumType)), mMergePeopleResultHandler
                ).operate()
                true
            }
            R.id.menu_pin -> {
                val isPet = PeopleDataFactory.isPetAlbum(mAlbumType)
                val type = getPinCollectionType(viewModel.isPeopleGroupAlbum, isPet)
                // 2 for a group, 5 for a pet, 1 for a person. Whether the album is already pinned
                // decides unpin versus pin, and the menu title flips only in onSuccess.
                val groupType = if (viewModel.isPeopleGroupAlbum) 2 else if (isPet) 5 else 1
                if (PinnedOperationManager.isAlbumPinned(
                        type,
                        groupId
                    )
                ) {
                    UnpinGroupOperation(
                        mActivity as FragmentActivity, localId.toString(), serverId, groupId, name, groupType,
                        object : IOperationListener {
                            override fun onSuccess() {
                                item.title = getPinMenuTitle(false)
                                ToastUtils.makeText(activity, R.string.unpin_succeed)
                            }

                            override fun onCancel() {}
                        }
                    ).operate()
                } else {
                    PinGroupOperation(
                        mActivity as FragmentActivity, localId.toString(), serverId, groupId, name, groupType,
                        object : IOperationListener {
                            override fun onSuccess() {
                                item.title = getPinMenuTitle(true)
                                ToastUtils.makeText(activity, R.string.pin_to_guide_toast)
                            }

                            override fun onCancel() {}
                        }
                    ).operate()
                }
                true
            }
            R.id.menu_share_to_famliy -> {
                // Rapid repeated taps are consumed without acting.
                if (ClickUtils.isDoubleClick()) {
                    logi("click share too fast, ignore", TAG)
                    return true
                }
                // -1 means no baby album exists for this person yet, so the user is first asked to
                // create one.
                val albumId = checkHasCreatedBabyAlbum()
                if (albumId == -1L) {
                    toast2CreateBabyAlbumBeforeShare()
                } else {
                    LinearMotorHelper.performHapticFeedback(
                        item.actionView,
                        LinearMotorHelper.HAPTIC_TAP_LIGHT
                    )
                    // The album row is read from the album cache; the cursor is closed quietly
                    // whether or not a row was found.
                    val cursor: Cursor? = AlbumCacheManager.getInstance().query(
                        AlbumManager.QUERY_ALBUM_PROJECTION,
                        "_id=?",
                        arrayOf(albumId.toString()),
                        null,
                        null,
                        null,
                        null
                    )
                    var album: Album? = null
                    if (cursor != null && cursor.moveToFirst()) {
                        album = Album.fromCursor(cursor)
                    }
                    CloseUtil.closeQuietly(cursor)
                    if (album != null) {
                        val intent = IntentUtil.createAlbumDetailJumpIntent(
                            mActivity, album, 0, false
                        )
                        // Albums already shared or home albums, and not marked to-be-shared, open
                        // the share management page; all others open the share dialog.
                        if ((album.isShareAlbum || album.isHomeAlbum) && !album.isToBeSharedAlbum) {
                            UIHelper.goToShareAlbumManagePage(
                                mActivity,
                                arguments,
                                Path(albumId, album.isOtherShareAlbum, true),
                                0,
                                album.isHomeAlbum,
                                album.albumName,
                                intent,
                                null
                            )
                        } else {
                            UIHelper.showShareDialog(
                                mActivity, arguments, Path(
                                    albumId, album.isOtherShareAlbum, true
                                )
                            )
                        }
                    } else {
                        DefaultLogger.w(
                            "FacePageFragment",
                            "Cannot query album for albumId: $albumId"
                        )
                    }
                }
                true
            }
            else -> {
                logd("unknown " + item.itemId, TAG)
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Sends a people-detail tracking event with the album type, name, current item count and the
     * given action label.
     */
    fun trackSettingStatus(select: String) {
        TrackReportUtil.trackPeopleDetailSettingStatus(
            AlbumUtils.getAlbumType(mAlbumType),
            viewModel.albumName, adapter!!.itemCount, select
        )
    }

    /**
     * Saves the keys onCreate reads back. A missing relation is saved as type 0 with empty custom
     * text, and the album type goes under currentViewType, which onCreate prefers on restore.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(
            ALBUM_IS_PEOPLE_GROUP_ALBUM,
            viewModel.isPeopleGroupAlbum
        )
        outState.putString(ALBUM_NAME, viewModel.albumName)
        outState.putInt(
            RELATION_WITH_ME, if (viewModel.relation.value != null)
                (viewModel.relation.value as PeopleContactInfo.Relation?)!!.relationType else 0
        )
        outState.putString(
            RELATION_WITH_ME_TEXT,
            (viewModel.relation.value as PeopleContactInfo.Relation?)?.mCustomRelationText ?: ""
        )
        outState.putString(ALBUM_GROUP_ID, viewModel.groupId)
        outState.putString(ALBUM_GROUP_SERVER_ID, viewModel.groupServerId)
        outState.putLong(LOCAL_ID_OF_ALBUM, viewModel.groupLocalId)
        outState.putInt(currentViewType, mAlbumType)
    }

    /**
     * A null configuration falls back to the context's orientation, or 0 with no context; 0 is not
     * landscape. Phones other than pads and fold internal screens use the phone height in
     * multi-window or landscape; all others use the standard height.
     */
    fun updateSliderView(configuration: Configuration?) {
        val configOrientation =
            configuration?.orientation ?: if (context != null) context!!.resources.configuration.orientation else 0
        DefaultLogger.w(TAG, "updateSliderView() Phone Type " + BaseBuildUtil.getPhoneType())
        val hight = if (!BaseBuildUtil.isPad() && !BaseBuildUtil.isFoldInternalScreen()) {
            if (ActivityCompat.isInMultiWindowMode(activity) || configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight_phone)
            } else {
                resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight)
            }
        } else {
            resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight)
        }
        // The header, the carousel and the pull-zoom original height all receive the same value,
        // so zoom starts from the resized header.
        val headerLayoutParams = headerLayout.layoutParams
        headerLayoutParams.height = hight
        headerLayout.layoutParams = headerLayoutParams
        val sliderLayoutParams = sliderShowView.layoutParams
        sliderLayoutParams.height = hight
        sliderShowView.layoutParams = sliderLayoutParams
        scrollingLayout.setOriginalHeight(hight)
    }

    /**
     * Shared between the tile params getter and TileLayoutManager, so resized tiles that the
     * manager records are read back in getTileSize.
     */
    private val tileFullStrategy by lazy {
        DefaultTileFullStrategy()
    }

    /**
     * Installs the tile sizing on the adapter and builds the layout manager from it; it must run
     * before the adapter's getter is read below, which is dereferenced with !!.
     */
    private fun initRecyclerView() {
        adapter!!.setTileParamsGetter(object : TileLayoutManager.TileLayoutParamsGetter() {
            // Cached by getColumnCount and reused by getTileSize; 3 until the first column count
            // is computed.
            private var columnCount = 3
            private val singlePageTileSizeStrategy = SinglePageTileSizeStrategy(
                mRecyclerView
            )

            override fun getItemCount(): Int {
                return adapter!!.itemCount
            }

            // The single-page strategy wins whenever it accepts the item count. Otherwise a tile
            // resized by the full strategy keeps its size, and the rest use the default sizing
            // with the column count.
            override fun getTileSize(index: Int): IntArray {
                return if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getTileSize(
                        index,
                        columnCount,
                        itemCount
                    )
                } else {
                    if (tileFullStrategy.isResized(index)) {
                        return tileFullStrategy.getTileSize(index)
                    }
                    DefaultTileSizeStrategy.getTileSize(
                        index,
                        columnCount,
                        itemCountExclusiveHeader
                    )
                }
            }

            override fun getColumnCount(): Int {
                // Single-page layouts take their own column count. Otherwise the count comes from
                // the grid strategy, using the padded grid width and a target column width of 150
                // dp on a tablet in window mode 0, or 130 dp elsewhere. Returns 1 when the context
                // is missing.
                columnCount = if (singlePageTileSizeStrategy.isAvailable(itemCount)) {
                    singlePageTileSizeStrategy.getColumnCount(itemCount)
                } else {
                    if (context == null) {
                        DefaultLogger.w(TAG, "getColumnCount::context is null")
                        return 1
                    }
                    val applicationContext: Context? =
                        context?.getApplicationContext()
                    if (applicationContext == null) {
                        DefaultLogger.w(TAG, "getColumnCount::context is null")
                        return 1
                    }
                    val targetWidth: Int =
                        mRecyclerView.measuredWidth - mRecyclerView.paddingStart -
                                mRecyclerView.paddingEnd
                    val targetColumnWidth =
                        MiuixUIUtils.dp2px(GalleryApp.sGetAndroidContext(),
                            if (DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(
                                    GalleryApp.sGetAndroidContext()
                                ).windowMode == 0
                            ) 150f else 130f
                        )
                    val configuration = DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                        targetWidth, 0f,
                        targetColumnWidth.toFloat(), Int.MAX_VALUE.toFloat(), 0
                    )
                    configuration.columnCount
                }
                // Clamped so a zero-width measure before layout cannot produce 0 columns; for
                // example, a computed 0 becomes 1.
                if (columnCount < 1) {
                    columnCount = 1
                }
                return columnCount
            }

            // No header tile, so itemCountExclusiveHeader equals itemCount.
            override fun isShowHeader(): Boolean {
                return false
            }

            private val itemCountExclusiveHeader: Int
                get() = itemCount - if (isShowHeader()) 1 else 0

            override fun getAspectRatio(): Float {
                if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    return singlePageTileSizeStrategy.getAspectRatio(itemCount)
                }
                return super.getAspectRatio()
            }
        })
        val tileLayoutManager = TileLayoutManager(
            adapter!!.tileParamsGetter!!, tileFullStrategy
        )
        // 1.5 dp gaps both between columns and between rows.
        tileLayoutManager.setColumnSpacing(MiuixUIUtils.dp2px(mActivity, 1.5f))
        tileLayoutManager.setRowSpacing(MiuixUIUtils.dp2px(mActivity, 1.5f))
        mRecyclerView.setItemAnimator(TileItemAnimator())
        mRecyclerView.setLayoutManager(tileLayoutManager)
    }

    /**
     * Shown only for a non-group album whose relation is a baby relation and that has a server id;
     * in all other cases hidden. Before the menu is prepared the item is null and nothing changes.
     */
    fun refreshShareMenu() {
        if (!viewModel.isPeopleGroupAlbum) {
            val relation = viewModel.relation.value as PeopleContactInfo.Relation?
            if (PeopleContactInfo.isBabyRelation(relation?.relationType ?: 0)
                && viewModel.groupServerId.isNotEmpty()
            ) {
                shareToFamilyMenu?.isVisible = true
                return
            }
        }
        shareToFamilyMenu?.isVisible = false
    }

    /**
     * With the background shown, the name and relation move into the action bar and the header
     * texts are hidden. Otherwise the action bar gets a two-space title and an empty subtitle
     * while the header texts return. Returns early without an action bar.
     */
    fun refreshActionBarTitleVisibility(isShowBg: Boolean) {
        if (actionBar == null) {
            return
        }
        if (isShowBg) {
            actionBar!!.title = titleView.text.toString()
            if (!TextUtils.isEmpty(relationView.text)) {
                actionBar!!.subtitle = relationView.text.toString()
            } else {
                actionBar!!.subtitle = null
            }
            titleView.visibility = View.INVISIBLE
            relationView.visibility = View.GONE
        } else {
            actionBar!!.title = "  "
            actionBar!!.subtitle = ""
            titleView.visibility = View.VISIBLE
            if (TextUtils.isEmpty(relationView.text)) {
                relationView.visibility = View.GONE
            } else {
                relationView.visibility = View.VISIBLE
            }
        }
        val actionBarTitle: CollapseTitleColorTransitionTextView? = actionBar!!.collapseTitle.titleParent
            .findViewById(R.id.action_bar_title)
        // 标题为空或仅含空白时不参与无障碍朗读
        if (!TextUtils.isEmpty(actionBar!!.title)) {
            val title = actionBar!!.title
            // The regex must match the whole title, so the two-space placeholder counts as blank
            // and is kept out of accessibility.
            if (title != null && !Regex("\\s*").matches(title)) {
                actionBarTitle?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                return
            }
        }
        actionBarTitle?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Styles the action bar for the current mode: dark icons, an opaque background, blur and a
     * light status bar in action mode; white icons and a transparent background otherwise. If the
     * back or more views are not laid out yet, it retries every 100 ms while the fragment stays
     * added.
     */
    fun refreshActionBar() {
        val upLayout = actionBar?.actionBarView?.findViewById<FrameLayout>(R.id.up)
        val backView = upLayout?.getChildAt(0) as ImageView?
        val moreView = actionBar?.actionBarView?.findViewById<ImageView>(R.id.action_menu_item_child_icon)
        // With talkback on, focus goes to the people container, read after the more button.
        if (AccessibilityUtils.isTalkBackEnabled(context) && view != null) {
            val peopleParent = view!!.findViewById<FrameLayout>(R.id.fl_people_parent)
            peopleParent?.accessibilityTraversalAfter = R.id.more
            peopleParent?.requestFocus()
            peopleParent?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
        if (moreView != null && backView != null) {
            val decorView = activity?.window?.decorView
            var systemUiVisibility = 0
            if (decorView != null) {
                systemUiVisibility = decorView.systemUiVisibility
            }
            val newSystemUiVisibility: Int
            if (editableWrapper.isInActionMode()) {
                backView.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
                moreView.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
                actionBar?.setBackgroundDrawable(
                    ColorDrawable(context!!.getColor(R.color.action_bar_background_color))
                )
                // Only the light-status-bar bit changes and all other flags are kept; for example,
                // flags 0x0 become 0x2000 in action mode and go back to 0x0 outside it.
                newSystemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                backView.imageTintList = activity?.getColorStateList(R.color.white)
                moreView.imageTintList = activity?.getColorStateList(R.color.white)
                actionBar?.setBackgroundDrawable(
                    ColorDrawable(context!!.getColor(R.color.transparent))
                )
                newSystemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            val currentActionBar = actionBar
            if (currentActionBar is ActionBarImpl) {
                currentActionBar.setBlur(editableWrapper.isInActionMode())
            }
            decorView?.systemUiVisibility = newSystemUiVisibility
            return
        }
        logd(
            "view not found, more: " + (moreView == null) + ", back: " + (backView == null) + ", refresh later",
            TAG
        )
        ThreadManager.getMainHandler().postDelayed({
            if (isAdded) {
                refreshActionBar()
            }
        }, 100)
    }

    /**
     * Looks up the baby album by the group's server id; -1 means none exists.
     */
    fun checkHasCreatedBabyAlbum(): Long {
        return FaceManager.queryBabyAlbumByPeopleId(viewModel.groupServerId)
    }

    /**
     * Asks the user to create a baby album first. Confirming is refused with a toast when the
     * owner's cloud space is full; otherwise the fill-info page opens for this person, using the
     * first grid item's server id.
     */
    private fun toast2CreateBabyAlbumBeforeShare() {
        val positiveListener = DialogInterface.OnClickListener { _, _ ->
            if (SpaceFullHandler.isOwnerSpaceFull()) {
                ToastUtils.makeText(mActivity, R.string.backup_cloud_space_low_title)
                return@OnClickListener
            }
            val mediaSet = NormalPeopleFaceMediaSet(
                viewModel.groupLocalId,
                viewModel.groupServerId,
                viewModel.albumName,
                viewModel.groupId.toLong(),
                PeopleAndPetUtil.getFaceType(PeopleDataFactory.isPetAlbum(mAlbumType))
            )
            val firstItem = adapter!!.getItem(0)
            FindFace2CreateBabyAlbum.gotoFillBabyAlbumInfo(mActivity, mediaSet, firstItem?.serverId)
            TrackController.trackClick("403.17.0.1.22377")
        }
        val cancelListener = DialogInterface.OnCancelListener { }
        // Failures to show the dialog are caught and ignored.
        try {
            AlertDialog.Builder(mActivity)
                .setCancelable(true)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.begin_share_toast)
                .setPositiveButton(mActivity.getString(R.string.ok), positiveListener)
                .setNegativeButton(mActivity.getString(R.string.cancel), null)
                .setOnCancelListener(cancelListener)
                .create()
                .show()
        } catch (e: Exception) {
            // 弹窗展示失败时忽略
        }
    }

    /**
     * Adds the local album id and the server id to the dialog's arguments, and shows it under the
     * tag that onCreate uses to reattach the listener after recreation.
     */
    private fun showRenameDialog(localId: Long, serverId: String, groupId: String, name: String, type: Int) {
        val dialog = PeopleRenameDialogFragment.newInstance(groupId, name, type, null)
        val dialogArguments = dialog.arguments
        if (dialogArguments != null) {
            dialogArguments.putLong("album_id", localId)
            dialogArguments.putString("server_id", serverId)
        }
        dialog.setOnRenameDoneListener(this)
        dialog.showAllowingStateLoss(childFragmentManager, "PeopleRenameDialogFragment")
    }

    /**
     * Created on first call using viewModel and mAlbumType, so it must not be called before
     * onCreate assigns them. Stable ids let the choice wrapper track checked items.
     */
    override fun getAdapter(): PeopleAndGroupAdapter {
        if (peopleAndGroupAdapter == null) {
            peopleAndGroupAdapter =
                PeopleAndGroupAdapter(mActivity, viewModel,mAlbumType)
            peopleAndGroupAdapter!!.setHasStableIds(true)
        }
        return peopleAndGroupAdapter!!
    }

    override fun getUri(): Uri {
        return GalleryContract.Media.URI_ALL
    }

    /**
     * One placeholder receives the whole id string built by getSelectionArgs.
     */
    override fun getSelection(): String {
        return "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))"
    }

    /**
     * Joins every media id followed by a comma into one argument; for ids 5 and 9 it returns
     * "5,9,", and with no list it returns an empty string.
     */
    override fun getSelectionArgs(): Array<String> {
        val ids = StringBuilder()
        val list = mediaList
        if (list != null) {
            for (info in list) {
                ids.append(info.mediaId).append(",")
            }
        }
        DefaultLogger.w(TAG, "getSelectionArgs: $ids")
        return arrayOf(ids.toString())
    }

    /**
     * Built from the same id list as the selection, in list order; for ids 5 and 9 it yields
     * "INSTR 5,9,".
     */
    val sortOrder: String
        get() {
            val mediaIds = StringBuilder()
            val list = mediaList
            if (list != null) {
                for (info in list) {
                    mediaIds.append(info.mediaId).append(",")
                }
            }
            return "INSTR $mediaIds"
        }

    val mediaList: List<PeopleAndGroupMediaCollectionInfo>?
        get() = viewModel.mediaList.value

    /**
     * Maps checked positions to media ids. It returns null when there is no media or any checked
     * position is past the end of the list, for example position 4 with 3 items.
     */
    val selectedPhotoIds: LongArray?
        get() {
            val list = editableWrapper.checkedPositions
            val ids: MutableList<Long> = ArrayList(list.size)
            val mediaItems = mediaList
            if (mediaItems.isNullOrEmpty()) {
                return null
            }
            for (id in list) {
                if (id >= mediaItems.size) {
                    return null
                }
                ids.add(mediaItems[id].mediaId)
            }
            return ids.toLongArray()
        }

    /**
     * Returns 0 for an empty list, an out-of-range position or a null group id.
     */
    fun getItemGroupId(position: Int): Long {
        val mediaItems = mediaList
        if (mediaItems.isNullOrEmpty()) {
            return 0
        }
        if (position < 0 || position >= mediaItems.size) return 0
        val groupId = mediaItems[position].groupId
        return groupId?.toLong() ?: 0
    }

    /**
     * Reads the first checked position, so at least one item must be checked.
     */
    val checkItemGroupId: Long
        get() {
            val list = editableWrapper.checkedPositions
            return getItemGroupId(list[0])
        }

    override fun getCompatInsertView(): View {
        return mRecyclerView
    }

    /**
     * Portrait: the root has no padding and the grid adds the insets to its own left, right and
     * bottom padding.
     */
    override fun resetVerticalScapeView(rect: Rect?): Boolean {
        if (rect != null) {
            rootView.setPadding(0, 0, 0, 0)
            mRecyclerView!!.setPadding(
                rect.left + compatInsertViewRect.left, compatInsertViewRect.top,
                rect.right + compatInsertViewRect.right, rect.bottom + compatInsertViewRect.bottom
            )
        }
        return true
    }

    /**
     * Landscape: the side insets go on the root, and the grid keeps its own sides with only the
     * bottom inset.
     */
    override fun resetLandScapeView(rect: Rect?): Boolean {
        if (rect != null) {
            rootView.setPadding(rect.left, 0, rect.right, 0)
            mRecyclerView!!.setPadding(
                compatInsertViewRect.left, compatInsertViewRect.top,
                compatInsertViewRect.right, rect.bottom
            )
        }
        return true
    }

    /**
     * Maps the album type label to the tracking label for a rename; unknown types use the people
     * label.
     */
    fun getAlbumElementName(): String {
        var elementName: String
        when (AlbumUtils.getAlbumType(mAlbumType)) {
            "人物" -> elementName = "编辑人物名称"
            "群组" -> elementName = "编辑群组名称"
            "宠物" -> elementName = "编辑宠物名称"
            else -> elementName = "编辑人物名称"
        }
        return elementName
    }

    /**
     * Closes the page when the rename moved the user elsewhere; otherwise posts the new name so
     * the name observer redraws the title. It is tracked either way, with a null name sent as
     * empty.
     */
    override fun onRenameDone(name: String?, jumpToOtherFragment: Boolean) {
        logd("group rename done!", TAG)
        if (jumpToOtherFragment) {
            finish()
        } else {
            //去重绘
            viewModel.name.postValue(name ?: "")
        }
        TrackReportUtil.trackPeopleDetailSettingStatus(
            AlbumUtils.getAlbumType(mAlbumType), name ?: "",
            adapter!!.itemCount, getAlbumElementName()
        )
    }

    override fun getLayoutSource(): Int {
        return R.layout.people_and_group_detail
    }

    fun getPinCollectionType(isPeopleGroup: Boolean, isPet: Boolean): Int {
        return if (isPeopleGroup) 13 else if (isPet) 14 else 12
    }

    /**
     * Callback for the cover pickers, with the success flag and the chosen cover path.
     */
    interface PickCoverCallback {
        fun callBack(isSuccess: Boolean, cover: String?)
    }

    override fun getTapShareData(): TapShareData? {
        return TapSharePrepareUtil.getAlbumWrapperPrepareList(editableWrapper)
    }

    /**
     * Group albums are skipped. Otherwise a "delete" is sent to AI search for this id and name,
     * with the pet flag from the album type.
     */
    fun refreshForAiSearch() {
        if (viewModel.isPeopleGroupAlbum) {
            return
        }
        val name = viewModel.albumName
        val id = viewModel.groupId
        PeopleForAiSearchManager.getInstance()
            .setFaceForSearch(PeopleDataFactory.isPetAlbum(mAlbumType), "delete", id, name)
    }

    /**
     * Created on first use; onActivityCreated reattaches it while an install is running.
     */
    val installCallback by lazy {
        InstallCallbackListener(this)
    }
    /**
     * Set in onPrepareOptionsMenu and null until then; refreshShareMenu uses safe calls.
     */
    private var shareToFamilyMenu: MenuItem? = null

    internal var mRemoveFromFaceAlbumHandler: RemoveFromFaceAlbumHandler? = null
    /**
     * Path of the current cover; setSliderViewData looks for this exact path in the image list.
     */
    internal var mCoverStr: String? = ""

    companion object {
        private const val TAG = "PeopleAndGroupFragment"
        private const val ALBUM_TYPE = "album_type"
        private const val ALBUM_NAME = "album_name"
        private const val ALBUM_IS_PEOPLE_GROUP_ALBUM = "album_is_people_group_album"
        private const val RELATION_WITH_ME = "relation_with_me"
        private const val ALBUM_GROUP_ID = "album_group_id"
        private const val ALBUM_GROUP_SERVER_ID = "album_group_server_id"
        private const val LOCAL_ID_OF_ALBUM = "local_id_of_album"
        private const val RELATION_WITH_ME_TEXT = "relation_with_me_text"
        private const val EXTRA_FROM_TYPE = "extra_from_type"
        /**
         * Saved state key for mAlbumType, which onCreate reads with priority over ALBUM_TYPE.
         */
        private const val currentViewType = "currentViewTye"

        private const val FACE_ALBUM_COVER = "face_album_cover"
    }

}
