/*
 * Shows one story card's detail screen: a header carousel of preferred media with a title and
 * description, above a tiled grid of the card's media that supports multi-select actions. The
 * fragment does not act on taps directly. Menu, click and action-mode handlers dispatch
 * StoryDetailAction values to StoryDetailViewModel. The view model's LiveData streams (card,
 * medias, preferred medias, editor support and one-shot events) then update the views, open
 * dialogs, or start sharing, deletion and photo-page navigation. The selection lives in
 * EditableListViewWrapper, and the event handlers read its checked ids and positions before ending
 * action mode.
 */
package com.miui.gallery.biz.story.detail

import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.TileLayoutManager

import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.biz.story.all.router.StoryRouterUtil
import com.miui.gallery.biz.story.all.ui.StoryDetailAction
import com.miui.gallery.biz.story.all.ui.StoryDetailEvent
import com.miui.gallery.card.ui.detail.StoryAlbumDeleteDialog
import com.miui.gallery.card.ui.detail.StoryAlbumRenameDialog
import com.miui.gallery.card.ui.detail.StoryRecyclerViewItem
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.carouse.view.GalleryCarouseView
import com.miui.gallery.compat.app.ActivityCompat
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.share.tapshare.TapSharePrepareUtil
import com.miui.gallery.ui.BaseMediaFragment
import com.miui.gallery.ui.ConfirmDialog
import com.miui.gallery.ui.DeletionTask
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.DialogUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.market.MediaEditorInstaller
import com.miui.gallery.util.throttleClick
import com.miui.gallery.widget.GalleryPullZoomLayout
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.ItemClickSupport

import miuix.appcompat.internal.app.widget.ActionBarImpl
import miuix.core.util.MiuixUIUtils
import miuix.flexible.tile.DefaultTileFullStrategy
import miuix.recyclerview.widget.TileItemAnimator

class StoryDetailFragment : BaseMediaFragment() {
    /**
     * Bottom padding added to the grid while action mode is showing. It is read once in onCreate
     * from the safe-distance dimension and reset to 0 when the mode finishes.
     */
    private var paddingBottom: Int = 0

    /**
     * Assigned in onInflateView. Every lazy view lookup below reads it, so touching any of them
     * before inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    /**
     * The lazy lookups use !!, so a layout missing one of these ids fails on first access. Each
     * lookup caches the first view it finds.
     */
    private val scrollingLayout: GalleryPullZoomLayout by lazy { rootView.findViewById<GalleryPullZoomLayout>(R.id.scrolling_layout)!! }
    private val headerLayout: FrameLayout by lazy { rootView.findViewById<FrameLayout>(R.id.header_layout)!! }
    private val headerBanner: GalleryCarouseView by lazy { rootView.findViewById<GalleryCarouseView>(R.id.header_banner)!! }
    private val titleView: TextView by lazy { rootView.findViewById<TextView>(R.id.title)!! }
    private val descriptionView: TextView by lazy { rootView.findViewById<TextView>(R.id.description)!! }
    /**
     * The talkback description is set only once, the first time the icon is accessed.
     */
    private val playIcon: ImageView by lazy { rootView.findViewById<ImageView>(R.id.icon_play)!!.also { it.contentDescription = getString(R.string.talkback_story_album_playicon) } }
    private val recyclerView: GalleryRecyclerView by lazy { rootView.findViewById<GalleryRecyclerView>(R.id.grid)!! }
    /**
     * A single strategy instance is shared by the params getter and the TileLayoutManager, so both
     * compute tiles with the same rules.
     */
    private val tileFullStrategy: DefaultTileFullStrategy by lazy { DefaultTileFullStrategy() }
    private val paramsGetter: StoryDetailTileParamsGetter by lazy { StoryDetailTileParamsGetter(recyclerView, tileFullStrategy) }
    /**
     * Stable ids let the choice-mode wrapper track checked items by id. Those checked ids are what
     * remove, produce, delete and view-image hand on.
     */
    private val detailAdapter: StoryDetailAdapter by lazy { StoryDetailAdapter(mActivity, paramsGetter).apply { setHasStableIds(true) } }
    /**
     * A long press enters choice mode. Scroll-pick and continuous pick are turned off, so items
     * are toggled one at a time.
     */
    private val editableWrapper: EditableListViewWrapper by lazy {
        EditableListViewWrapper(recyclerView, this).apply {
            attachOwner(this@StoryDetailFragment)
            enableChoiceMode(true)
            enterChoiceModeWithLongClick(true)
            setScrollPickEnable(false)
            setEnableContinuousPick(false)
            setMoveCheck(true)
            setHandleTouchAnimItemType(StoryRecyclerViewItem::class.java.simpleName)
        }
    }
    private val multiChoiceModeListener: StoryMultiChoiceModeListener by lazy { StoryMultiChoiceModeListener() }

    /**
     * The factory receives the hosting activity's intent extras, so the card shown is chosen by
     * the activity's launch intent rather than by fragment arguments.
     */
    private val detailViewModel: StoryDetailViewModel by viewModels(
        factoryProducer = { StoryDetailViewModelFactory(this, mActivity.intent.extras) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setThemeRes(R.style.GalleryTheme_Fragment_StoryDetailTheme)
        paddingBottom = resources.getDimensionPixelSize(R.dimen.safe_distance_bottom)

        // The query starts before any view exists. The observers registered later in initObserver
        // still receive the latest value LiveData holds.
        detailViewModel.queryCard()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // After recreation, the fragment manager restores the dialogs but not their listener
        // objects. The listeners are reattached here, found by the same tags used when the dialogs
        // were shown.
        if (savedInstanceState != null) {
            (childFragmentManager.findFragmentByTag("StoryAlbumRenameDialog") as? StoryAlbumRenameDialog)?.setOnRenameDoneListener(
                onRenameDoneListener
            )
            (childFragmentManager.findFragmentByTag("ConfirmDialog") as? StoryAlbumDeleteDialog)?.setConfirmDialogInterface(
                onDeleteConfirmListener
            )
        }

        // If an editor install started earlier is still running, its callback is pointed at this
        // instance so a successful install rechecks editor support. onDestroyView removes the
        // listener again.
        if (MediaEditorInstaller.getInstance().isInstalling) {
            MediaEditorInstaller.getInstance().resetInstallListener(installCallback)
        }
    }

    /**
     * Leaving choice mode drops the bottom padding that onActionModeStarted added and switches the
     * bar back to its transparent look.
     */
    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        detailAdapter.exitChoiceMode()
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            0
        )
        updateActionBar()
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        detailAdapter.enterChoiceMode()
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            paddingBottom
        )

        updateActionBar()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.story_details_fragment_options, menu)
        if (menu != null) {
            // Pin state is looked up by the card id as a string. Exactly one of pin or unpin ends
            // up visible, and updateOptionsMenuContent re-runs this after a pin change.
            val pinned = PinnedOperationManager.isAlbumPinned(
                10,
                detailViewModel.cardId.toString()
            )

            menu.findItem(R.id.menu_pin)?.isVisible = !pinned
            menu.findItem(R.id.menu_unpin)?.isVisible = pinned
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_rename -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_RENAME_CARD))
            R.id.menu_delete -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_DELETE_CARD))
            R.id.menu_pin -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_PINNED_CARD))
            R.id.menu_unpin -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_UNPIN_CARD))
        }
        return true
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(
            R.layout.fragment_story_detail, container, false
        )

        // The thumbnail config is refreshed before the grid is built, so tiles are laid out with
        // the current config.
        Config.ThumbConfig.get().updateConfig()

        // Order matters here. initActionBar reads editableWrapper, which needs recyclerView and
        // therefore the rootView assigned above. initObserver runs last, so LiveData values and
        // events meet a fully wired grid and header.
        initActionBar()
        initContent()
        setHeaderParams()
        initObserver()

        return rootView
    }

    /**
     * On a configuration change, the thumbnail config and header height are recomputed and every
     * tile is rebound.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        Config.ThumbConfig.get().updateConfig()
        setHeaderParams(newConfig)
        detailAdapter.notifyDataSetChanged()
    }

    private fun initActionBar() {
        // The bar starts with an empty title. The scrolling layout is told the bar height, and
        // pull-to-zoom is turned off.
        getActionBar()?.let {
            it.title = ""
            scrollingLayout.setActionBarHeight(it.height)
            scrollingLayout.setZoomEnabled(false)
        }
        updateActionBar()
    }

    /**
     * Chooses colors from the choice state. In action mode it uses tinted icons, an opaque blurred
     * bar and the light-status-bar flag. Otherwise it uses white icons on a transparent bar over
     * the header image.
     */
    private fun updateActionBar() {
        val isInActionMode = editableWrapper.isInActionMode

        val iconColor =
            if (isInActionMode) R.color.action_bar_home_icon_color else R.color.white
        getActionBar()?.let { bar ->
            bar.actionBarView?.post {
                // The up button's icon is taken as the first child of the frame with id up.
                bar.actionBarView?.findViewById<FrameLayout>(R.id.up)?.getChildAt(0)
                    ?.let { it as? ImageView }?.imageTintList = mActivity.getColorStateList(iconColor)
                bar.actionBarView?.findViewById<ImageView>(R.id.action_menu_item_child_icon)
                    ?.imageTintList = mActivity?.getColorStateList(iconColor)

                val backgroundColor = if (isInActionMode) {
                    R.color.action_bar_background_color
                } else {
                    R.color.transparent
                }
                getActionBar()?.setBackgroundDrawable(ColorDrawable(mActivity.getColor(backgroundColor)))
                (getActionBar() as? ActionBarImpl)?.setBlur(isInActionMode)
            }
        }
        // The light-status-bar bit is ORed in while in action mode and masked out otherwise; all
        // other visibility bits are kept as they were.
        activity?.window?.decorView?.let { decorView ->
            val flag =
                if (isInActionMode) decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            decorView.systemUiVisibility = flag
        }
    }

    fun initContent() {
        recyclerView.apply {
            // Tiles are separated by 1.5dp, both between columns and between rows.
            layoutManager = TileLayoutManager(paramsGetter, tileFullStrategy).apply {
                setColumnSpacing(MiuixUIUtils.dp2px(this@StoryDetailFragment.context, 1.5f))
                setRowSpacing(MiuixUIUtils.dp2px(this@StoryDetailFragment.context, 1.5f))
            }
            itemAnimator = TileItemAnimator()
            adapter = detailAdapter
        }

        playIcon.throttleClick {
            // Taps made before the card has loaded are dropped instead of queued.
            if (detailViewModel.card.value != null) { //wait card data refresh
                detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_MEDIA_EDITOR))
            }
        }
        // Past 80% scroll progress, the title and description move into the action bar; below it,
        // they move back. The visibility checks make each switch happen only once per crossing.
        // For example, at progress 0.9 with the title visible, the title moves to the bar, and
        // later values such as 0.95 do nothing.
        scrollingLayout.setOnScrollListener { _, progress ->
            if (progress > 0.8f) {
                if (titleView.visibility == View.VISIBLE) {
                    showActionBarTitle(true)
                }
            } else {
                if (titleView.visibility == View.GONE) {
                    showActionBarTitle(false)
                }
            }
        }

        editableWrapper.setAdapter(detailAdapter)
        editableWrapper.setMultiChoiceModeListener(multiChoiceModeListener)
        // A tap dispatches ViewImageAction with the adapter position; the view model answers with
        // a ViewImage event, handled in initObserver.
        editableWrapper.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClick(
                recyclerView: RecyclerView,
                view: View,
                position: Int,
                id: Long,
                offsetX: Float,
                offsetY: Float
            ): Boolean {
                detailViewModel.dispatchAction(StoryDetailAction.ViewImageAction(position))
                return true
            }
        })
    }

    fun setHeaderParams(configuration: Configuration? = null) {
        // Orientation comes from the passed config (the onConfigurationChanged path) or else the
        // activity's current config. The fallback 0 is ORIENTATION_UNDEFINED and is treated like
        // portrait.
        val orientation =
            configuration?.orientation ?: mActivity?.resources?.configuration?.orientation ?: 0
        // Only a device that is neither a large screen nor a pad, and is in multi-window or
        // landscape, uses the phone height. Every other case uses the default height.
        val height = if (!BaseBuildUtil.isLargeScreen() && !BaseBuildUtil.isPad()) {
            if (ActivityCompat.isInMultiWindowMode(activity) || orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight_phone)
            } else {
                resources.getDimensionPixelSize(R.dimen.detail_journey_carousel_image_hight)
            }
        } else {
            resources.getDimensionPixelSize(
                R.dimen.detail_journey_carousel_image_hight
            )
        }

        // The same height is given to the pull-zoom layout, the header frame and the banner so the
        // three stay aligned.
        scrollingLayout.setOriginalHeight(height)

        val headerLayoutParams = headerLayout.layoutParams
        headerLayoutParams.height = height
        headerLayout.layoutParams = headerLayoutParams

        val headerBannerLayoutParams = headerBanner.layoutParams
        headerBannerLayoutParams.height = height
        headerBanner.layoutParams = headerBannerLayoutParams
    }

    /**
     * True moves the texts into the bar: the header title and description become GONE and their
     * text is copied to the bar. False reverses this. updateTitle and the scroll listener read
     * that GONE state to mean "title is shown in the bar".
     */
    fun showActionBarTitle(showTitle: Boolean) {
        titleView.visibility = if (showTitle) View.GONE else View.VISIBLE
        descriptionView.visibility = if (showTitle) View.GONE else View.VISIBLE

        getActionBar()?.title = if (showTitle) titleView.text else ""
        getActionBar()?.subtitle = if (showTitle) descriptionView.text else ""
    }

    /**
     * Keeps the bar in step when a new title arrives while the header is collapsed.
     */
    private fun updateTitle(title: String?) {
        titleView.text = title
        if (titleView.visibility == View.GONE) { //Already shown in action bar
            getActionBar()?.title = title
        }
    }

    /**
     * These lazy single instances mean the same listener objects are given to newly shown dialogs
     * and reattached to restored ones.
     */
    private val onRenameDoneListener by lazy {
        StoryAlbumRenameDialog.OnRenameDoneListener { title -> detailViewModel.renameCard(title) }
    }
    private val onDeleteConfirmListener by lazy {
        object : ConfirmDialog.ConfirmDialogInterface {
            override fun onConfirm(dialog: DialogFragment) {
                detailViewModel.deleteCard()
            }

            override fun onCancel(dialog: DialogFragment) {
            }
        }
    }
    /**
     * On install success the editor status is rechecked with the flag set to true; this refreshes
     * the play icon through isSupportMediaEditor.
     */
    private val installCallback by lazy {
        object : MediaEditorInstaller.Callback {
            override fun onInstallSuccess() {
                detailViewModel.checkMediaEditorStatus(true)
            }
        }
    }

    private fun initObserver() {
        // A null card clears the title and hides the description.
        detailViewModel.card.observe(this) { card ->
            val description = card?.description
            updateTitle(card?.title)
            descriptionView.setText(description)
            descriptionView.visibility =
                if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A null or empty media list closes the screen, for example after every image has been
        // removed from the card.
        detailViewModel.cardMedias.observe(this) { medias ->
            if (!medias.isNullOrEmpty()) {
                detailAdapter.data = medias
            } else {
                DefaultLogger.w(TAG, "card is empty, finish")
                finish()
            }
        }
        // A non-empty list uses its first entry as the cover and starts the slideshow. An empty
        // list only clears the banner's medias; the cover is left unchanged.
        detailViewModel.preferMedias.observe(this) { preferList ->
            val banner = headerBanner
            if (!preferList.isNullOrEmpty()) {
                banner.setCover(preferList.firstOrNull())
                banner.bindStart(true)
                banner.updateMedias(
                    preferList.toMutableList()
                )
                banner.startSliderShow()
            } else {
                banner.updateMedias(
                    ArrayList<ImagePreferInfo>()
                )
            }
        }
        // Every play-status change triggers an editor-support check, whose result feeds the
        // isSupportMediaEditor observer below.
        detailViewModel.mediasPlayStatus.observe(this) { detailViewModel.checkMediaEditorStatus() }
        detailViewModel.isSupportMediaEditor.observe(this) { isSupport ->
            playIcon.visibility = if (isSupport == true) View.VISIBLE else View.GONE
        }
        // Only content returned by getContentIfNotHandled is acted on; a null event or a null
        // result does nothing.
        detailViewModel.events.observe(this) { event ->
            event?.getContentIfNotHandled()?.let { eventData ->
                when (eventData) {
                    is StoryDetailEvent.ShowToast -> ToastUtils.makeText(mActivity, eventData.res)
                    is StoryDetailEvent.UpdateFavorite -> detailAdapter.updateFavorite(
                        eventData.id,
                        eventData.isFavorite
                    )
                    is StoryDetailEvent.UpdatePinMenu -> {
                        ToastUtils.makeText(mActivity, eventData.tipsRes)
                        // Invalidates the options menu so onCreateOptionsMenu recomputes pin and
                        // unpin visibility.
                        updateOptionsMenuContent()
                    }
                    is StoryDetailEvent.RenameCard -> {
                        // The tag must match the one looked up in onActivityCreated, or the
                        // listener is lost after recreation.
                        StoryAlbumRenameDialog.newInstance(eventData.currentName)
                            .setOnRenameDoneListener(onRenameDoneListener)
                            .showAllowingStateLoss(
                                childFragmentManager,
                                "StoryAlbumRenameDialog"
                            )
                    }
                    is StoryDetailEvent.DeleteCard -> {
                        // "ConfirmDialog" is also the tag that onActivityCreated uses to find this
                        // dialog and reattach its listener.
                        StoryAlbumDeleteDialog().apply {
                            setConfirmDialogInterface(
                                onDeleteConfirmListener
                            )
                        }.showAllowingStateLoss(
                            childFragmentManager,
                            "ConfirmDialog"
                        )
                    }
                    is StoryDetailEvent.RemoveImage -> {
                        DialogUtil.showConfirmAlertWithCancel(requireContext(), { _, _ ->
                            val count = editableWrapper.checkedItemIds.size
                            detailViewModel.removeImageFromCard(editableWrapper.checkedItemIds)
                            editableWrapper.stopActionMode()
                            val titleText = titleView.text?.toString() ?: ""
                            TrackReportUtil.trackShiftOutClick("\u65f6\u5149", titleText, "\u65f6\u5149", count)
                        }, { dialog, _ -> dialog?.cancel() },
                            getString(R.string.story_remove_confirm_title),
                            getString(R.string.story_remove_confirm_message),
                            getString(R.string.story_remove_confirm_positive), R.string.cancel)
                    }
                    is StoryDetailEvent.ProduceImage -> {
                        // Action mode ends only in the completion listener, so the selection stays
                        // visible while the creation is being produced.
                        MediaAndAlbumOperations.doProduceCreation(
                            mActivity,
                            MediaAndAlbumOperations.OnCompleteListener { _ ->
                                editableWrapper.stopActionMode()
                            },
                            editableWrapper.checkedItemIds
                        )
                    }
                    is StoryDetailEvent.ShareImage -> {
                        // With nothing checked, nothing is shared, but action mode is still
                        // stopped below.
                        val checkedPositions = editableWrapper.checkedPositions
                        if (checkedPositions.isNotEmpty()) {
                            val isSupportSystemShare = BaseBuildUtil.isSupportSystemShare()
                            if (isSupportSystemShare) {
                                val selectedItems = ArrayList<ShareItem>()
                                val unCheckedItems = ArrayList<ShareItem>()
                                var photoCount = 0
                                val totalCount = detailAdapter.itemCount
                                // The helper receives the total item count and the first checked
                                // position. Its three results are read as the window's first
                                // position, last position and click position.
                                val startEndPositions =
                                    IntentUtil.calculateStartEndPositions(
                                        totalCount,
                                        checkedPositions.first()
                                    )
                                val firstPosition = startEndPositions[0]
                                val lastPosition = startEndPositions[1]
                                val clickPosition = startEndPositions[2]

                                for (position in checkedPositions) {
                                    // A burst counts as its frame count, so photoCount can exceed
                                    // the number of checked positions. For example, one photo plus
                                    // a five-frame burst gives 6.
                                    photoCount += if (detailAdapter.isBurst(position)) detailAdapter.getBurstCount(position) else 1
                                    selectedItems.add(
                                        ShareItem(
                                            detailAdapter.getBestQualityPath(position),
                                            detailAdapter.getOriginFilePath(position),
                                            false,
                                            detailAdapter.getImageWidth(position),
                                            detailAdapter.getImageHeight(position),
                                            detailAdapter.getDuration(position),
                                            detailAdapter.getMimeType(position)
                                        )
                                    )
                                }
                                // The range is inclusive and covers every item in the window,
                                // checked ones included.
                                for (position in firstPosition..lastPosition) {
                                    unCheckedItems.add(
                                        ShareItem(
                                            detailAdapter.getBestQualityPath(position),
                                            detailAdapter.getOriginFilePath(position),
                                            false,
                                            detailAdapter.getImageWidth(position),
                                            detailAdapter.getImageHeight(position),
                                            detailAdapter.getDuration(position),
                                            detailAdapter.getMimeType(position)
                                        )
                                    )
                                }
                                IntentUtil.startSystemShareActivity(
                                    this@StoryDetailFragment,
                                    selectedItems,
                                    unCheckedItems,
                                    clickPosition,
                                    photoCount
                                )
                            } else {
                                // Without system share, the preview-select page gets the same uri,
                                // selection, args and order to rebuild the list. It starts at the
                                // first checked position and carries the checked ids and
                                // positions.
                                IntentUtil.gotoPreviewSelectPage(
                                    this@StoryDetailFragment,
                                    eventData.uri,
                                    checkedPositions[0],
                                    detailAdapter.itemCount,
                                    eventData.selection,
                                    eventData.args,
                                    eventData.orderBy,
                                    getImageLoadParams(checkedPositions[0]),
                                    editableWrapper.checkedItemIds,
                                    checkedPositions.toIntArray()
                                )
                            }
                        }
                        // Runs whether or not anything was shared.
                        editableWrapper.stopActionMode()
                    }
                    is StoryDetailEvent.DeleteImage -> {
                        MediaAndAlbumOperations.delete(
                            mActivity as FragmentActivity,
                            "StoryDetailFragmentDeleteMediaDialogFragment",
                            false,
                            object : DeletionTask.OnDeletionCompleteListener {
                                override fun onDeleted(deleteCount: Int, ids: LongArray) {
                                    // The toast is shown with the plural count even when the count
                                    // is 0.
                                    ToastUtils.makeText(
                                        mActivity,
                                        resources.getQuantityString(
                                            R.plurals.delete_finish_format,
                                            deleteCount,
                                            deleteCount
                                        )
                                    )
                                    // The sound plays only when at least one item was actually
                                    // deleted.
                                    if (deleteCount > 0) {
                                        SoundUtils.playSoundForOperation(mActivity, 0)
                                    }
                                    // The same checked ids are then removed from the card, and
                                    // only after that is choice mode ended.
                                    detailViewModel.removeImageFromCard(editableWrapper.checkedItemIds)
                                    editableWrapper.stopActionMode()
                                }
                            },
                            null,
                            2147383646L,
                            resources.getString(R.string.assistant_page_label),
                            25,
                            editableWrapper.checkedCount,
                            *editableWrapper.checkedItemIds
                        )
                    }
                    is StoryDetailEvent.ViewImage -> {
                        // Opens the photo pager over the same query with bursts unfolded. It
                        // passes the current choice state and checked ids, and starts at the
                        // tapped position using that thumbnail's load params.
                        PhotoPageIntent.Builder(this, InternalPhotoPageActivity::class.java)
                            .setAdapterView(recyclerView)
                            .setUri(eventData.uri)
                            .setSelection(eventData.selection)
                            .setSelectionArgs(eventData.args)
                            .setOrderBy(eventData.orderBy)
                            .setAlbumId(2147483640L)
                            .setUnfoldBurst(true)
                            .setInitPosition(eventData.initPosition)
                            .setCount(detailAdapter.itemCount)
                            .setIsInChoice(editableWrapper.isInChoiceMode)
                            .setCheckedItemIdsWhenMultipleChoice(editableWrapper.checkedItemIds.toList())
                            .setImageLoadParams(getImageLoadParams(eventData.initPosition))
                            .build().gotoPhotoPage()
                    }
                    is StoryDetailEvent.MediaEditor -> {
                        // installCallback is passed along, so an install started from here
                        // rechecks editor support on success.
                        StoryRouterUtil.launchMediaEditorPage(
                            mActivity as FragmentActivity,
                            eventData.card,
                            eventData.isVideo,
                            installCallback
                        )
                    }
                    // Close is matched by equality rather than by an is-check, unlike the other
                    // event types.
                    StoryDetailEvent.Close -> {
                        finish()
                    }
                }
            }
        }
    }

    /**
     * No loaders are used; all data arrives through the view model's LiveData.
     */
    override fun getLoaders(): List<Loader<*>> {
        return emptyList()
    }

    /**
     * Describes the grid thumbnail at position for the photo and preview pages. It includes the
     * item id as key, the bound image path, the micro target size and the decode rect, plus the
     * item's file metadata.
     */
    fun getImageLoadParams(position: Int): ImageLoadParams {
        return ImageLoadParams {
            setKey(detailAdapter.getItemId(position))
            setFilePath(detailAdapter.getBindImagePath(position))
            setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
            setRegionRect(detailAdapter.getItemDecodeRectF(position))
            setInitPosition(position)
            setMimeType(detailAdapter.getMimeType(position))
            setFileLength(detailAdapter.getFileLength(position))
            setCreateTime(detailAdapter.getCreateTime(position))
            setLocation(detailAdapter.getLocation(position))
            setSpecialTypeFlags(detailAdapter.getSpecialType(position))
        }
    }

    /**
     * Clears the installer's listener so that a later install result does not call into this
     * fragment after its views are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MediaEditorInstaller.getInstance().removeInstallListener()
    }

    /**
     * Keeps references to the action-mode menu items from onCreateActionMode, enables them only
     * while something is checked, and turns clicks into view-model actions.
     */
    inner class StoryMultiChoiceModeListener : MultiChoiceModeListener {
        private var removeMenu: MenuItem? = null
        private var produceMenu: MenuItem? = null
        private var shareMenu: MenuItem? = null
        private var deleteMenu: MenuItem? = null

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mode?.menuInflater?.inflate(R.menu.story_detail_action_menu, menu)

            removeMenu = menu?.findItem(R.id.action_remove)
            produceMenu = menu?.findItem(R.id.action_produce)
            shareMenu = menu?.findItem(R.id.action_share)
            deleteMenu = menu?.findItem(R.id.action_delete)

            // Sets the initial state from the current checked count, so entering with nothing
            // checked starts with every action disabled.
            updateMenuState()

            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning false reports the menu as unchanged; enabled states are changed only
            // through updateMenuState.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // Every item except the button1 and button2 ids gives a light haptic tap. Those two
            // ids, and any other unknown id, fall to the else branch and return false.
            if (item?.itemId != android.R.id.button1 && item?.itemId != android.R.id.button2) {
                LinearMotorHelper.performHapticFeedback(
                    mActivity,
                    LinearMotorHelper.HAPTIC_TAP_LIGHT
                )
            }
            when (item?.itemId) {
                R.id.action_remove -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_REMOVE_IMAGE))
                R.id.action_produce -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_PRODUCE_IMAGE))
                R.id.action_share -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_SHARE_IMAGE))
                R.id.action_delete -> detailViewModel.dispatchAction(StoryDetailAction.SimpleAction(StoryDetailAction.SimpleActionType.ACTION_DELETE_IMAGE))
                else -> return false
            }
            return true
        }

        override fun onAllItemsCheckedStateChanged(mode: ActionMode?, checked: Boolean) {
            updateMenuState()
        }

        override fun onItemCheckedStateChanged(
            mode: ActionMode?,
            position: Int,
            id: Long,
            checked: Boolean
        ) {
            updateMenuState()


            // Only a currently bound holder is updated; for positions without one, the lookup
            // returns null and the update is skipped.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            if (viewHolder is BaseViewHolder) {
                detailAdapter.updateContentDescription(viewHolder)
            }
        }

        override fun updateMenuState() {
            // For example, one checked item enables all four actions, and unchecking it disables
            // all four again.
            val enabled = editableWrapper.checkedItemCount > 0
            removeMenu?.isEnabled = enabled
            produceMenu?.isEnabled = enabled
            shareMenu?.isEnabled = enabled
            deleteMenu?.isEnabled = enabled
        }
    }

    /**
     * The grid is the view whose padding the landscape and portrait reset methods below adjust.
     */
    override fun getCompatInsertView(): View? {
        return recyclerView
    }

    /**
     * Without a stored base rect nothing is changed. In landscape, the side insets go on the root
     * padding, and the grid keeps its base padding plus the bottom inset. For example, inset
     * (80,0,80,40) with base (0,10,0,20) pads the root 80 on each side and gives the grid a bottom
     * padding of 60.
     */
    override fun resetLandScapeView(rect: Rect?): Boolean {
        compatInsertViewRect ?: return true
        rect?.let {
            rootView.setPadding(it.left, 0, it.right, 0)
            recyclerView.setPadding(
                compatInsertViewRect!!.left,
                compatInsertViewRect!!.top,
                compatInsertViewRect!!.right,
                compatInsertViewRect!!.bottom + it.bottom
            )
        }
        return true
    }

    /**
     * In portrait, the root padding is cleared and the insets' left, right and bottom are added to
     * the grid's base padding; the top stays at the base value. For example, inset (30,0,30,40)
     * with base (0,10,0,20) gives the grid padding (30,10,30,60).
     */
    override fun resetVerticalScapeView(rect: Rect?): Boolean {
        compatInsertViewRect ?: return true
        rect?.let {
            rootView.setPadding(0, 0, 0, 0)
            recyclerView.setPadding(
                it.left + compatInsertViewRect!!.left,
                compatInsertViewRect!!.top,
                it.right + compatInsertViewRect!!.right,
                it.bottom + compatInsertViewRect!!.bottom
            )
        }
        return true
    }

    /**
     * Tap-share data is built from the selection currently held by the choice-mode wrapper.
     */
    override fun getTapShareData() = TapSharePrepareUtil.getAlbumWrapperPrepareList(editableWrapper)

    companion object {
        private const val TAG = "StoryDetailFragment"
    }
}
