package com.miui.gallery.picker

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GalleryGridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.adapter.SyncStateDisplay
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.picker.albumdetail.IPickAlbumDetail2
import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.helper.PickerCommonHelper
import com.miui.gallery.picker.parameterprovider.LoaderCallback
import com.miui.gallery.picker.parameterprovider.PickHomePageProvider
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.ui.photoPage.EnterTypeUtils
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import com.miui.gallery.widget.recyclerview.grouped.GroupedItemWrapperAdapter
import kotlinx.coroutines.launch

/**
 * The picker's first tab: all the user's media of the pick's type, newest first, grouped by day
 * ([PickerHomePageAdapter2] under [PickableBaseTimeLineAdapterWrapper2]; the day headers take no space), loaded by
 * [PickHomePageProvider] (the secret album's media stay out, as in every pick). A tap in a single pick picks the
 * media and ends the pick; in a multiple pick the cell's check box picks and a tap opens the photo page. It loads
 * when shown and again when the storage permissions were checked; with no media it shows the picker's empty page.
 */
class PickHomePageFragment : PickerFragment(), IPickAlbumDetail2, LoaderCallback {
    lateinit var recyclerView: GalleryRecyclerView
    lateinit var adapter: PickerHomePageAdapter2
    lateinit var adapterWrapper: PickableBaseTimeLineAdapterWrapper2
    private var dataProvider: PickHomePageProvider<PickHomePageFragment>? = null

    /** The grid with the picker's empty page ([R.layout.picker_home_page_empty]) in its place while there is no media. */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val columns = PickerCommonHelper.getPickerThumbColumns(activity, resources.configuration)
        adapter = PickerHomePageAdapter2(inflater.context, lifecycle, SyncStateDisplay.DisplayScene.SCENE_NONE).apply {
            setSpanCount(columns)
            setSpacing(resources.getDimensionPixelOffset(R.dimen.micro_thumb_vertical_spacing))
        }
        adapterWrapper = PickableBaseTimeLineAdapterWrapper2(adapter, this, mViewModel, this)
        val grouped = GroupedItemWrapperAdapter(adapterWrapper)
        recyclerView = GalleryRecyclerView(inflater.context).apply {
            itemAnimator = null
            layoutManager = GalleryGridLayoutManager(context, columns).apply {
                spanSizeLookup = grouped.getSpanSizeLookup(this@PickHomePageFragment.adapter.span)
            }
            setAdapter(grouped)
        }
        val page = FrameLayout(inflater.context)
        page.addView(recyclerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val empty = inflater.inflate(R.layout.picker_home_page_empty, page, false)
        page.addView(empty)
        recyclerView.setEmptyView(empty)
        return page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val provider = PickHomePageProvider(mViewModel, this, 0, this)
        dataProvider = provider
        viewLifecycleOwner.lifecycle.addObserver(provider)
    }

    override fun onDestroyView() {
        dataProvider?.let { viewLifecycleOwner.lifecycle.removeObserver(it) }
        dataProvider = null
        super.onDestroyView()
    }

    /** The home media as the provider's live data posts them. */
    override fun onLoaderFinished(data: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = (data as? List<IMediaSnapshot?>) ?: emptyList()
        viewLifecycleOwner.lifecycleScope.launch {
            adapterWrapper.submitList(list, false, null)
        }
    }

    /** The storage permissions were checked: the media may be readable now. */
    fun onPermissionsChecked() {
        val provider = dataProvider ?: return
        provider.removeObserver()
        provider.onCreate(viewLifecycleOwner)
    }

    override fun getUri(): Uri = dataProvider!!.getUri()

    override fun getSelection(): String? = dataProvider?.getSelection()

    override fun getSelectionArgs(): Array<String>? = dataProvider?.getSelectionArgs()

    override fun getSortOrder(): String? = dataProvider?.getSortOrder()

    override fun supportFoldBurstItems(): Boolean = true

    override fun onPickDataChange() {
        adapterWrapper.notifyDataSetChanged()
    }

    override fun getPickerActivity(): Activity? = mActivity

    override fun onPhotoItemClick(media: IMediaSnapshot, view: View): Boolean {
        // single pick mode: a successful pick finishes the picker right away
        if (mViewModel.mPickMode == 0 && mViewModel.pick(genPickItemFromAdapter(media))) {
            val page = parentFragment as? BaseWrapperPickerFragment ?: (activity as? PickerActivity)?.currentPage
            page?.onDone(Activity.RESULT_OK)
            return true
        }
        return false
    }

    /** The photo page on the home media, at the tapped media's data position, in the pick. */
    override fun gotoPhotoPageFromPicker(container: RecyclerView?, view: View?, position: Int) {
        val media = adapter.getMediaItem(position)
        val imageLoadParams = ImageLoadParams {
            key = media.id
            filePath = media.clearThumbnail
            setTargetSize(Config.ThumbConfig.get().sMicroTargetSize)
            initPosition = position
            mimeType = media.mimeType
            fileLength = media.size
            imageWidth = media.width
            imageHeight = media.height
            setCreateTime(media.createTime)
            setLocation(media.location)
            isFavorite = media.isFavorite
            setSpecialTypeFlags(media.specialTypeFlags)
        }
        PhotoPageIntent.Builder(activity, InternalPhotoPageActivity::class.java)
            .setAdapterView(recyclerView)
            .setUri(previewUri)
            .setSelection(getSelection())
            .setSelectionArgs(getSelectionArgs())
            .setOrderBy(getSortOrder())
            .setImageLoadParams(imageLoadParams)
            .setInitPosition(position)
            .setCount(adapter.itemCount)
            .setUnfoldBurst(!supportFoldBurstItems())
            .setIsInChoice(true)
            .setEnterType(EnterTypeUtils.EnterType.FROM_PICK)
            .setLimitForPicker(limitForPicker)
            .setCheckedItemsWhenPicker(pickItemsFromPicker)
            .setPickerType(mViewModel.mPickerType)
            .setTimeLimitList(mViewModel.mDurationLimitList)
            .setCurrentPos(mViewModel.focusPos)
            .setTotalDurationLimit(mViewModel.totalDurationLimit)
            .build()
            .gotoPhotoPage()
    }
}
