/*
 * Shows a grid of the media that were picked when preview was entered, loaded through a cached
 * media query restricted to those ids. onCreate observes the view model's selected-id string; each
 * new value rewrites the query arguments and invalidates the live data, and onViewInflated submits
 * every emitted list to the wrapped adapter. The nested adapter binds each snapshot into a
 * MicroThumbGridItem with thumbnail, type, favorite, sync and selection-star indicators. Tapping
 * an item opens the photo page with the same selection, order and picker limits. The column count
 * is recomputed from the configuration at inflation and after each configuration change.
 */
package com.miui.gallery.picker

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.adapter.HomePageAdapter2
import com.miui.gallery.adapter.ListMediaAdapter
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.picker.helper.PickSimpleAdapterWrapper
import com.miui.gallery.picker.helper.PickerCommonHelper
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.CacheLiveData
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaCacheItem
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.PhotoListViewModel
import com.miui.gallery.ui.photoPage.EnterTypeUtils
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.specialtype.SpecialTypeHelper
import com.miui.gallery.widget.EmptyPage
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.GridItemSpacingDecoration
import kotlinx.coroutines.launch
import miuix.animation.Folme
import miuix.animation.IHoverStyle

class PickPreviewFragment : PickerFragment(), IPickAlbumDetail2 {
    companion object {
        /**
         * Returns a fragment with an empty argument bundle; nothing in this class reads from it.
         */
        fun newInstance(): PickPreviewFragment {
            return PickPreviewFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Scoped to this fragment, so the live data it holds lives as long as the fragment rather than
     * its view.
     */
    private val mPhotoListViewModel by viewModels<PhotoListViewModel>()

    /**
     * Created on first access, which may come from the observer in onCreate or from
     * onViewInflated; the initializer sets the query arguments so the first load already uses the
     * current selection. No locking is done, so first access must come from one thread at a time.
     */
    private val mLiveData: CacheLiveData<MediaCacheItem, IRecord> by lazy(LazyThreadSafetyMode.NONE) {
        mPhotoListViewModel.liveData.apply {
            this.updateQueryArgs(getUri(), getSelection(), getSelectionArgs(), getSortOrder())
        }
    }

    private lateinit var mPickPreviewAdapter: PickSimpleAdapterWrapper
    private lateinit var mRecyclerView: GalleryRecyclerView
    private lateinit var emptyView: EmptyPage
    private lateinit var mGalleryGridLayoutManager: GalleryGridLayoutManager
    /**
     * Id string bound into both the selection argument and the sort order; it stays empty until
     * the observer in onCreate delivers a value.
     */
    private var mSelectedIds = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // updateQueryArgs must be called again after mSelectedIds changes, because
        // getSelectionArgs and getSortOrder read it only when called; invalidate then forces a
        // reload with the new arguments.
        mViewModel.mSelectedIdsWhenEnterPreview.observe(this) {
            DefaultLogger.w("PickPreviewFragment", "mSelectedIds: $it")
            mSelectedIds = it
            mLiveData.updateQueryArgs(getUri(), getSelection(), getSelectionArgs(), getSortOrder())
            mLiveData.invalidate()
        }
    }

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pick_preview, container, false)

        mRecyclerView = view.findViewById<GalleryRecyclerView>(R.id.grid)!!
        // No item animator, so resubmitted lists and pick-state rebinds appear without change
        // animations.
        mRecyclerView.itemAnimator = null
        val columnCount: Int = PickerCommonHelper.getPickerThumbColumns(
            activity, resources.configuration
        )
        val spacing =
            resources.getDimensionPixelOffset(R.dimen.micro_thumb_vertical_spacing)
        mGalleryGridLayoutManager = GalleryGridLayoutManager(mActivity, columnCount)
        val gridItemSpacingDecoration = GridItemSpacingDecoration(
            mRecyclerView,
            false,
            resources.getDimensionPixelOffset(R.dimen.micro_thumb_horizontal_spacing),
            spacing
        )
        mFastScrollerMarginTop =
            resources.getDimensionPixelSize(R.dimen.fast_scroller_margin_top_to_time_line)


        //图片
        val adapter = PickPreviewAdapter(mActivity)
        // The inner adapter is given the spacing and column count measured here at inflation.
        adapter.spacing = spacing
        adapter.spanCount = columnCount
        // The wrapper sits between the recycler view and the inner adapter and receives this
        // fragment and the shared picker view model; positions are read back from the inner
        // adapter in gotoPhotoPageFromPicker.
        mPickPreviewAdapter = PickSimpleAdapterWrapper(
            adapter,
            this,
            mViewModel,
            this
        )
        mRecyclerView.layoutManager = mGalleryGridLayoutManager
        mRecyclerView.addItemDecoration(gridItemSpacingDecoration)
        mRecyclerView.isFastScrollEnabled = true
        mRecyclerView.setFastScrollerTopMargin(mFastScrollerMarginTop)
        // The fast scroller measures positions through the inner adapter, not through the wrapper.
        mRecyclerView.scrollingCalculator = adapter
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.adapter = mPickPreviewAdapter

        emptyView = view.findViewById<EmptyPage>(android.R.id.empty)!!
        mRecyclerView.emptyView = emptyView

        val configuration = resources.configuration
        // Applied once here so the span count and decorations match the current configuration
        // before the view is returned.
        updateConfiguration(configuration)
        return view
    }

    override fun getPickerActivity(): Activity? {
        return activity
    }

    override fun onPickDataChange() {
        refreshPickState()
    }

    override fun gotoPhotoPageFromPicker(parent: RecyclerView?, view: View?, position: Int) {
        // Takes the wrapper's position and reads it directly from the inner adapter, so both must
        // index the same items.
        val media = mPickPreviewAdapter.baseAdapter.getMedia(position)

        // Carries the tapped item's thumbnail and metadata so the photo page can show it while its
        // own query loads.
        val builder = ImageLoadParams {
            key = media.id
            filePath = media.clearThumbnail
            targetSize = ThumbConfig.get().sMicroTargetSize
            initPosition = position
            mimeType = media.mimeType
            fromFace(isPreviewFace())
            fileLength = media.size
            imageWidth = media.width
            imageHeight = media.height
            createTime = media.createTime
            location = media.location
            isFavorite = media.isFavorite
            specialTypeFlags = media.specialTypeFlags
        }

        // The photo page reruns the same selection, arguments and sort order as this grid, so its
        // positions line up with initPosition and count.
        val intent = PhotoPageIntent.Builder(
            activity, InternalPhotoPageActivity::class.java
        )
            .setAdapterView(mRecyclerView)
            .setUri(previewUri)
            .setSelection(getSelection())
            .setSelectionArgs(getSelectionArgs())
            .setOrderBy(mLiveData.sortOrder)
            .setImageLoadParams(builder)
            .setInitPosition(position)
            .setCount(mPickPreviewAdapter.itemCount).setUnfoldBurst(!supportFoldBurstItems())
            .setIsInChoice(true)
            .setEnterType(EnterTypeUtils.EnterType.FROM_PICK)
            .setLimitForPicker(limitForPicker)
            .setCheckedItemsWhenPicker(pickItemsFromPicker)
            .setPickerType(mViewModel.mPickerType)
            .setTimeLimitList(mViewModel.mDurationLimitList)
            .setCurrentPos(mViewModel.focusPos)
            .setTotalDurationLimit(mViewModel.totalDurationLimit)
            .build()

        intent.gotoPhotoPage()
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)
        // Every emission replaces the whole list; the submit runs in a coroutine on the fragment's
        // lifecycle scope, while the observer itself is bound to the view lifecycle.
        mLiveData.observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                mPickPreviewAdapter.submitList(it as List<IMediaSnapshot?>, false, null)
                DefaultLogger.w("PickPreviewFragment", "list: " + it?.size)
            }
            // The bottom padding is reset to the safe distance on each emission and keeps the
            // other three sides.
            mRecyclerView.setPaddingRelative(
                mRecyclerView.paddingStart,
                mRecyclerView.paddingTop,
                mRecyclerView.paddingEnd,
                resources.getDimensionPixelOffset(R.dimen.safe_distance_bottom)
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Posted to the recycler view's queue so the span update runs after the current callback
        // finishes, not inside it.
        mRecyclerView.post { updateConfiguration(newConfig) }
    }

    class PickPreviewAdapter(context: Context) : ListMediaAdapter<IMediaSnapshot>(context),
        CheckableAdapter {
        init {
            // Stable ids come from getItemKey, that is from each media id.
            setHasStableIds(true)
        }

        override fun getMedia(position: Int): IMediaSnapshot {
            return adapterDelegate.getItem(position) as IMediaSnapshot
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return BaseViewHolder
                .create(parent, R.layout.base_image_grid_item)
        }

        override fun getItemKey(position: Int): Long {
            return getItem(position).id
        }

        override fun getSha1(position: Int): String? {
            return getMedia(position).sha1
        }

        override fun getMimeType(position: Int): String? {
            return getMedia(position).mimeType
        }

        override fun getMicroThumbFilePath(position: Int): String? {
            val media = getMedia(position)
            // Micro path built from the small-size thumbnail and the sha1.
            return BaseMediaAdapter.getMicroPath(media.smallSizeThumb, media.sha1)
        }

        override fun getOptimalThumbFilePath(position: Int): String {
            val media = getMedia(position)
            // Prefers the default thumbnail path; only when that is null does it fall back to a
            // micro path built from the clear thumbnail.
            return HomePageAdapter2.getDefaultThumbFilePath(media)
                ?: BaseMediaAdapter.getMicroPath(media.clearThumbnail, media.sha1)
        }

        override fun getCreateTime(position: Int): Long {
            return getMedia(position).createTime
        }

        override fun getLocation(position: Int): String? {
            return getMedia(position).location
        }

        override fun getCheckableView(view: View): View {
            return (view as MicroThumbGridItem).getCheckBox()
        }

        override fun getBackgroundMask(view: View): View {
            return (view as MicroThumbGridItem).getBackgroundMask()
        }

        fun getSyncState(media: IMediaSnapshot): Int {
            return getSyncStateInternal(media.syncState)
        }

        /**
         * A MediaGroup yields the ids of all its members in order; any other item yields a
         * one-element list with its own id.
         */
        fun getBurstItemKeys(position: Int): ArrayList<Long> {
            val media = getMedia(position)
            return if (media is MediaGroup) {
                val medias = media.medias
                medias.mapTo(ArrayList<Long>(medias.size)) { it.id }
            } else {
                arrayListOf(media.id)
            }
        }

        override fun getDownloadUri(position: Int): Uri? {
            val media = getMedia(position) ?: return null
            // A download uri is built from the id only when the sync state is 0; every other state
            // returns null.
            return if (media.syncState == 0) {
                BaseMediaAdapter.getDownloadUri(media.id)
            } else {
                null
            }
        }

        override fun doBindViewHolder(holder: BaseViewHolder, position: Int) {
            val gridItem = holder.itemView
            // The first MicroThumbGridItem bound is kept in mGridItem; views of any other type are
            // logged and left unbound.
            if ((gridItem is MicroThumbGridItem)) {
                if (mGridItem == null) {
                    mGridItem = gridItem
                }
            } else {
                DefaultLogger.w("scabiosa", "item is not MicroThumbGridItem, so return")
                return
            }

            val media = getMedia(position)

            val filePath = getBindImagePath(position)
            val targetFileUri = getDownloadUri(position)
            // This local holder shadows the view holder parameter and holds the request options
            // for the image.
            val holder = getRequestOptions(position)
            val requestBuilder = getPreviewRequestOptions(position)

            gridItem.bindImage(filePath, targetFileUri, holder, requestBuilder)

            val mimeType = media.mimeType
            val duration = media.duration

            val typeFlags: MutableSet<Int> = SpecialTypeHelper.convertToTypeData(media.specialTypeFlags)
            // Counts as a burst only when the item is a MediaGroup with a positive burst group key
            // and more than one member; for example a group with key 5 and one member is shown as
            // a single item.
            val burstMedia = (media is MediaGroup) &&
                    (media as MediaGroup).burstGroupKey > 0L &&
                    (media as MediaGroup).medias.size > 1
            val timeBurst =
                (burstMedia && (media as MediaGroup).isTimeBurst)
            // A burst adds one of two type flags, chosen by whether the group is a time burst,
            // before the indicators are bound.
            if (burstMedia) {
                if (timeBurst) {
                    typeFlags.add(1024)
                } else {
                    typeFlags.add(1007)
                }
            }
            gridItem.bindIndicator(mimeType, duration, typeFlags)
            gridItem.bindFavoriteIndicator(isFavorite(position))
            val syncState = getSyncState(media)
            val id = media.id
            gridItem.bindSyncIndicator(id, syncState, mShowScene)
            gridItem.setContentDescription(
                TalkBackUtil.getContentDescriptionForImage(
                    media.sortTime,
                    media.location, media.mimeType
                )
            )
            // For bursts the member ids are passed as well, so the selection star is decided over
            // the whole group rather than the shown id alone.
            if (burstMedia) {
                val burstItemKeys = getBurstItemKeys(position)
                gridItem.setIsSimilarBestImage(
                    MediaFeatureCacheManager.getInstance()
                        .shouldShowSelectionStar(id, false, false, burstItemKeys)
                )
            } else {
                gridItem.setIsSimilarBestImage(
                    MediaFeatureCacheManager.getInstance()
                        .shouldShowSelectionStar(id, false, false)
                )
            }

            // Hover feedback is attached on every bind, so recycled views receive it again.
            Folme.useAt(gridItem).hover()
                .setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(gridItem)

        }
    }

    private fun refreshPickState() {
        // Rebinds every item so check states follow pick changes reported through
        // onPickDataChange.
        mPickPreviewAdapter.notifyDataSetChanged()
    }

    private fun updateConfiguration(newConfiguration: Configuration) {
        // Decorations are invalidated so spacing is recomputed for the new column count.
        mRecyclerView.invalidateItemDecorations()
        mGalleryGridLayoutManager.setSpanCount(
            PickerCommonHelper.getPickerThumbColumns(
                activity, newConfiguration
            )
        )
        // Scrolls back to the first visible item so the viewport keeps its place after the span
        // count changes.
        mRecyclerView.scrollToPosition(mRecyclerView.findFirstVisibleItemPosition())
    }

    override fun getUri(): Uri {
        // All-media uri with two query parameters: generate_headers false and
        // remove_processing_items true.
        return GalleryContract.Media.URI_ALL.buildUpon()
            .appendQueryParameter("generate_headers", "false")
            .appendQueryParameter("remove_processing_items", "true").build()
    }

    override fun getSelectionArgs(): Array<String> {
        // A single argument, the whole id string, bound to the one placeholder in getSelection.
        return arrayOf(mSelectedIds)
    }

    override fun getSelection(): String {
        // Fixed filters on sha1, the hidden and rubbish aliases and localGroupId, combined with an
        // id match on the one bound argument.
        return "sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000 AND _id IN (?)"
    }

    override fun getSortOrder(): String {
        // Built from the same id string as the selection argument, so the order changes whenever
        // mSelectedIds changes.
        return "INSTR $mSelectedIds"
    }

    override fun supportFoldBurstItems(): Boolean {
        // Returning true lets the list fold bursts into groups, and gotoPhotoPageFromPicker passes
        // the opposite to the photo page as unfold burst.
        return true
    }


}
