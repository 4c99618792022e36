package com.miui.gallery.ui.featured.items.album

import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.gallery.R
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener

/**
 * An album card of the featured page's albums section (the phone and pad grids): its views, the album's type
 * indicator on the cover, the blur behind that indicator, its accessibility text and its clicks.
 */
abstract class BasePhotoAlbumChildGridItem : BaseChildItem() {
    var mRootView: View? = null
    var albumCoverContainer: ConstraintLayout? = null
    var albumTitleView: TextView? = null
    var albumSubtitleView: TextView? = null

    // -1 means the album has no type indicator
    private var indicateResource: Int = -1

    open fun getItemType(): MultiItemType {
        return MultiItemType.PHOTO_ALBUM
    }

    /**
     * The album's type indicator over its covers; with [showIndicator] false (the grid of the other albums)
     * none shows.
     */
    fun bindAlbumIndicator(data: BaseChildItemData, container: ConstraintLayout?, showIndicator: Boolean) {
        val cover = container ?: return
        var indicator = cover.findViewById<ImageView>(R.id.album_type_indicator)
        if (indicator == null) {
            LayoutInflater.from(cover.context).inflate(R.layout.album_common_other_view_grid, cover, true)
            indicator = cover.findViewById(R.id.album_type_indicator)
        }
        val album = (data as? AlbumChildItemData)?.source
        indicateResource = if (showIndicator && album != null) {
            PinnedGetIndicateResourceUtils.getAlbumIndicateResource(AlbumMaskMenuHelper.getPinType(album), null)
        } else {
            -1
        }
        if (indicateResource != -1) {
            indicator?.setImageResource(indicateResource)
            indicator?.visibility = View.VISIBLE
        } else {
            indicator?.visibility = View.GONE
        }
    }

    /**
     * Only WHRatioRoundedBlurMaskImageView takes a blur helper; it is cleared when no indicator shows, so a
     * reused view does not keep the previous album's blur.
     */
    fun configIndicatorBgBlurIfNeeded(view: AppCompatImageView, needBlur: Boolean) {
        if (view !is WHRatioRoundedBlurMaskImageView) {
            return
        }
        if (needBlur && indicateResource != -1) {
            view.setBlurMaskHelper(getPinnedBlurMaskHelper(view.context))
        } else {
            view.clearHelper()
        }
    }

    /**
     * The card reads as one button: its title and subtitle.
     */
    fun setAccessibilityDelegate(view: View?) {
        view ?: return
        view.contentDescription = listOfNotNull(albumTitleView?.text, albumSubtitleView?.text?.takeIf {
            albumSubtitleView?.visibility == View.VISIBLE
        }).joinToString(" ")
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }
    }

    /**
     * A tap opens the album through the page's listener, a long press its menu.
     */
    fun setClickListener(
        listener: RecyclerViewClickListener?,
        recyclerViewPosition: Int,
        position: Int,
        data: BaseChildItemData,
        view: View?
    ) {
        view?.setOnClickListener {
            listener?.onSubItemClick(getItemType(), recyclerViewPosition, position, data, it)
        }
        view?.setOnLongClickListener {
            listener?.onSubItemLongClick(getItemType(), recyclerViewPosition, position, data, it)
            true
        }
    }
}
