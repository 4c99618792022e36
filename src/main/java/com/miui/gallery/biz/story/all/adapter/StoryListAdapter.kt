/*
 * Feeds a RecyclerView of story cards from a list held by an AsyncListDiffer. update() hands new
 * lists to the differ, and its results reach the adapter through AdapterListUpdateCallback. Each
 * bind first applies the adapter-wide cover ratio, then loads the cover, which in turn drives the
 * blended title and the optional segment overlay. Click listeners are read when view holders are
 * created, so they must be set before the list is shown. updateRatio() changes the shared ratio
 * and can rebind everything.
 */
package com.miui.gallery.biz.story.all.adapter

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DecodeFormat
import com.miui.gallery.BaseConfig.ScreenConfig
import com.miui.gallery.R
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.throttleClick
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.widget.BlendTextLayout
import com.miui.gallery.widget.editwrapper.EditableListViewItemAnimHelper
import com.miui.gallery.widget.recyclerview.AdapterListUpdateCallback
import com.miui.gallery.widget.recyclerview.AsyncDifferConfig
import com.miui.gallery.widget.recyclerview.AsyncListDiffer
import com.miui.gallery.widget.recyclerview.DiffUtil
import kotlin.math.min

class StoryListAdapter(
    isWidthLarger: Boolean
) : RecyclerView.Adapter<StoryListAdapter.StoryCardViewHolder>() {

    companion object {
        private const val TAG = "StoryListAdapter"
    }

    /**
     * Square side equal to the shorter screen edge; for example 1080x2400 gives 1080x1080. It must
     * stay above the Glide option fields because property initializers run in declaration order.
     * It is computed once, so a later rotation does not change it.
     */
    private val DESIGN_SIZE = getOverrideSize()

    var onItemClickListener: OnItemClickListener? = null

    var onItemLongClickListener: OnItemLongClickListener? = null

    private val differ: AsyncListDiffer<StoryItem> =
        AsyncListDiffer(AdapterListUpdateCallback(this), AsyncDifferConfig.Builder(CardDiffItemCallback()).build())

    /**
     * Shared by every holder's cover load; autoClone makes any later chained change produce a copy
     * instead of altering this shared instance.
     */
    val glideOptions = GlideOptions.microThumbOf().override(DESIGN_SIZE.width, DESIGN_SIZE.height).autoClone().centerCrop()
    val segmentGlideOptions = GlideOptions.microThumbOf().format(DecodeFormat.PREFER_RGB_565)
        .override(DESIGN_SIZE.width, DESIGN_SIZE.height).autoClone().centerCrop()

    //是否是宽屏
    var ratio = if (isWidthLarger) "W,3:4" else "H,3:4"

    private val mItemAnimHelper by lazy {
        EditableListViewItemAnimHelper.Builder()
            .withDownEnlargeAnim()
            .withUpNarrowAnim()
            .build()
    }

    var useBlendTextEffect = true

    inner class StoryCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage = itemView.findViewById<ImageView>(R.id.story_list_item_cover)!!
        val titleLayout = itemView.findViewById<BlendTextLayout>(R.id.story_list_item_title)!!

        private val segmentImage = itemView.findViewById<ImageView>(R.id.story_list_item_segment)
        /**
         * Per-holder copy of the last applied ratio; setRatio compares against it and
         * isWidthLarger reads it.
         */
        private var ratio = "H,3:4"

        init {
            mItemAnimHelper.setTouchListenerForExceedsTwoThirdsItemView(itemView)
        }

        fun isWidthLarger(): Boolean {
            return ratio == "W,3:4"
        }

        /**
         * Returns early when the ratio is unchanged, so a plain rebind does not reassign
         * layoutParams and request a new layout pass.
         */
        fun setRatio(r: String) {
            if (ratio == r) {
                return
            }
            ratio = r
            val lp = coverImage.layoutParams as ConstraintLayout.LayoutParams
            lp.dimensionRatio = ratio
            coverImage.layoutParams = lp
        }

        fun bindData(item: StoryItem) {
            titleLayout.setBlendData(item, 333, 16, 60, 20)
            displayCover(item)
            itemView.contentDescription = "${item.title},${item.subTitle}"
        }

        fun displayCover(item : StoryItem)
        {
            // Prefers the card's IAA cover when that file exists on disk, else coverPath; the
            // chosen path also goes to displaySegment.
            val bindPath =  if(FileUtil.fileExist(item.card?.imageIaaCover?.filePath)) {
                item.card.imageIaaCover.filePath
            } else {
                item.coverPath
            }
            BindImageHelper.bindImage(bindPath,
                item.getCoverDownloadUri(),
                DownloadType.THUMBNAIL,
                coverImage,
                this@StoryListAdapter.glideOptions,
                false, true) { filePath, bitmap ->
                titleLayout.update(bitmap, isWidthLarger(), this@StoryListAdapter.useBlendTextEffect)
            }
            displaySegment(item, bindPath)
        }

        fun displaySegment(item : StoryItem, sourcePath: String?) {
            // `sourcePath?.isEmpty() != false` is true both for null (null != false) and for an
            // empty string, so either hides the overlay.
            if (!item.showSegment() || sourcePath?.isEmpty() != false) {
                hideSegment()
                return
            }
            val path = item.segmentPath
            DefaultLogger.d(TAG, "displaySegment -- card[${item.card.rowId}], sourcePath[$sourcePath], segmentPath[$path]")
            if (path == null || path.isEmpty()) {
                // 没有抠图文件，同时需要隐藏界面
                DefaultLogger.d(TAG, "no segment for pic $sourcePath, hide segment")
                hideSegment()
                return
            }
            // segmentImage is looked up without `!!`, so layouts lacking it skip the overlay
            // silently.
            segmentImage?.let {
                BindImageHelper.bindImage(path, null, DownloadType.THUMBNAIL, it, segmentGlideOptions)
                it.visibility = View.VISIBLE
            }
        }

        fun hideSegment() {
            segmentImage?.let {
                // Clears the bitmap so a recycled holder does not keep showing the previous card's
                // cutout.
                it.setImageBitmap(null)
                it.visibility = View.GONE
            }
        }

    }

    fun interface OnItemClickListener {
        fun onClick(itemView: View, coverImageView: View, titleLayout: View, data: StoryItem, position: Int)
    }

    fun interface OnItemLongClickListener {
        fun onLongClick(itemView: View, data: StoryItem, position: Int): Boolean
    }

    class CardDiffItemCallback : DiffUtil.ItemCallback<StoryItem>() {
        /**
         * Identity is the card rowId; a changed StoryItem with the same rowId is treated as a
         * content update, not a move.
         */
        override fun areItemsTheSame(oldItem: StoryItem, newItem: StoryItem): Boolean {
            return oldItem.card.rowId == newItem.card.rowId
        }

        override fun areContentsTheSame(oldItem: StoryItem, newItem: StoryItem): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_story_list_item, parent, false
        )
        // The item is not attached yet, so it is given the parent's view-tree lifecycle owner
        // explicitly.
        view.setViewTreeLifecycleOwner(parent.findViewTreeLifecycleOwner())
        val holder = StoryCardViewHolder(view)

        // Listener references are captured at creation time; replacing onItemClickListener later
        // affects only holders created afterwards.
        val itemClickListener = onItemClickListener
        if (itemClickListener != null) {
            holder.itemView.throttleClick { v ->
                val position = holder.bindingAdapterPosition
                // -1 is RecyclerView.NO_POSITION, which occurs while the holder is being removed
                // or the adapter data is pending, so the click is dropped.
                if (position == -1) {
                    return@throttleClick
                }
                itemClickListener.onClick(
                    v, holder.coverImage, holder.titleLayout, getItem(position), position
                )
            }
        }

        val itemLongClickListener = onItemLongClickListener
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener { view ->
                val position = holder.bindingAdapterPosition
                if (position == -1) {
                    // Returns false so an unpositioned long press is not consumed.
                    return@setOnLongClickListener false
                }
                itemLongClickListener.onLongClick(view, getItem(position), position)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: StoryCardViewHolder, position: Int) {
        // The ratio is set before bindData so isWidthLarger() in the cover callback sees this
        // bind's ratio.
        holder.setRatio(ratio)
        holder.bindData(getItem(position))
    }

    suspend fun update(list: List<StoryItem>) {
        DefaultLogger.d(TAG, "update size[${list.size}]")
        differ.submitList(list)
    }

    fun getItem(position: Int): StoryItem {
        return differ.currentList[position]
    }

    /**
     * With notify false, existing holders keep their old ratio until they are rebound for another
     * reason.
     */
    fun updateRatio(isWidthLarger: Boolean, notify: Boolean = true) {
        DefaultLogger.w(TAG, "isWidthLarger[$isWidthLarger], notify[$notify]")
        ratio = if (isWidthLarger) {
            "W,3:4"
        } else {
            "H,3:4"
        }
        if (notify) {
            notifyDataSetChanged()
        }
    }

    /**
     * Uses the same shorter edge for both width and height, giving a square decode target.
     */
    fun getOverrideSize(): Size {
        return Size(
            min(ScreenConfig.getScreenWidth().toDouble(), ScreenConfig.getScreenHeight().toDouble()).toInt(),
            min(ScreenConfig.getScreenWidth().toDouble(), ScreenConfig.getScreenHeight().toDouble()).toInt()
        )
    }
}
