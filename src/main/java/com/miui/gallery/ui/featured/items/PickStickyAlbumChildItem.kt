/*
 * Inflates the picker's pinned item layout and binds a pinned collection onto it: title, cover,
 * type indicator and an accessibility description. Views are looked up again on every bind and
 * kept in fields, so they always belong to the item bound last. The card only reports taps to the
 * listener; no long-press handler is set.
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
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.widget.WHRatioRoundedImageView

/**
 * A pinned collection in the picker's featured page: the cover, the type indicator and the name; a
 * tap picks the collection. No long-press menu and no carousel while picking.
 */
class PickStickyAlbumChildItem : BaseStickyAlbumChildItem() {
    override val TAG: String = "PickStickyAlbumChildItem"

    private var cover: WHRatioRoundedImageView? = null
    private var indicator: ImageView? = null
    private var title: TextView? = null
    private var card: View? = null

    override fun createView(parent: ViewGroup, isNCMode: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.featured_pick_child_item, parent, false)
    }

    /**
     * Returns null instead of the bound view; the tappable view is kept in card.
     */
    override fun getRootView(): View? = null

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
        // A null item leaves the view as it was bound before, listeners included.
        if (itemData == null) {
            return
        }
        mItemData = itemData
        // Falls back to the whole item view when the layout has no cover_layout, so the touch
        // animation, the description and the click always have a target.
        card = view.findViewById(R.id.cover_layout) ?: view
        cover = view.findViewById(R.id.album_common_cover)
        indicator = view.findViewById(R.id.album_type_indicator)
        title = view.findViewById(R.id.album_common_title)
        FolmeUtil.setDefaultTouchAnim(card, null, true)
        title?.text = itemData.title
        setCover(itemData, cover, position)
        // The indicator is set only when the layout has a cover view.
        cover?.let { setIndicateType(view.context, itemData, indicator, it) }
        // An unnamed pinned album would otherwise get an empty description, so
        // setUnnamedAlbumDescription describes it. Any other item reads as its title.
        if (itemData is PinnedAlbumItemData && itemData.title.isNullOrEmpty()) {
            setUnnamedAlbumDescription(itemData, card)
        } else {
            card?.contentDescription = itemData.title
        }
        card?.setOnClickListener {
            listener?.onSubItemClick(getItemType(), stickyPosition, position, itemData, it)
        }
    }
}
