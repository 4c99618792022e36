/*
 * Binds one album card in the tablet-style featured grid. createView inflates one of two layouts,
 * chosen by the full-screen flag. bindView then looks up the card's views, caches them in fields,
 * fills in the title and subtitle, draws the covers through setCover and sizes the cell. Because
 * setCover reads the cover fields, bindView must fill those fields before it calls setCover. A
 * cover slot uses the matching coverUri entry when one exists and otherwise falls back to the bare
 * image. Carousel and playback hooks do nothing here.
 */
package com.miui.gallery.ui.featured.items.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.ui.featured.FeaturedFragment
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.ScreenUtils

import miuix.mgl.frame.common.CommonUtils

class PadPhotoAlbumChildGridItem : BasePhotoAlbumChildGridItem() {
    /**
     * Shown only when setCover uses the three-image arrangement; setCover sets it to GONE at the
     * start of every call.
     */
    var rightCoverLayout: LinearLayout? = null
    var defaultIcon: AppCompatImageView? = null

    var leftCover: AppCompatImageView? = null
    var right1: AppCompatImageView? = null
    var right2: AppCompatImageView? = null

    var layout: LinearLayout? = null

    /**
     * Views are looked up again from itemView on every call, so the fields always point at the
     * view being bound. A null itemData returns before any state changes.
     */
    override fun bindView(itemData: BaseChildItemData?, position: Int, itemView: View, rowIndex: Int, isFullScreen: Boolean, shouldForceOneColumn: Boolean, listener: RecyclerViewClickListener?, recyclerViewPosition: Int) {
        if (itemData == null) {
            return
        }
        mItemData = itemData
        listener?.onTouchItemView(itemView)
        mRootView = itemView.findViewById<View>(R.id.album_common_main)
        albumCoverContainer = itemView.findViewById<ConstraintLayout>(R.id.album_covers)
        albumCoverContainer?.apply {
            rightCoverLayout = findViewById(R.id.cover_linear)
            defaultIcon = findViewById(R.id.default_icon)
            leftCover = findViewById(R.id.album_cover_first)
            right1 = findViewById(R.id.album_cover_second)
            right2 = findViewById(R.id.album_cover_third)
        }
        albumTitleView = itemView.findViewById<TextView>(R.id.album_common_title)
        albumSubtitleView = itemView.findViewById<TextView>(R.id.album_common_sub_title)
        albumTitleView?.apply {
            text = itemData.title
        }
        albumSubtitleView?.apply {
            // The subtitle gets one line when the big font size is on, and two lines otherwise.
            maxLines = if (isBigFontSize()) {
                1
            } else {
                2
            }
        }
        layout = itemView.findViewById<LinearLayout>(R.id.album_layout)
        setAccessibilityDelegate(layout)
        // The album with id "2147483641" keeps its subtitle INVISIBLE, so it still takes space.
        // Its indicator and blur calls receive false, while every other album gets true.
        if (itemData.albumId != "2147483641") {
            albumSubtitleView?.text = itemData.subTitle
            albumSubtitleView?.visibility = View.VISIBLE
        } else {
            albumSubtitleView?.visibility = View.INVISIBLE
        }
        bindAlbumIndicator(itemData, albumCoverContainer, itemData.albumId != "2147483641")
        setCover(itemData, shouldForceOneColumn)
        // In forced one-column mode the width passed is 0, and the height comes from an integer
        // resource converted from dp to px.
        if (shouldForceOneColumn) {
            val forcedGridWidth = ResourceUtils.getInt(R.integer.featured_common_item_pad_height)
            setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(forcedGridWidth))
        } else {
            // With a 1600 px screen, 24 px column spacing and 80 px of total extra padding: (1600
            // - 24 - 80 + 0.5) / 2 = 748.25, which truncates to a 748 px square cell.
            val totalExtraPx = CommonUtils.dp2px(FeaturedFragment.policy.extraPaddingDp * 2f)
            val itemGridWidth = ((ScreenUtils.getScreenHorizontal(itemView.context) -
                    ResourceUtils.getDimentionPixelsSize(R.dimen.featured_child_column_spacing) - totalExtraPx + 0.5) / 2).toInt()
            setItemWidthAndHeight(itemGridWidth, itemGridWidth)
        }
        setClickListener(listener, recyclerViewPosition, position, itemData, mRootView)
    }

    fun setCover(itemData: BaseChildItemData, shouldForceOneColumn: Boolean) {
        val albumId = itemData.albumCoverId
        val images = itemData.images
        rightCoverLayout?.visibility = View.GONE
        // With three or more images, the left cover shows images[0] and the right pair shows
        // images[1] and images[2]. With two images or fewer, only defaultIcon shows, using
        // images[0] or the empty-cover drawable.
        if (BaseMiscUtil.isValid(images) && images.size > 2) {
            defaultIcon?.apply {
                visibility = View.GONE
            }
            val customCoverUris = mItemData?.coverUri
            leftCover?.apply {
                visibility = View.VISIBLE
                // Without custom cover uris, the left image is bound through bindItemImageV2 with
                // albumCoverId. Otherwise the first custom uri is used.
                if (customCoverUris.isNullOrEmpty()) {
                    bindItemImageV2(albumId, images[0], this)
                } else {
                    bindItemImage(images[0], customCoverUris[0], this)
                }
                // The blur goes on the left cover in the normal grid and on right1 in one-column
                // mode, so only one cover is configured per bind.
                if (!shouldForceOneColumn) {
                    configIndicatorBgBlurIfNeeded(this, itemData.albumId != "2147483641")
                }
            }
            rightCoverLayout?.apply {
                visibility = View.VISIBLE
            }
            right1?.apply {
                // right1 uses coverUri[1] only when the list has at least two entries. A one-entry
                // list falls back to the plain images[1].
                if (mItemData!!.coverUri == null || mItemData!!.coverUri!!.size <= 1) {
                    bindItemImage(images[1], this)
                } else {
                    bindItemImage(images[1], mItemData!!.coverUri!![1], this)
                }
                if (shouldForceOneColumn) {
                    configIndicatorBgBlurIfNeeded(this, itemData.albumId != "2147483641")
                }
            }
            right2?.apply {
                if (mItemData!!.coverUri == null || mItemData!!.coverUri!!.size <= 2) {
                    bindItemImage(images[2], this)
                } else {
                    bindItemImage(images[2], mItemData!!.coverUri!![2], this)
                }
            }
        } else {
            leftCover?.apply {
                visibility = View.GONE
            }
            // An empty, non-null image list shows the empty-cover placeholder.
            if (images!!.isEmpty()) {
                defaultIcon?.apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                }
            } else {
                defaultIcon?.apply {
                    visibility = View.VISIBLE
                    if (mItemData!!.coverUri.isNullOrEmpty()) {
                        bindItemImageV2(albumId, images[0], this)
                    } else {
                        bindItemImage(images[0], mItemData!!.coverUri!![0], this)
                    }
                }
            }
            // The license cover receives null when albumId is not numeric.
            defaultIcon?.let {
                configIndicatorBgBlurIfNeeded(it, itemData.albumId != "2147483641")
                FeaturedUiUtils.setCardLicenseCover(it, mItemData?.albumId?.toLongOrNull())
            }
        }
    }

    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
    }

    override fun getRootView(): View? {
        return mRootView
    }

    override fun playImage() {

    }

    override fun pauseImage() {

    }

    /**
     * The layout is inflated without attaching it to parent, so the caller decides where it is
     * added.
     */
    override fun createView(parent: ViewGroup, isFullScreen: Boolean): View {
        val rootView = LayoutInflater.from(parent.context).inflate(
            if (isFullScreen) R.layout.featured_photo_album_child_pad_item else
                R.layout.featured_photo_album_child_pad_in_multi_window, parent, false
        )
        return rootView
    }

}
