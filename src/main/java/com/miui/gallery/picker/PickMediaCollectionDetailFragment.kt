/*
 * Shows the media of one people, group or journey collection as a pickable thumbnail grid.
 * onInflateView builds the grid, its spacing decoration and an adapter wrapped in
 * PickSimpleAdapterWrapper. onActivityCreated then reads the collection type and id, picks a
 * repository, subscribes to that collection's foreground events and starts the first load.
 * loadImageData queries on an IO coroutine, saves the loaded ids as a comma-joined string and
 * submits the list on the main thread. getSelection and getSortOrder embed that string in the
 * query handed to the photo page.
 */
package com.miui.gallery.picker

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.adapter.HomePageAdapter2
import com.miui.gallery.adapter.ListMediaAdapter
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.ui.mediaCollection.ICollectionMediaRepositoryForPicker
import com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupRepositoryImpl
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.PickSimpleAdapterWrapper
import com.miui.gallery.picker.helper.PickerCommonHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.photoPage.EnterTypeUtils
import com.miui.gallery.util.BaseScreenUtil
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.specialtype.SpecialTypeHelper
import com.miui.gallery.widget.EmptyPage
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import miuix.animation.Folme
import miuix.animation.IHoverStyle

/**
 * Picker page for a single collection; through IPickAlbumDetail2 it handles item clicks,
 * pick-state changes and opening the photo page.
 */
class PickMediaCollectionDetailFragment : PickerFragment(), IPickAlbumDetail2 {

    lateinit var emptyView: EmptyPage
    /**
     * Rewritten by every loadImageData on the IO dispatcher and embedded directly in SQL text by
     * getSelection and getSortOrder, so it keeps its initial value until the first load finishes.
     */
    var mediaCollectionMemberIds: String = ""
    /**
     * Values 1, 2 and 3 map to the PEOPLE, GROUP and JOURNEY event modules; only 3 selects the
     * journey repository, and any other value falls back to PEOPLE and the people/group
     * repository.
     */
    var collectionType = 1
    var collectionId = ""
    lateinit var recyclerView: GalleryRecyclerView
    lateinit var galleryGridLayoutManager: GalleryGridLayoutManager
    /**
     * Holds navigation-bar insets captured on API 35 and above; only its bottom is read, as the
     * grid's bottom padding after each load, and it stays zero when no insets are captured.
     */
    val rect = Rect()
    lateinit var pickSimpleAdapterWrapper: PickSimpleAdapterWrapper
    lateinit var mediaRepository: ICollectionMediaRepositoryForPicker

    companion object {
        const val TAG = "PickMediaCollectionDetailFragment"
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(
            R.layout.picker_album_detail,
            container,
            false
        )

        recyclerView = layout.findViewById<GalleryRecyclerView>(R.id.grid)!!.apply {
            itemAnimator = null
        }

        // 设置列数
        val columnNumber = PickerCommonHelper.getPickerThumbColumns(activity, resources.configuration)

        //  设置item的间距
        val verticalSpacing = resources.getDimensionPixelOffset(R.dimen.micro_thumb_vertical_spacing)
        val horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.micro_thumb_horizontal_spacing)
        // Same column helper that updateConfiguration calls, so the first layout already matches
        // the current configuration.
        galleryGridLayoutManager = GalleryGridLayoutManager(mActivity, columnNumber)
        val spaceItemDecoration = GridItemSpacingDecoration(recyclerView, false, horizontalSpacing, verticalSpacing)
        mFastScrollerMarginTop = resources
            .getDimensionPixelSize(R.dimen.fast_scroller_margin_top_to_time_line)

        // Spacing and span count are given to the adapter because it is also the grid's scrolling
        // calculator.
        val adapter = PickMediaCollectionAdapter(mActivity).apply {
            setSpacing(verticalSpacing)
            setSpanCount(columnNumber)
        }

        // The wrapper, not the raw adapter, is installed on the grid, so list submission and pick
        // refreshes both go through it.
        pickSimpleAdapterWrapper = PickSimpleAdapterWrapper(adapter, this, mViewModel, this)

        recyclerView.apply {
            layoutManager = galleryGridLayoutManager
            addItemDecoration(spaceItemDecoration)
            setFastScrollEnabled(true)
            setFastScrollerTopMargin(mFastScrollerMarginTop)
            setScrollingCalculator(adapter)
            hasFixedSize()
            setAdapter(pickSimpleAdapterWrapper)
        }

        emptyView = layout.findViewById<EmptyPage>(android.R.id.empty)!!
        recyclerView.setEmptyView(emptyView)
        recyclerView.setFastScrollerBottomMargin(recyclerView.paddingBottom)

        // apply span count and spacing for the current configuration
        updateConfiguration(resources.configuration)

        // The listener returns the insets unchanged, so dispatch continues; it only records the
        // bottom navigation-bar inset when gesture navigation is not full screen. With a 48 px
        // three-button bar, rect.bottom becomes 48 and the grid gets 48 px bottom padding at the
        // next load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView) { view, insets ->
                if (activity != null && !BaseScreenUtil.isFullScreenGestureNav(activity)) {
                    val currentWindowInsets = ViewCompat.getRootWindowInsets(view)!!
                    val sys = currentWindowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                    // Kotlin's indexed-set operator calls Rect.set(left, top, right, bottom).
                    rect[sys.left, sys.top, sys.right] = sys.bottom
                }
                return@setOnApplyWindowInsetsListener insets
            }
        }
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
            // Missing arguments leave the defaults, type 1 with an empty id, which matches no
            // event's module id.
            arguments?.let {
                collectionType = it.getInt("extra_pick_collection_type", 1)
                collectionId = it.getString("album_group_id", "")
            }
        // Must be assigned before registerEventObserver and loadImageData, because both the first
        // load and every event-driven reload dereference this lateinit field.
        mediaRepository = if (collectionType == 3) {
            JourneyCollectionRepositoryImpl()
        } else {
            PeopleAndGroupRepositoryImpl()
        }
        registerEventObserver()
        loadImageData()
    }

    fun registerEventObserver() {
        val module = when(collectionType) {
            1 ->  {
                IGalleryEventContract.Module.PEOPLE
            }

            2 ->  {
                IGalleryEventContract.Module.GROUP
            }

            3 ->  {
                IGalleryEventContract.Module.JOURNEY
            }

            else -> IGalleryEventContract.Module.PEOPLE
        }

        // Create, update and delete events each trigger a full reload, but only when the event's
        // module id equals collectionId; events for other collections are ignored.
        val observer = GalleryForegroundEventObserver.Builder()
            .withModule(module)
            .onModuleCreate { _, moduleId, _ ->
                if (TextUtils.equals(moduleId, collectionId)) {
                    loadImageData()
                }
            }
            .onModuleUpdate { _, moduleId, _ ->
                if (TextUtils.equals(moduleId, collectionId)) {
                    loadImageData()
                }
            }.onModuleDelete { _, moduleId, _ ->
                if (TextUtils.equals(moduleId, collectionId)) {
                    loadImageData()
                }
            }
            .attachLifecycleOwner(this)
            .build()
        GalleryEventBus.getInstance().subscribeForegroundEvent(observer)
    }

    fun loadImageData() {
        // lifecycleScope cancels the coroutine when the fragment's lifecycle is destroyed; the
        // repository query runs off the main thread.
        this.lifecycleScope.launch(Dispatchers.IO) {
            val list = mediaRepository.queryCollectionMediasByGroupId(
                collectionId,
                collectionType,
                mViewModel
            )
            // Ids 5, 9 and 12 give "5,9,12"; a null result gives an empty string. The field is
            // written here, before switching back to main.
            mediaCollectionMemberIds = list?.map { it.id }?.joinToString(",") ?: ""
            withContext(Dispatchers.Main) {
                // The fragment can be detached while the query runs, so views are only touched
                // when it is still added.
                if (!isAdded) {
                    DefaultLogger.w(TAG, "load image data when PickMediaCollectionDetailFragment is not added")
                    return@withContext
                }
                pickSimpleAdapterWrapper.submitList(list, false, null)
                // Applies the captured navigation-bar inset, so insets that arrive after a load
                // take effect only at the next load.
                recyclerView.setPaddingRelative(
                    recyclerView.paddingStart, recyclerView.paddingTop,
                    recyclerView.paddingEnd, rect.bottom
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posting defers the update to the grid's message queue instead of running it inside the
        // configuration callback.
        recyclerView.post {
            updateConfiguration(newConfig)
        }
    }

    /**
     * Invalidating decorations makes spacing recompute, the span count follows the new
     * configuration, and re-scrolling to the first visible item keeps the user's place. It also
     * runs once during inflation.
     */
    private fun updateConfiguration(configuration: Configuration) {
        // change margin
        recyclerView.invalidateItemDecorations()
        galleryGridLayoutManager.spanCount = PickerCommonHelper.getPickerThumbColumns(activity, configuration)
        // check position
        recyclerView.scrollToPosition(recyclerView.findFirstVisibleItemPosition())
    }

    override fun getUri(): Uri {
        return GalleryContract.Media.URI_ALL
    }

    /**
     * Restricts all media to the loaded ids plus a localFlag/serverStatus filter; with ids
     * "5,9,12" it starts "_id IN (5,9,12) AND (".
     */
    override fun getSelection(): String {
        return "_id IN (" +
                mediaCollectionMemberIds + ")" + " AND (localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))"
    }

    override fun getSelectionArgs(): Array<String>? {
        return null
    }

    /**
     * Yields "INSTR " followed by the id list, for example "INSTR 5,9,12"; used only as the photo
     * page's order clause.
     */
    override fun getSortOrder(): String {
        return "INSTR $mediaCollectionMemberIds"
    }

    /**
     * Passed to the photo page as setUnfoldBurst(false), so bursts stay folded there as in the
     * grid.
     */
    override fun supportFoldBurstItems(): Boolean {
        return true
    }

    override fun getPickerActivity(): Activity {
        return mActivity
    }

    /**
     * Returns false in any other pick mode or when the pick is rejected; if the parent is not a
     * BaseWrapperPickerFragment it still returns true without finishing.
     */
    override fun onPhotoItemClick(media: IMediaSnapshot, view: View): Boolean {
        // single pick mode: a successful pick finishes the picker right away
        if (mViewModel.mPickMode == 0 && mViewModel.pick(genPickItemFromAdapter(media))) {
            val parent = this.parentFragment as? BaseWrapperPickerFragment
            parent?.onDone(Activity.RESULT_OK)
            return true
        }
        return false
    }

    /**
     * Rebinds every item so check boxes follow the view model's current picks.
     */
    override fun onPickDataChange() {
        refreshPickState()
    }

    private fun refreshPickState() {
        pickSimpleAdapterWrapper.notifyDataSetChanged()
    }

    override fun gotoPhotoPageFromPicker(
        adapter: RecyclerView?,
        view: View?,
        position: Int,
    ) {
        // Reads the media from the wrapped base adapter at the clicked position; the load params
        // carry its thumbnail, size and metadata for the opening page.
        val baseItem = pickSimpleAdapterWrapper.baseAdapter.getMedia(position) as IMediaSnapshot
        val imageLoadParams = ImageLoadParams {
            key = baseItem.id
            filePath = baseItem.clearThumbnail
            setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
            initPosition = position
            mimeType = baseItem.mimeType
            fromFace(isPreviewFace())
            fileLength = baseItem.size
            imageWidth = baseItem.width
            imageHeight = baseItem.height
            setCreateTime(baseItem.createTime)
            setLocation(baseItem.location)
            isFavorite = baseItem.isFavorite
            setSpecialTypeFlags(baseItem.specialTypeFlags)
        }
        // The photo page gets the same selection and order strings as this grid, the wrapper's
        // item count and the clicked position, plus the view model's pick limits and duration
        // limits.
        PhotoPageIntent.Builder(this.activity, InternalPhotoPageActivity::class.java).
        setAdapterView(this.recyclerView).
        setUri(previewUri).
        setSelection(getSelection()).
        setSelectionArgs(getSelectionArgs()).
        setOrderBy(getSortOrder()).
        setImageLoadParams(imageLoadParams)
            .setInitPosition(position).
            setCount(pickSimpleAdapterWrapper.itemCount).
            setUnfoldBurst(!supportFoldBurstItems()).
            setIsInChoice(true).
            setEnterType(EnterTypeUtils.EnterType.FROM_PICK).
            setLimitForPicker(limitForPicker).
            setCheckedItemsWhenPicker(pickItemsFromPicker).
            setPickerType(mViewModel.mPickerType)
            .setTimeLimitList(mViewModel.mDurationLimitList)
            .setCurrentPos(mViewModel.focusPos)
            .setTotalDurationLimit(mViewModel.totalDurationLimit)
            .build()
            .gotoPhotoPage()
    }

    /**
     * Binds snapshots as grid cells; stable ids come from getItemKey, which returns the media id.
     */
    class PickMediaCollectionAdapter(context: Context) :
        ListMediaAdapter<IMediaSnapshot>(context), CheckableAdapter {
        init {
            setHasStableIds(true)
        }

        override fun getMedia(position: Int): IMediaSnapshot {
            return adapterDelegate.getItem(position) as IMediaSnapshot
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder.create(parent, R.layout.base_image_grid_item)
        }

        override fun getItemKey(position: Int): Long {
            return getItem(position).id
        }

        override fun getCheckableView(view: View?): View {
            return (view as MicroThumbGridItem).checkBox
        }

        override fun getSha1(position: Int): String? {
            return getMedia(position).sha1
        }

        override fun getMimeType(position: Int): String? {
            return getMedia(position)!!.mimeType
        }

        override fun getMicroThumbFilePath(position: Int): String? {
            val media = getMedia(position)
            return getMicroPath(media.smallSizeThumb, media.sha1)
        }

        /**
         * Prefers the default path from HomePageAdapter2; only when that is null does it fall back
         * to clearThumbnail mapped through getMicroPath with the sha1.
         */
        override fun getOptimalThumbFilePath(position: Int): String {
            val media = getMedia(position)
            var thumbPath = HomePageAdapter2.getDefaultThumbFilePath(media)
            if (thumbPath != null) return thumbPath
            thumbPath = media.clearThumbnail
            return getMicroPath(thumbPath, media.sha1)
        }

        override fun getCreateTime(position: Int): Long {
            return getMedia(position).createTime
        }

        override fun getLocation(position: Int): String? {
            return getMedia(position).location
        }

        override fun getBackgroundMask(view: View?): View {
            return (view as MicroThumbGridItem).backgroundMask
        }

        fun getSyncState(media: IMediaSnapshot): Int {
            return getSyncStateInternal(media.syncState)
        }

        /**
         * For a MediaGroup, returns its members' ids in member order; any other media gives a
         * one-element list with its own id.
         */
        fun getBurstItemKeys(position: Int): ArrayList<Long> {
            val media = getMedia(position)
            return if (media is MediaGroup) {
                val mediaList = (media as MediaGroup?)!!.medias!!
                val keys = ArrayList<Long>(mediaList.size)
                for (item in mediaList) {
                    keys.add(item.id)
                }
                keys
            } else {
                arrayListOf(media.id)
            }
        }

        /**
         * Only media whose syncState is 0 get a download uri; every other state returns null.
         */
        override fun getDownloadUri(position: Int): Uri? {
            val media = getMedia(position)
            return if (media.syncState == 0) {
                BaseMediaAdapter.getDownloadUri(media.id)
            } else null
        }

        /**
         * Views that are not MicroThumbGridItem are skipped with a warning; the first bound grid
         * item is kept in mGridItem.
         */
        override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = holder.itemView
            if (item !is MicroThumbGridItem) {
                DefaultLogger.w(TAG, "item is not MicroThumbGridItem, so return")
                return
            }

            if (mGridItem == null) {
                mGridItem = item
            }

            val media = getMedia(position)
            item.bindImage(getBindImagePath(position), getDownloadUri(position),
                getRequestOptions(position), getPreviewRequestOptions(position))
            val mimeType = media.mimeType
            val duration = media.duration
            val specialTypes = SpecialTypeHelper.convertToTypeData(media.specialTypeFlags)
            // Only a MediaGroup with a positive burst key and more than one member counts as a
            // burst, so a one-member group is drawn as a normal item.
            val isBurst: Boolean = media is MediaGroup && media.burstGroupKey > 0 && media.medias.size > 1

            // Time bursts and other bursts add different special-type values, so the indicator
            // shows which kind of burst this is.
            if (isBurst) {
                if ((media as MediaGroup).isTimeBurst) {
                    specialTypes.add(1024)
                } else {
                    specialTypes.add(1007)
                }
            }
            item.bindIndicator(mimeType, duration, specialTypes)
            item.bindFavoriteIndicator(isFavorite(position))
            val syncState = getSyncState(media)
            val imageId = media.id
            item.bindSyncIndicator(imageId, syncState, mShowScene)
            item.contentDescription = TalkBackUtil
                .getContentDescriptionForImage(media.sortTime,
                    media.location, media.mimeType)
            // For bursts, all member keys go to the selection-star check together with the cover
            // id.
            if (isBurst) {
                item.setIsSimilarBestImage(
                    MediaFeatureCacheManager.getInstance()
                        .shouldShowSelectionStar(imageId, false, false, getBurstItemKeys(position))
                )
            } else {
                item.setIsSimilarBestImage(MediaFeatureCacheManager.getInstance()
                    .shouldShowSelectionStar(imageId, false, false))
            }
            // add hover style
            val ms = Folme.useAt(holder.itemView)
            ms.hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(holder.itemView)
        }
    }
}
