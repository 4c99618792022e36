/*
 * Inflates the featured page's pinned item layout and binds a pinned collection onto it. Binding
 * sets the title, cover, type indicator, accessibility description and a fixed width, plus tap and
 * long-press handlers that report to the page's listener. Views are looked up on every bind, so
 * the fields, including the root view that getRootView returns, always belong to the item bound
 * last.
 */
package com.miui.gallery.ui.featured.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.miui.gallery.R
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.items.album.BaseStickyAlbumChildItem
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.widget.WHRatioRoundedImageView

/**
 * A pinned ("sticky") collection of the featured page: its cover, its type indicator and its name.
 * A tap opens the collection, a long press shows its menu.
 */
class StickyAlbumsChildItem : BaseStickyAlbumChildItem() {
    override val TAG: String = "StickyAlbumsChildItem"

    private var mRootView: View? = null
    private var cover: WHRatioRoundedImageView? = null
    private var indicator: ImageView? = null
    private var title: TextView? = null

    override fun createView(parent: ViewGroup, isNCMode: Boolean): View {
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.featured_photo_album_child_new_item, parent, false)
    }

    /**
     * Null until the first bind with non-null data; after that, the root view of the last bind.
     */
    override fun getRootView(): View? = mRootView

    override fun bindView(
        itemData: BaseChildItemData?,
        position: Int,
        view: View,
        total: Int,
        verticalPort: Boolean,
        isNCMode: Boolean,
        listener: RecyclerViewClickListener?,
        stickyPosition: Int
    ) {
        if (itemData == null) {
            return
        }
        mItemData = itemData
        // The listener gets the whole item view before anything is bound.
        listener?.onTouchItemView(view)
        // Falls back to the item view when the layout has no album_common_main, so the description
        // and both listeners always have a target.
        mRootView = view.findViewById(R.id.album_common_main) ?: view
        cover = view.findViewById(R.id.album_common_cover)
        indicator = view.findViewById(R.id.album_type_indicator)
        title = view.findViewById(R.id.album_common_title)
        title?.text = itemData.title
        // When isBigFontSize is true the title keeps to one line; otherwise it may take up to two.
        title?.maxLines = if (isBigFontSize()) 1 else 2
        setCover(itemData, cover, position)
        cover?.let { setIndicateType(view.context, itemData, indicator, it, true) }
        if (itemData is PinnedAlbumItemData && itemData.title.isNullOrEmpty()) {
            setUnnamedAlbumDescription(itemData, mRootView)
        } else {
            mRootView?.contentDescription = itemData.title
        }
        // The width comes from an integer resource in dp and is converted to pixels by dp2px, so
        // every item gets the same width whatever its title.
        val width = ResourceUtils.getInt(R.integer.feature_sticky_child_item_width)
        setItemWidthAndHeight(FeaturedUiUtils.dp2px(width), -1)
        mRootView?.setOnClickListener {
            listener?.onSubItemClick(getItemType(), stickyPosition, position, itemData, it)
        }
        // Returning true consumes the long press, so no tap is reported after the menu is asked
        // for.
        mRootView?.setOnLongClickListener {
            listener?.onSubItemLongClick(getItemType(), stickyPosition, position, itemData, it)
            true
        }
    }
}
