/*
 * Feeds a RecyclerView grid of media records for one day, binding each to a thumbnail, a favorite
 * icon and a video duration label. Records arrive through submitList, which hands them to a lazily
 * built ListAdapterDelegate. Item count, items and stable ids are all read back from that
 * delegate. Each bind resolves an image path through getBindImagePath and loads it with the shared
 * Glide options. Clicks go to the listener set by setItemClickListener and are also reported for
 * tracking.
 */
package com.miui.gallery.ui.thatyear.adapter

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.miui.gallery.Config
import com.miui.gallery.R
import com.miui.gallery.adapter.BaseGalleryAdapter
import com.miui.gallery.adapter.IListAdapter
import com.miui.gallery.adapter.ListAdapterDelegate
import com.miui.gallery.biz.story.StoryAlbumAdapter
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.load.resource.bitmap.GalleryDownsampleStrategy
import com.miui.gallery.provider.cache.IMedia
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.thatyear.callback.OnThatTodayYearChildItemClickListener
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.FormatUtil
import com.miui.gallery.util.IncompatibleMediaType
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.TrackReportUtil
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.specialtype.SpecialTypeHelper
import com.miui.gallery.util.specialtype.SpecialTypeMediaUtils
import com.miui.gallery.widget.recyclerview.AsyncListDiffer
import com.miui.gallery.widget.recyclerview.BaseViewHolder

import miuix.animation.Folme

class ThatTodayYearChildAdapter(context: Context) :
    BaseGalleryAdapter<IMedia, BaseViewHolder>(context),
    AsyncListDiffer.ListListener<IRecord>,
    IListAdapter<IRecord> {
    /**
     * Holds per-view state that outlives recycling: the last image key and the last video
     * indicator, used to skip repeated work, and a token that cancels stale posted favorite
     * updates.
     */
    inner class ChildViewHolder(view: View) : BaseViewHolder(view) {
        var mLastKey: String = ""
        private var mLastIndicatorResId = 0
        private var mFavoriteToken = 0
        fun bind(position: Int) {
            val microThumb = itemView.findViewById<ImageView>(R.id.micro_thumb)!!
            val ivFavoriteTop = itemView.findViewById<ImageView>(R.id.iv_favorite_top)!!
            val ivFavoriteBottom = itemView.findViewById<ImageView>(R.id.iv_favorite_bottom)!!
            val tvVideo = itemView.findViewById<TextView>(R.id.tv_video)!!
            itemView.setTag(R.id.tag_item_unique_id, getItemId(position))
            // Posted so the thumbnail's measured width and height are known. The key joins
            // position, item id and size, for example "3_42_240_360", and an equal key skips rebinding the
            // same image at the same size.
            microThumb.post(Runnable {
                val key = position.toString() + "_" + getItemId(position) + "_" + microThumb.width + "_" + microThumb.height
                if (TextUtils.equals(mLastKey, key)) {
                    return@Runnable
                }
                BindImageHelper.bindImage(
                    getBindImagePath(position), getDownloadUri(position),
                    DownloadType.THUMBNAIL, microThumb, mRequestOptions, false, true
                )
                mLastKey = key
            })
            // Touch animation is attached only when there is more than one item; with a single
            // item any earlier touch handling on this view is cleared.
            if (getItemCount() > 1) {
                Folme.useAt(itemView).touch().handleTouchOf(microThumb)
            } else {
                Folme.useAt(itemView).touch().clean()
            }
            // Reads getBindingAdapterPosition at click time instead of the bound position, so a
            // holder moved since binding reports where it is now. The tracked index is one-based,
            // e.g. the third item reports 3 of getItemCount().
            microThumb.setOnClickListener {
                if (mItemClickListener != null) {
                    mItemClickListener!!.onItemClick(getBindingAdapterPosition())
                }
                TrackReportUtil.trackThatYearDayDetailClick(
                    getBindingAdapterPosition() + 1,
                    getItemCount(),
                    if (BaseFileMimeUtil.isVideoFromMimeType(getMimeType(getBindingAdapterPosition()))) "video" else "photo"
                )
            }
            // Each bind bumps the token, and a posted favorite update that finds a newer token
            // returns at once, so a recycled holder never shows icons left over from an earlier
            // item. Non-favorites hide both icons immediately.
            val favoriteToken = ++mFavoriteToken
            if (getItem(position).isFavorite) {
                itemView.post(Runnable {
                    if (favoriteToken != mFavoriteToken) {
                        return@Runnable
                    }
                    // Runs after layout, so getTop is known. The first item, or any item at the
                    // top of its parent, shows the bottom icon; e.g. position 2 with top 300 shows
                    // the top icon.
                    if (position == 0 || itemView.getTop() == 0) {
                        ivFavoriteTop.setVisibility(View.GONE)
                        ivFavoriteBottom.setVisibility(View.VISIBLE)
                    } else {
                        ivFavoriteTop.setVisibility(View.VISIBLE)
                        ivFavoriteBottom.setVisibility(View.GONE)
                    }
                })
            } else {
                ivFavoriteTop.setVisibility(View.GONE)
                ivFavoriteBottom.setVisibility(View.GONE)
            }
            if (BaseFileMimeUtil.isVideoFromMimeType(getMimeType(position))) {
                val typeSet: MutableSet<Int> =
                    SpecialTypeHelper.convertToTypeData(getSpecialTypeFlags(position))
                val duration =
                    FormatUtil.formatVideoDuration(getItem(position).duration)
                // A high-frame-rate indicator is preferred; zero means none matched, so the plain
                // video indicator is used.
                var drawableResId =
                    SpecialTypeMediaUtils.tryGetHFRIndicatorResId(typeSet)
                if (drawableResId == 0) {
                    // support "play" indicator
                    drawableResId = R.drawable.type_indicator_video
                }
                // An empty formatted duration leaves the label's text as it was.
                if (!TextUtils.isEmpty(duration)) {
                    tvVideo.setText(duration)
                }
                // The drawable is set only when none is present or the resource differs from the
                // last one set on this holder, which avoids reloading it on every rebind.
                if (tvVideo.getCompoundDrawablesRelative()[0] == null || mLastIndicatorResId != drawableResId) {
                    tvVideo.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
                    mLastIndicatorResId = drawableResId
                }
                tvVideo.setVisibility(View.VISIBLE)
                val marginLayoutParams = tvVideo.getLayoutParams()
                if (marginLayoutParams is FrameLayout.LayoutParams) {
                    val p = marginLayoutParams
                    // The first item uses head margins and every other item uses grid margins.
                    // Margins change only when the label's layout params are FrameLayout params.
                    if (position == 0) {
                        p.setMarginStart(ResourceUtils.getDimentionPixelsSize(R.dimen.today_of_year_child_item_head_video_margin_start))
                        p.bottomMargin =
                            ResourceUtils.getDimentionPixelsSize(R.dimen.today_of_year_child_item_head_video_margin_bottom)
                    } else {
                        p.setMarginStart(ResourceUtils.getDimentionPixelsSize(R.dimen.today_of_year_child_item_grid_video_margin_start))
                        p.bottomMargin =
                            ResourceUtils.getDimentionPixelsSize(R.dimen.today_of_year_child_item_grid_video_margin_bottom)
                    }
                }
            } else {
                tvVideo.setVisibility(View.GONE)
            }
        }
    }

    private var mItemClickListener: OnThatTodayYearChildItemClickListener? = null
    fun setItemClickListener(listener: OnThatTodayYearChildItemClickListener) {
        mItemClickListener = listener
    }

    init {
        // Stable ids come from the delegate through getItemId, which also goes into the image key
        // built in bind.
        setHasStableIds(true)
    }

    /**
     * Built on first use with no thread synchronization, so the first access must come from a
     * single thread. Creating it registers this adapter with the delegate's differ through
     * addListListener.
     */
    val mAdapterDelegate: ListAdapterDelegate by lazy(LazyThreadSafetyMode.NONE) {
        ListAdapterDelegate(this).also {
            it.differ.addListListener(this)
        }
    }

    /**
     * Passes the records, sync flag and commit callback unchanged to the delegate.
     */
    override suspend fun submitList(
        list: List<IRecord?>,
        sync: Boolean,
        commitCallback: Runnable?
    ) {
        mAdapterDelegate.submitList(list, sync, commitCallback)
    }

    override fun onCurrentListChanged(
        previousList: List<IRecord>,
        currentList: List<IRecord>
    ) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view =
            BaseViewHolder.getInflater(parent.context)
                .inflate(R.layout.layout_that_year_today_child_item, parent, false)
        return ChildViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mAdapterDelegate.getItemCount()
    }

    override fun getItem(position: Int): IMedia {
        // Records are cast to IMedia, so a record of another type throws ClassCastException here
        // and in every getter built on getItem.
        return mAdapterDelegate.getItem(position) as IMedia
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ChildViewHolder) {
            holder.bind(position)
        }
    }

    /**
     * Shared by all holders. It downsamples to fit centre, uses PREFER_RGB_565 when the micro
     * thumbnail config is RGB_565 and PREFER_ARGB_8888 otherwise, and shows the default cover as
     * placeholder. autoClone makes later changes act on a copy.
     */
    private val mRequestOptions: RequestOptions = GlideOptions
        .downsampleOf(GalleryDownsampleStrategy.FIT_CENTER)
        .format(if (Config.ThumbConfig.getMicroThumbConfig() == Bitmap.Config.RGB_565) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888)
        .placeholder(R.drawable.image_default_cover)
        .autoClone()

    /**
     * Like the other string getters below, a null field becomes an empty string.
     */
    fun getMimeType(position: Int): String {
        return getItem(position).mimeType ?: ""
    }

    override fun getFileLength(position: Int): Long {
        return getItem(position).size
    }

    fun getCreateTime(position: Int): Long {
        return getItem(position).createTime
    }

    fun getLocation(position: Int): String {
        return getItem(position).location ?: ""
    }

    fun getImageWidth(position: Int): Int {
        return getItem(position).width
    }

    fun getImageHeight(position: Int): Int {
        return getItem(position).height
    }

    fun getIsFavorite(position: Int): Boolean {
        return getItem(position).isFavorite
    }

    /**
     * An unsupported MIME type that also has a download URI uses the micro thumbnail path. Every
     * other case tries the thumbnail, original and micro thumbnail paths in turn.
     */
    fun getBindImagePath(position: Int): String? {
        return if (IncompatibleMediaType.isUnsupportedMediaType(getMimeType(position)) && getDownloadUri(
                position
            ) != null
        ) {
            getMicroThumbFilePath(position)
        } else {
            getOptimalThumbFilePath(position)
        }
    }

    override fun getOriginFilePath(position: Int): String {
        return getItem(position).filePath ?: ""
    }

    override fun getThumbFilePath(position: Int): String {
        return getItem(position).thumbnail ?: ""
    }

    override fun getMicroThumbFilePath(position: Int): String? {
        return super.getMicroThumbFilePath(position)
    }

    override fun getDownloadUri(position: Int): Uri? {
        // The URI is derived from the item's sync state and id through StoryAlbumAdapter.
        return StoryAlbumAdapter.getDownloadUri(getItem(position).syncState, getItem(position).id)
    }

    override fun getItemId(position: Int): Long {
        return mAdapterDelegate.getItemId(position)
    }

    /**
     * Returns the first non-empty path among thumbnail, original file and micro thumbnail. For
     * example, an empty thumbnail with original "/sdcard/a.jpg" returns "/sdcard/a.jpg". The
     * result is still empty or null if all three are.
     */
    fun getOptimalThumbFilePath(position: Int): String? {
        var filePath: String? = getThumbFilePath(position)
        if (TextUtils.isEmpty(filePath)) {
            filePath = getOriginFilePath(position)
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = getMicroThumbFilePath(position)
        }
        return filePath
    }

    fun getSpecialTypeFlags(position: Int): String {
        // Only IMediaSnapshot items carry special type flags; any other item gives an empty
        // string.
        return (getItem(position) as? IMediaSnapshot)?.specialTypeFlags ?: ""
    }

    companion object {
    }
}
