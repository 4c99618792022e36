/*
 * Binds the picker home page's flat media grid and computes a per-year share of the items for a
 * proportion tag bar. Group headers are created invisible and bound to nothing, so only image
 * cells show. Image cells come from a holder provider that pre-builds one screen of holders on the
 * UI data handler and hands them out one at a time. The first columns-times-six holders created
 * also have their view stub inflated at once. Each cell binds either the camera entry shortcut or
 * a media item with its type, favourite, sync and selection-star indicators.
 */
package com.miui.gallery.picker

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.adapter.ListMultiViewMediaAdapter
import com.miui.gallery.adapter.MultiViewMediaAdapter
import com.miui.gallery.adapter.SyncStateDisplay
import com.miui.gallery.adapter.itemmodel.MediaTimeProportionTagModel
import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.provider.cache.MediaGroup
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.ui.pictures.PictureViewMode
import com.miui.gallery.util.GalleryDateUtils
import com.miui.gallery.util.TalkBackUtil
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.specialtype.SpecialTypeHelper
import com.miui.gallery.widget.recyclerview.AbsSingleImageViewHolder
import com.miui.gallery.widget.recyclerview.BaseViewHolder
import com.miui.gallery.widget.recyclerview.ProportionTagModel
import miuix.animation.Folme
import miuix.animation.IHoverStyle
import java.util.LinkedList

class PickerHomePageAdapter2(context: Context, lifecycle: Lifecycle, type :SyncStateDisplay.DisplayScene)
    : ListMultiViewMediaAdapter<IMediaSnapshot>(context, type, lifecycle), CheckableAdapter {
    /**
     * Once this turns false, newly created holders no longer inflate their stub eagerly.
     */
    private var inflateNow = true
    /**
     * This is six rows of the portrait column count; with 4 columns, the first 24 holders created
     * are pre-inflated.
     */
    private val inflateNowMaxCount = Config.ThumbConfig.get().sMicroThumbColumnsPortrait * 6
    private var inflateCount = 0
    /**
     * Pre-creation starts as soon as the provider is built. Holders made there also go through
     * createSingleImageViewHolder and count toward inflateCount.
     */
    override fun initHolderProvider(): MultiViewMediaAdapter.BaseHolderProvider {
        return PickHomePageHolderProvider().apply {
            prepareViewHolder(TYPE_LIST)
        }
    }

    /**
     * Counts items per year in one pass over the flat item list and divides each count by
     * itemCount. With no items both loops are skipped and an empty list is returned.
     */
    fun calculateTagProportionListWithoutTimeLine(): List<ProportionTagModel<Int>> {
        val tagModelList: MutableList<ProportionTagModel<Int>> = ArrayList()
        val yearMap = SparseArray<Float>()
        var originTag = 0
        var count = 0.0f
        for (i in 0 until getItemCount()) {
            val item = getItem(i) as IMediaSnapshot
            val tag = GalleryDateUtils.getYear(item.sortTime)
            // Seeding originTag with the first item's year means that item takes the else branch,
            // so count goes from 0 to 1.
            if (i == 0) {
                originTag = tag
            }
            // For years 2023, 2023, 2022: at i=2 the year changes, so 2023→2 is stored and
            // counting restarts at 1 for 2022.
            if (tag != originTag) {
                yearMap.put(originTag, count)
                originTag = tag
                count = 1.0f
            } else {
                count++
            }
            // The last run is never closed by a year change, so it is stored here; in the example
            // this stores 2022→1.
            if (i == getItemCount() - 1) {
                yearMap.put(tag, count)
            }
        }
        for (i in 0 until yearMap.size()) {
            val tagModel: ProportionTagModel<Int> = MediaTimeProportionTagModel()
            tagModel.tag = yearMap.keyAt(i)
            tagModel.isAscOrder = false
            // Continuing the example with 3 items, the proportions are 2/3 for 2023 and 1/3 for
            // 2022.
            tagModel.proportion = yearMap.valueAt(i) / itemCount
            tagModelList.add(tagModel)
        }
        // The order comes from MediaTimeProportionTagModel's comparison, not from the SparseArray,
        // which keeps its keys in ascending order.
        tagModelList.sort()
        return tagModelList
    }

    /**
     * Every group header is an empty TextView set to GONE, and doBindGroupViewHolder does nothing,
     * so no header ever shows.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val textView = TextView(parent?.context)
        textView.visibility = View.GONE
        return BaseViewHolder(textView)
    }

    override fun createSingleImageViewHolder(view: View, lifecycle: Lifecycle): AbsSingleImageViewHolder {
        val holder = SingleImageViewHolder(view, lifecycle)
        if (inflateNow) {
            (holder.itemView as? MicroThumbGridItem)?.let {
                it.ensureStubInflate()
            }
            // The pre-increment means eager inflation stops right after the holder that reaches
            // inflateNowMaxCount.
            if (++inflateCount == inflateNowMaxCount) {
                inflateNow = false
            }
        }
        return holder
    }

    override fun getMediaItem(position: Int): IMediaSnapshot {
        return adapterDelegate.getItem(position) as IMediaSnapshot
    }

    override fun onCurrentListChanged(
        previousList: List<IRecord>,
        currentList: List<IRecord>,
    ) {
        // The cluster adapter gets the new list as is; the cast requires every record to be an
        // IMediaSnapshot.
        mClusterAdapter.swapData(currentList as List<IMediaSnapshot>)
    }

    companion object {
        const val TYPE_LIST = 1
    }

    /**
     * Both this method and getBackgroundMask require a MicroThumbGridItem; any other view, or
     * null, throws.
     */
    override fun getCheckableView(itemView: View?): View {
        return (itemView as MicroThumbGridItem).checkBox
    }

    override fun getBackgroundMask(itemView: View?): View {
        return (itemView as MicroThumbGridItem).backgroundMask
    }

    override fun getSpan(): Int = mSpanCount

    override fun doBindGroupViewHolder(holder: BaseViewHolder, groupPosition: Int, mode: PictureViewMode) {}

    private inner class SingleImageViewHolder(view: View?, lifecycle: Lifecycle) : AbsSingleImageViewHolder(view, lifecycle) {
        override fun bindData(groupPosition: Int, childPosition: Int, payloads: List<Any>) {
            val index = packDataPosition(groupPosition, childPosition)
            // mGridItem is set from mView only on the first bind and then kept.
            if (mGridItem == null) {
                mGridItem = mView
            }
            val item = getMediaItem(index)
            // The camera entry resets every indicator the media branch sets and then returns, so a
            // recycled media cell does not keep stale marks.
            if (item == GalleryContract.MediaBase.CAMERA_ENTRY) {
                mView.backgroundImageView.setImageResource(R.drawable.ic_camera_entry)
                //入口type传空
                mView.updateTypeIndicator(View.GONE, null, 0)
                mView.bindFavoriteIndicator(false)
                // Int.MAX_VALUE and SCENE_NONE are passed as the sync state and scene for this
                // entry.
                mView.bindSyncIndicator(item.id, Int.MAX_VALUE, SyncStateDisplay.DisplayScene.SCENE_NONE)
                mView.contentDescription = mContext.getString(R.string.home_page_camera)
                mView.setSimilarMarkEnable(false)
                Folme.useAt(mView).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(mView)
                return
            }
            val path = getBindImagePath(index)
            val previewUri = BaseMediaAdapter.getDownloadUri(item.syncState, item.id)
            val options = getRequestOptions(index)
            val previewOptions = getPreviewRequestOptions(index)
            mView.bindImage(path, previewUri, options, previewOptions)
            val mimeType = item.mimeType
            val duration = item.duration
            val typeFlags = SpecialTypeHelper.convertToTypeData(item.specialTypeFlags)
            // A cell counts as a burst only when it is a MediaGroup with a positive burst key and
            // more than one media; a single-member group binds like a normal item.
            val isBurstGroup = item is MediaGroup && item.burstGroupKey > 0 && item.medias.size > 1
            val isTimeBurst = isBurstGroup && (item as MediaGroup).isTimeBurst
            // Each burst cell adds exactly one extra type flag, picked by isTimeBurst, before the
            // indicators are bound.
            if (isBurstGroup) {
                if (isTimeBurst) {
                    typeFlags.add(1024)
                } else {
                    typeFlags.add(1007)
                }
            }
            mView.bindIndicator(mimeType, duration, typeFlags)
            val favorite = isFavorite(index)
            mView.bindFavoriteIndicator(favorite)
            val syncState = getSyncState(item)
            val id = item.id
            mView.bindSyncIndicator(id, syncState, mShowScene)
            mView.contentDescription = TalkBackUtil.getContentDescriptionForImage(item.sortTime, item.location, item.mimeType)
            // For burst cells the star decision also receives the burst member keys for this
            // index.
            if (isBurstGroup) {
                mView.setIsSimilarBestImage(MediaFeatureCacheManager.getInstance().shouldShowSelectionStar(id, false, false, getBurstItemKeys(index)))
            } else {
                mView.setIsSimilarBestImage(MediaFeatureCacheManager.getInstance().shouldShowSelectionStar(id, false, false))
            }
            // The hover effect is applied in both branches, because the camera branch returns
            // before reaching this line.
            Folme.useAt(mView).hover().setEffect(IHoverStyle.HoverEffect.NORMAL).handleHoverOf(mView)
        }
    }

    private inner class PickHomePageHolderProvider : MultiViewMediaAdapter.BaseHolderProvider{
        private val mHolderCacheMap = HashMap<Int, LinkedList<SingleImageViewHolder>>()
        override fun setParentViewGroup(viewGroup: ViewGroup?) {}

        // Pre-creates one screen of list holders on the UI data handler
        fun prepareViewHolder(holderType: Int) {
            // Holders are added only until the list reaches sPredictItemsOneScreen, so a repeated
            // call tops the cache up rather than doubling it.
            ThreadManager.getUIDataHandler().post {
                val holderList = mHolderCacheMap.computeIfAbsent(holderType) { LinkedList() }
                if (holderType == TYPE_LIST) {
                    while (holderList.size < Config.ThumbConfig.get().sPredictItemsOneScreen) {
                        val view = createSingleImageView(mContext)!!
                        val holder = createSingleImageViewHolder(view, mLifecycle) as SingleImageViewHolder
                        holderList.add(holder)
                    }
                }
            }
        }

        override fun getHolder(viewType: Int): BaseViewHolder? {
            // Each holder is handed out once and removed; an empty or missing list returns null.
            return mHolderCacheMap[viewType]?.poll()
        }

        override fun clean() {
            // Clearing drops every cached holder, and the map is not refilled unless
            // prepareViewHolder runs again.
            mHolderCacheMap.clear()
        }
    }
}
