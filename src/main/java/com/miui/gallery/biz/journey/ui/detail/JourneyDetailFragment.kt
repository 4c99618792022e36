/*
 * Shows one journey collection as a scrolling header with an animated photo slideshow above a tile
 * grid of its media, with selection mode, a pin or unpin menu, and a play button that opens the
 * collection in a media editor. The activity view model is the hub: onCreate hands it the
 * collection id from the intent and asks it to load data. LiveData observers registered in
 * initListener and initActionBar then drive the grid, slideshow, titles, play button visibility
 * and action bar styling. Views must be bound in onInflateView before any of this runs, because
 * every init step and observer writes through dataBinding. Item clicks, menu actions and selection
 * callbacks are all passed back to the view model.
 */
package com.miui.gallery.biz.journey.ui.detail

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager

import com.miui.gallery.R
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.biz.journey.adapter.JourneyTileAdapter
import com.miui.gallery.card.model.BaseMedia
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.card.ui.imageprefer.ImagePrefer
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.compat.app.ActivityCompat
import com.miui.gallery.databinding.MediaColletionFragmentBinding
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.share.tapshare.TapShareData
import com.miui.gallery.share.tapshare.TapSharePrepareUtil
import com.miui.gallery.ui.PhotoListFragmentBase
import com.miui.gallery.ui.thatyear.tile.SinglePageTileSizeStrategy
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.CheckDownloadOriginHelperForCollection
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.market.MediaEditorInstaller
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.recyclerview.ItemClickSupport
import com.miui.mediaeditor.api.MediaEditorIntentUtils
import com.miui.mediaeditor.config.MediaEditorAlbumType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import miuix.appcompat.internal.app.widget.ActionBarImpl
import miuix.core.util.EnvStateManager
import miuix.core.util.MiuixUIUtils
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy
import miuix.flexible.tile.DefaultTileFullStrategy
import miuix.flexible.tile.DefaultTileSizeStrategy
import miuix.os.DeviceHelper
import miuix.recyclerview.widget.TileItemAnimator

/**
 * Photo list fragment whose adapter, layout manager and editable wrapper are all built in
 * initTileRecyclerView during view inflation.
 */
class JourneyDetailFragment : PhotoListFragmentBase<JourneyTileAdapter?>() {
    /**
     * Created lazily by getAdapter, but initTileRecyclerView always replaces it with a fresh
     * instance before the editable wrapper is attached.
     */
    private var mTileAdapter: JourneyTileAdapter? = null
    /**
     * Built once per view; item clicks go through it to the view model.
     */
    private lateinit var mItemClickListener: ItemOnClickListener
    /**
     * Owns choice mode; updateActionBar reads its action-mode state, and tap-share data is built
     * from it.
     */
    private lateinit var mEditableWrapper: EditableListViewWrapper
    /**
     * Bottom safe-distance dimension, added to the grid's bottom padding while in check mode.
     */
    private var lastActionBarHeight = 0
    /**
     * Set in onPause so that onResume reports a view event only when the page comes back after a
     * pause.
     */
    private var isReportTrace = false

    /**
     * Assigned inside getTileLayoutManager, which must run before the adapter receives it.
     */
    private lateinit var paramsGetter: TileLayoutManager.TileLayoutParamsGetter
    private lateinit var dataBinding: MediaColletionFragmentBinding
    /**
     * The grid's own bottom padding as captured at setup, so that check-mode padding is added to
     * this base value rather than stacking up.
     */
    private var mPaddingBottom = 0
    /**
     * Shared by the layout manager and paramsGetter, so tiles it has resized keep that size in
     * getTileSize.
     */
    private val tileFullStrategy by lazy { DefaultTileFullStrategy() }

    /**
     * Scoped to the activity, so any fragment in the same activity sees the same collection state.
     */
    val mViewModel: JourneyDetailViewModel by activityViewModels()

    /**
     * Lazily creates the adapter with stable ids on first access; later calls return the same
     * instance until initTileRecyclerView replaces it.
     */
    override fun getAdapter(): JourneyTileAdapter {
        if (mTileAdapter == null) {
            mTileAdapter = JourneyTileAdapter(context, mViewModel).apply { setHasStableIds(true) }
        }
        return mTileAdapter!!
    }

    override fun getUri(): Uri {
        return GalleryContract.Media.URI_ALL
    }

    override fun getSelection(): String {
        // Visible, non-trashed media with a sha1, outside one excluded group, whose id matches the
        // single bound argument.
        return  "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))"
    }

    override fun getSelectionArgs(): Array<String> {
        // Appends each media id followed by a comma, so ids 5 and 9 give the one argument "5,9,".
        // A null or empty list gives an empty string.
        var ids = StringBuilder()
        mViewModel.getMediaList()?.forEach {
            ids.append(it.mediaId).append(",")
        }
        return arrayOf(ids.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setThemeRes(R.style.GalleryTheme_Fragment_JourneyDetailTheme)
        // The collection id is nested inside a bundle in the intent extras.
        val bundle = mActivity.intent.extras?.getBundle("journey_collection_bundle")
        // toString on a null String? gives the text "null", so a missing bundle or key stores
        // "null" as the id.
        val  collectionId  =bundle?.getString("journey_collection_id").toString()
        mViewModel.localCollectionId = collectionId
        lastActionBarHeight = resources.getDimensionPixelSize(R.dimen.safe_distance_bottom)
        // Runs after localCollectionId is set, because the view model loads data for that id.
        mViewModel.refreshData()
    }

    override fun getLayoutSource(): Int {
        return R.layout.media_colletion_fragment
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onInflateView(inflater, container, savedInstanceState)
        // Binding comes first, because the init calls below all reach views through dataBinding.
        dataBinding = DataBindingUtil.bind<MediaColletionFragmentBinding>(view)!!
        dataBinding.lifecycleOwner = this
        initActionBar()
        initTileRecyclerView()
        initListener()
        // A null configuration makes the height step read the current resources configuration.
        initAndChangeHeight(null)
        dataBinding.iconPlay.contentDescription = String.format(getString(R.string.talkback_people_and_group_album_playicon_journey),getString(R.string.journey))
        return dataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // An install already in progress gets this fragment's callback, so success re-checks
        // editor support.
        if (MediaEditorInstaller.getInstance().isInstalling) {
            MediaEditorInstaller.getInstance().resetInstallListener(installCallback)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the install listener together with the view, since the callback updates
        // view-bound state.
        MediaEditorInstaller.getInstance().removeInstallListener()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Header heights depend on orientation and multi-window mode, so they are recomputed
        // first. The full rebind then lets the tile layout work out its column count again.
        initAndChangeHeight(newConfig)
        adapter.notifyDataSetChanged()
    }

    override fun getCompatInsertView(): View? {
        return mRecyclerView
    }

    override fun resetLandScapeView(insets: Rect?): Boolean {
        // Without a stored inset rect nothing is adjusted, but the call still reports it handled
        // the change.
        compatInsertViewRect ?: return true
        insets?.run {
            // In landscape, side insets pad the root and the bottom inset is added on top of the
            // grid's stored bottom padding.
            dataBinding.root.setPadding(left, 0, right, 0)
            compatInsertViewRect!!.also {
                mRecyclerView.setPadding(it.left, it.top, it.right, bottom + it.bottom)
            }
        }
        return true
    }

    /**
     * 重置竖屏显示区域
     */
    override fun resetVerticalScapeView(insets: Rect?): Boolean {
        compatInsertViewRect ?: return true
        insets?.run {
            // In portrait, the root padding is cleared and all four insets are added to the stored
            // rect on the grid.
            dataBinding.root.setPadding(0,0,0,0)
            mRecyclerView.setPadding(compatInsertViewRect!!.left + left,
                compatInsertViewRect!!.top, compatInsertViewRect!!.right + right,
                compatInsertViewRect!!.bottom + bottom)
        }
        return true
    }

    fun initAndChangeHeight(newConfig: Configuration?) {
        val orientation = if (newConfig == null) {
            context?.resources?.configuration?.orientation
        } else {
            newConfig.orientation
        } ?: Configuration.ORIENTATION_UNDEFINED

        DefaultLogger.i("BaseFragment", "Phone Type" + BaseBuildUtil.getPhoneType())
        // Pads and the inner fold screen always use the tall height. Phones use the phone height
        // in multi-window or landscape and the tall height otherwise.
        val height = if (BaseBuildUtil.isPad() || BaseBuildUtil.isFoldInternalScreen()) {
            resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight)
        } else if ( ActivityCompat.isInMultiWindowMode( activity) || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight_phone)
        } else {
            resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight)
        }

        dataBinding.headerLayout.apply {
            layoutParams.height = height
            // Assigning the same params back triggers a relayout, which a plain field write does
            // not.
            layoutParams = layoutParams
        }
        // The scrolling layout gets the same height so its collapse range matches the header.
        dataBinding.scrollingLayout.setOriginalHeight(height)
        dataBinding.slideShowHeaderView.apply {
            layoutParams.height = height
            layoutParams = layoutParams
        }
    }

    override fun onStart() {
        super.onStart()
        // The 300 ms delay lets the action bar views exist before they are styled. isAdded skips
        // the update if the fragment has been detached in the meantime.
        ThreadManager.getMainHandler().postDelayed({
            if (isAdded) {
                updateActionBar()
            }
        }, 300)
    }

    override fun onResume() {
        super.onResume()
        // Only returns after a pause are reported here; the first view is reported by the
        // collection-name observer.
        if (isReportTrace){
            isReportTrace = false
            trackView()
        }
    }

    override fun onPause() {
        super.onPause()
        isReportTrace = true
    }

    private fun trackView() {
        var map = hashMapOf<String, Any?>()
        map["tip"] = "403.133.2.1.37876"
        // The status label depends only on whether the adapter has any items; the count is sent as
        // well.
        map["album_status"] = if (adapter.itemCount > 0) "正常" else "空白"
        map["photo_num"] = adapter.itemCount
        TrackController.trackView(map)
    }
    /**
     * Reports a click with the same status and count fields as trackView, plus the element name
     * that was passed in.
     */
    fun trackClick(state: String) {
        var map = hashMapOf<String, Any?>()
        map["tip"] = "403.133.2.1.37872"
        map["album_status"] = if (adapter.itemCount > 0) "正常" else "空白"
        map["photo_num"] = adapter.itemCount
        map["element_name"] = state
        TrackController.trackClick(map)
    }

    fun initListener() {
        // Scroll percent drives header-title visibility through refreshActionBar.
        dataBinding.scrollingLayout.setOnScrollListener { _, percent ->
            refreshActionBar(percent)
        }

        dataBinding.iconPlay.throttleClick {
            trackClick("点击播放影集")
            // At most the first 30 media ids go to the editor, converted to a LongArray.
            val list = mViewModel.getMediaList()?.take(30)?.map {
                it.mediaId.toLong()
            }?.toLongArray()
            list?.run {
                // An empty or null list does nothing. Otherwise, originals are checked or
                // downloaded first, and the editor opens only when that completes.
                if (isNotEmpty()) {
                    val downloadOriginHelperForCollection = CheckDownloadOriginHelperForCollection(
                        mActivity, parentFragmentManager, this)
                    downloadOriginHelperForCollection.setListener(object : CheckDownloadOriginHelperForCollection.CheckDownloadOriginListener{
                        override fun onComplete() {
                            jumpMediaCollectionEditor(list)
                        }

                        override fun onCanceled() {
                            DefaultLogger.w("BaseFragment", "checkDownloadOriginal canceled")
                        }

                        override fun onStartDownload() {
                        }
                    })
                    downloadOriginHelperForCollection.start()
                }
            }
        }
        FolmeUtil.setDefaultTouchAnim(dataBinding.iconPlay, null, true)

        // An empty or null list closes the activity unless it is already finishing. New data
        // rebinds the grid and re-checks editor support, which in turn toggles the play icon.
        mViewModel.mRecyclerViewData.observe(this) {
            if (it.isNullOrEmpty()) {
                if (mActivity == null || mActivity!!.isFinishing) {
                    return@observe
                }
                mActivity!!.finish()
            } else {
                adapter.notifyDataSetChanged()
                mViewModel.checkMediaEditorStatus()
            }
        }
        mViewModel.isSupportMediaEditor.observe(this) {
            dataBinding.iconPlay.visibility = if (it) View.VISIBLE else View.GONE
        }

        mViewModel.mSliderData.observe(this){
            it?.also {
                upDateSliderData(it)
            }
        }

        // Titles are made visible only when non-empty and are never hidden here; the text is
        // always set. Each emission also reports a view event.
        mViewModel.mCollectionName.observe(this) {
            it?.apply {
                if(!TextUtils.isEmpty(name)){
                    dataBinding.titleName.visibility = View.VISIBLE
                }
                dataBinding.titleName.text = name
                if(!TextUtils.isEmpty(subTitle)){
                    dataBinding.titleRelation.visibility = View.VISIBLE
                }
                dataBinding.titleRelation.text = subTitle
            }
            trackView()
        }
        // Check mode adds bottom padding so the bottom action bar does not cover the last rows.
        mViewModel.isCheckModel.observe(this){
            setRecyclerViewPadding(it)
        }
    }

    // 播放卡片展示
    fun upDateSliderData(list: List<BaseMedia>) {
        // One ImagePreferInfo is built per media, carrying id, uri, sha1 and zero mixedTime.
        val pathList = ArrayList<String>()
        val infoList: MutableList<ImagePreferInfo> = ArrayList()
        for (bean in list) {
            pathList.add("${bean.uri}")
            val preferInfo = ImagePreferInfo()
            preferInfo.mediaId = bean.itemId
            preferInfo.filePath = bean.uri
            preferInfo.mixedTime = 0
            preferInfo.sha1 = bean.key
            infoList.add(preferInfo)
        }
        val prefer = ImagePrefer(infoList, 3)
        // Filtering runs on the IO dispatcher, and its callback posts the result to the main
        // thread before touching views.
        CoroutineScope(Dispatchers.IO).launch {
            prefer.filter({ medias ->
                ThreadManager.getMainHandler().post {
                    if (medias == null || medias.isEmpty()) {//过滤后的图片集为空则使用原始列表
                        setSliderViewData(infoList)
                    } else {
                        setSliderViewData(medias.toMutableList())
                    }
                }
            }, true)
        }
    }

    // 多图层叠动画
    fun setSliderViewData(infoList: List<ImagePreferInfo>) {
        dataBinding.slideShowHeaderView.run {
            // Uses the first entry whose file exists as the cover. If none exists, no cover is
            // set, but the slideshow still starts with the whole list.
            var coverIndex = -1
            for (i in infoList.indices) {
                if (FileUtil.fileExist(infoList[i]?.filePath)) {
                    coverIndex = i
                    break
                }
            }
            if (coverIndex > -1 ) {
                val item = infoList[coverIndex]
                if (item != null) {
                    setCover(item)
                }
            }
            bindStart(true)
            updateMedias(infoList.toMutableList())
            startSliderShow()
        }
    }

    fun jumpMediaCollectionEditor(list: LongArray?) {
        // Proceeds only when installIfNotExist returns true. Otherwise installCallback re-checks
        // editor support after a successful install.
        if (MediaEditorInstaller.getInstance().installIfNotExist(activity, installCallback, false)) {
            lifecycleScope.launch(Dispatchers.IO) {
                // Requires a non-null list. The path lookup runs on IO and the editor launch
                // switches to Main; an empty result only logs.
                val collectionMediaPaths = mViewModel.queryMediaListForEditor(list!!)
                if (collectionMediaPaths.isEmpty()) {
                    DefaultLogger.e("BaseFragment", "no validate media for collection")
                } else {
                    withContext(Dispatchers.Main) {
                        MediaEditorIntentUtils.startAlbumEdit(
                            activity, collectionMediaPaths, mViewModel.mCollectionName.value?.name!!,
                            mViewModel.localCollectionId, MediaEditorAlbumType.JOURNEY)
                    }
                }
            }
        }
    }

    /**
     * Lazy, so the same callback object is passed to installIfNotExist and resetInstallListener.
     */
    val installCallback by lazy {
        object : MediaEditorInstaller.Callback {
            override fun onInstallSuccess() {
                mViewModel.checkMediaEditorStatus(true)
            }
        }
    }

    fun refreshActionBar(scrollerProgress: Float){
        // Progress up to 0.8 keeps the header title visible, so 0.5 gives true and 0.9 gives
        // false. postValue queues delivery, so the initActionBar observer runs on the main thread
        // later.
        if (scrollerProgress <= 0.8f) {
            mViewModel.isVisibilityTitle.postValue(true)
        } else {
            mViewModel.isVisibilityTitle.postValue(false)
        }
    }

    private fun updateActionBar() {
        val actionBar = getActionBar()
        // The up button finishes the page, with clicks throttled.
        val upButton = actionBar?.actionBarView?.findViewById<View>(R.id.up) as FrameLayout?
        upButton?.throttleClick { finish() }
        val upBtnIcon = upButton?.getChildAt(0) as ImageView?
        val menuBtnIcon = getActionBar()?.actionBarView?.findViewById<View>(R.id.action_menu_item_child_icon) as ImageView?

        var systemUIVisibility = activity?.window?.decorView?.systemUiVisibility ?: 0

        // In action mode, icons take the home-icon color over an opaque background, and the
        // light-status-bar flag is set. Otherwise, icons turn white over a transparent bar and the
        // flag is cleared, leaving other system UI bits unchanged.
        systemUIVisibility = if (mEditableWrapper.isInActionMode) {
            upBtnIcon?.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
            menuBtnIcon?.imageTintList = activity?.getColorStateList(R.color.action_bar_home_icon_color)
            actionBar?.setBackgroundDrawable(ColorDrawable(context!!.getColor(R.color.action_bar_background_color)))
            //EditMode下,statusBar需要调整成为黑色
            systemUIVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            upBtnIcon?.imageTintList = activity?.getColorStateList(R.color.white)
            menuBtnIcon?.imageTintList = activity?.getColorStateList(R.color.white)
            actionBar?.setBackgroundDrawable(ColorDrawable(context!!.getColor(R.color.transparent)))
            //非EditMode状态下,statusBar需要调整成为白色
            systemUIVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Blur is applied only when the action bar is this concrete implementation and is tied to
        // action mode.
        if (actionBar is ActionBarImpl) {
            actionBar.setBlur(mEditableWrapper.isInActionMode)
        }
        activity?.window?.decorView?.systemUiVisibility = systemUIVisibility
    }

    fun initTileRecyclerView() {
        // Must run before setParamsGetter below, because it assigns the lateinit paramsGetter.
        val tileLayoutManager = getTileLayoutManager()
        tileLayoutManager.columnSpacing = MiuixUIUtils.dp2px(context, 1.5f)
        tileLayoutManager.rowSpacing = MiuixUIUtils.dp2px(context, 1.5f)
        mRecyclerView.itemAnimator = TileItemAnimator()
        mRecyclerView.layoutManager = tileLayoutManager

        // Read before any check-mode padding is applied, so this is the base value.
        mPaddingBottom = mRecyclerView.paddingBottom
        mTileAdapter = JourneyTileAdapter(context, mViewModel).apply { setHasStableIds(true) }
        adapter.setParamsGetter(paramsGetter)
        mItemClickListener = ItemOnClickListener()

        // Choice mode starts on long click, with scroll-picking and continuous picking turned off.
        // Selection callbacks come from the view model.
        mEditableWrapper = EditableListViewWrapper(mRecyclerView, this).apply {
            attachOwner(this@JourneyDetailFragment)
            setAdapter(this@JourneyDetailFragment.adapter)
            enableChoiceMode(true)
            enterChoiceModeWithLongClick(true)
            setScrollPickEnable(false)
            setEnableContinuousPick(false)
            setOnItemClickListener(mItemClickListener)
            setMultiChoiceModeListener(mViewModel.getMultiChoiceModeListener(this@JourneyDetailFragment,
                this@JourneyDetailFragment.adapter, this, mRecyclerView))
            setHandleTouchAnimItemType(StoryRecyclerViewItem::class.java.simpleName)
            setMoveCheck(true)
        }
    }

    private fun initActionBar() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            getActionBar()?.run {
                // The scrolling layout is given the action bar height to collapse against, and
                // header zoom is turned off.
                dataBinding.scrollingLayout.setActionBarHeight(getActionBar()!!.height)
                dataBinding.scrollingLayout.setZoomEnabled(false)
            }
        }
        setActionBarTitle("")
        // When the header titles are visible the action bar title is empty; when they scroll out
        // of view, the action bar shows the collection name. setShowBar always receives the
        // opposite flag.
        mViewModel.isVisibilityTitle.observe(this, androidx.lifecycle.Observer {
            dataBinding.titleName.visibility = if (it) View.VISIBLE else View.INVISIBLE
            dataBinding.titleRelation.visibility = if (it) View.VISIBLE else View.INVISIBLE
            mViewModel.setShowBar(!it)
            if (it) {
                setActionBarTitle("")
            } else {
                setActionBarTitle(dataBinding.titleName.text.toString())
            }
        })

        // Any change in action-bar visibility restyles it for the current mode.
        mViewModel.isVisibilityActionBar.observe(this) {
            updateActionBar()
        }
    }

    fun setRecyclerViewPadding(isCheckModel: Boolean) {
        // For example, a base of 0 becomes lastActionBarHeight in check mode and goes back to 0
        // when check mode ends.
        var paddingBottom = mPaddingBottom
        if (isCheckModel) {
            paddingBottom += lastActionBarHeight
        }
        //处理选择mode下，底部actionbar遮掩图片的问题
        mRecyclerView.setPadding(
            mRecyclerView.paddingLeft,
            mRecyclerView.paddingTop,
            mRecyclerView.paddingRight,
            paddingBottom
        )
    }

    private fun setActionBarTitle(title: String?) {
        if(getActionBar() != null){
            getActionBar()!!.title = title
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.journey_details_fragment_options, menu)
        menu?.run {
            // Exactly one of the pin and unpin items is visible, based on the collection's current
            // pinned state.
            val isPinned = PinnedOperationManager.isAlbumPinned(
                9,mViewModel.localCollectionId)
            findItem(R.id.menu_force_top)?.isVisible = !isPinned
            findItem(R.id.menu_force_un_top)?.isVisible = isPinned
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The view model handles every item and calls refreshMenu to rebuild it. The event is
        // always reported as consumed.
        mViewModel.optionsItemSelected(item, ::refreshMenu)
        return true
    }

    fun refreshMenu(){
        // invalidateOptionsMenu needs an attached fragment, so a detached one only logs.
        if (isAdded) {
            invalidateOptionsMenu()
        } else {
            DefaultLogger.d("BaseFragment", "refreshMenu fail -> mediaCollectionFragment invalidate")
        }
    }

    fun getTileLayoutManager(): TileLayoutManager {
        paramsGetter = object : TileLayoutManager.TileLayoutParamsGetter() {
            // Written by getColumnCount and read by getTileSize, so tile sizes use the last column
            // count computed.
            private var mColumnCount = 3
            private val singlePageTileSizeStrategy = SinglePageTileSizeStrategy(mRecyclerView)

            val itemCountExclusiveHeader: Int
                get() = itemCount - if (isShowHeader()) 1 else 0

            override fun getAspectRatio(): Float {
                // When the single-page strategy applies to this item count, it provides the aspect
                // ratio; otherwise the default ratio is used.
                return if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    singlePageTileSizeStrategy.getAspectRatio(getItemCount())
                } else {
                    super.getAspectRatio()
                }
            }

            override fun getItemCount(): Int {
                return this@JourneyDetailFragment.adapter.itemCount
            }

            override fun getTileSize(position: Int): IntArray {
                return if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    singlePageTileSizeStrategy.getTileSize(position, mColumnCount,
                        getItemCount())
                } else {
                    // Tiles resized by the full strategy keep that size; the rest use the default
                    // size for their column.
                    if (tileFullStrategy.isResized(position)) {
                        tileFullStrategy.getTileSize(position)
                    } else DefaultTileSizeStrategy.getTileSize(position, mColumnCount,
                        itemCountExclusiveHeader)
                }
            }

            override fun getColumnCount(): Int {
                mColumnCount = if (singlePageTileSizeStrategy.isAvailable(getItemCount())) {
                    singlePageTileSizeStrategy.getColumnCount(getItemCount())
                } else {
                    // Columns are fitted to the grid width minus horizontal padding, with a 150 dp
                    // minimum column width on a tablet in window mode 0 and 130 dp otherwise.
                    val config = DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                        mRecyclerView.measuredWidth - mRecyclerView.paddingStart - mRecyclerView.paddingEnd,
                        0f,
                        MiuixUIUtils.dp2px(
                            mRecyclerView.context, if (DeviceHelper.isTablet() && EnvStateManager.getWindowInfo(mRecyclerView.context).windowMode == 0) 150f else 130f
                        ).toFloat(),
                        Int.MAX_VALUE.toFloat(),
                        0
                    )
                    config.columnCount

                }
                // Clamped to at least one column, for example when the view has not yet been
                // measured and the width is zero.
                if (mColumnCount < 1) {
                    mColumnCount = 1
                }
                return mColumnCount
            }

            override fun isShowHeader(): Boolean {
                return false
            }
        }
        return TileLayoutManager(paramsGetter, tileFullStrategy)
    }

    override fun getTapShareData(): TapShareData? {
        // Share data comes from the editable wrapper's state.
        return TapSharePrepareUtil.getAlbumWrapperPrepareList(mEditableWrapper)
    }

    inner class ItemOnClickListener : ItemClickSupport.OnItemClickListener {
        override
        fun onItemClick(recyclerView: RecyclerView, view: View, position: Int, id: Long, moveX: Float, moveY: Float): Boolean {
            trackClick("点击查看大图页")
            // The current item count is stored on the view model before it handles the click. Its
            // result tells whether the click was consumed.
            mViewModel.mItemCount = adapter.itemCount
            return mViewModel.itemClickListener(this@JourneyDetailFragment,mEditableWrapper,recyclerView,view,position,moveX,moveY)
        }
    }

    companion object
}
