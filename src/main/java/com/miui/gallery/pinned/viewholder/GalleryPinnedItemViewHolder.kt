package com.miui.gallery.pinned.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.miui.gallery.R
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.widget.recyclerview.BaseViewHolder

/**
 * One pinned collection of the pinned page's grid: its cover (the default empty cover without one), its type
 * indicator, its name and its number of photos. A tap goes to the item click listener, except while the grid is
 * being rearranged.
 */
class GalleryPinnedItemViewHolder(private val context: Context, itemView: View) : BaseViewHolder(itemView) {
    val view: View = itemView
    private val cover: ImageView? = itemView.findViewById<ImageView>(R.id.pinned_cover) ?: itemView.findViewById<ImageView>(R.id.album_common_cover)
    private val indicator: ImageView? = itemView.findViewById<ImageView>(R.id.album_type_indicator)
    private val title: TextView? = itemView.findViewById<TextView>(R.id.album_common_title)
    private val subTitle: TextView? = itemView.findViewById<TextView>(R.id.album_common_sub_title)
    private var onItemClick: ((PinnedCollections?) -> Boolean?)? = null
    private var collection: PinnedCollections? = null
    private var isMoved = false

    init {
        itemView.setOnClickListener {
            if (!isMoved) {
                onItemClick?.invoke(collection)
            }
        }
    }

    fun setOnItemClick(click: (PinnedCollections?) -> Boolean?) {
        onItemClick = click
    }

    fun bind(item: PinnedCollections?, isMoved: Boolean) {
        collection = item
        this.isMoved = isMoved
        if (item == null) {
            return
        }
        val name = item.getDisplayName()
        title?.text = name
        itemView.contentDescription = name
        // as For you's pinned row: only albums, the trash and the media types get a count (fetchPinnedDataItemCount);
        // a story or a journey keeps 0
        subTitle?.text = if (item.getPhotoCount() > 0) item.getPhotoCount().toString() else ""
        cover?.let {
            val path = item.getCoverPath()
            if (path.isNullOrEmpty()) {
                it.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
            } else {
                Glide.with(context).load(path).error(R.drawable.pinned_gallery_default_empty_cover).into(it)
            }
        }
        indicator?.let {
            val res = PinnedGetIndicateResourceUtils.getIndicateResource(item.getType(), name, false)
            if (res == -1) {
                it.visibility = View.GONE
            } else {
                it.setImageResource(res)
                it.visibility = View.VISIBLE
            }
        }
    }
}
