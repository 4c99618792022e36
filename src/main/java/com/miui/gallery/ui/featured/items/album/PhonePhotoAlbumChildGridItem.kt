/*
 * Binds one album card in the phone featured list and reports when it becomes visible. createView
 * inflates a single layout. bindView caches the views, sets the title and subtitle, and then picks
 * one of two cover arrangements. Every album except the one with id "2147483641" shows a single
 * cover. That album switches to a four-tile grid once it has three or more images. Each tile
 * prefers the matching coverUri entry and falls back to the image alone. onVisible adds exposure
 * tracking after the base behaviour.
 */
package com.miui.gallery.ui.featured.items.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.widget.RoundedConstraintLayout

class PhonePhotoAlbumChildGridItem : BasePhotoAlbumChildGridItem() {
    var albumCover: WHRatioRoundedBlurMaskImageView? = null
    var otherAlbumCovers: RoundedConstraintLayout? = null

    var first: AppCompatImageView? = null
    var second: AppCompatImageView? = null
    var third: AppCompatImageView? = null
    /**
     * The fourth tile shows images[3] when there are more than three images, and the empty-cover
     * placeholder otherwise.
     */
    var four: AppCompatImageView? = null

    override fun bindView(itemData: BaseChildItemData?, position: Int, itemView: View, rowIndex: Int, isFullScreen: Boolean, shouldForceOneColumn: Boolean, listener: RecyclerViewClickListener?, recyclerViewPosition: Int) {
        if (itemData == null) {
            return
        }
        mItemData = itemData
        listener?.onTouchItemView(itemView)
        mRootView = itemView.findViewById<View>(R.id.album_common_main)
        albumCoverContainer = itemView.findViewById<ConstraintLayout>(R.id.layout)
        albumCover = albumCoverContainer?.findViewById<WHRatioRoundedBlurMaskImageView>(R.id.album_common_cover)
        albumTitleView = itemView.findViewById<TextView>(R.id.album_common_title)
        albumSubtitleView = itemView.findViewById<TextView>(R.id.album_common_sub_title)
        otherAlbumCovers = albumCoverContainer?.findViewById<RoundedConstraintLayout>(R.id.other_photo_album_covers)
        first = otherAlbumCovers?.findViewById<AppCompatImageView>(R.id.first)
        second = otherAlbumCovers?.findViewById<AppCompatImageView>(R.id.second)
        third = otherAlbumCovers?.findViewById<AppCompatImageView>(R.id.third)
        four = otherAlbumCovers?.findViewById<AppCompatImageView>(R.id.four)

        albumTitleView?.text = itemData.title
        // For id "2147483641" the subtitle is GONE, so it gives up its layout space.
        if (itemData.albumId != "2147483641") {
            albumSubtitleView?.text = itemData.subTitle
            albumSubtitleView?.visibility = View.VISIBLE
        } else {
            albumSubtitleView?.visibility = View.GONE
        }
        setAccessibilityDelegate(mRootView)
        val images = mItemData!!.images
        val coverUris = mItemData?.coverUri

        // Albums other than the special id always use the single cover and hide the grid, whatever
        // the image count.
        if (itemData.albumId != "2147483641") {
            otherAlbumCovers?.visibility = View.GONE
            albumCover?.visibility = View.VISIBLE
            // An empty or invalid image list shows the empty-cover drawable instead of a photo.
            if (!BaseMiscUtil.isValid(images)) {
                albumCover?.apply {
                    setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                }
            } else if (coverUris.isNullOrEmpty()) {
                bindItemImageV2(mItemData!!.albumCoverId, images[0], albumCover)
            } else {
                bindItemImage(images[0], coverUris[0], albumCover)
            }
            albumCover?.let {
                FeaturedUiUtils.setCardLicenseCover(it, mItemData?.albumId?.toLongOrNull())
            }
        } else {
            // For the special id: an invalid list shows the placeholder, one or two images use the
            // single cover, and three or more fill the grid.
            if (!BaseMiscUtil.isValid(images)) {
                otherAlbumCovers?.visibility = View.GONE
                albumCover?.visibility = View.VISIBLE
                albumCover?.apply {
                    setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                }
            } else if (images.size < 3) {
                otherAlbumCovers?.visibility = View.GONE
                albumCover?.visibility = View.VISIBLE
                if (coverUris.isNullOrEmpty()) {
                    bindItemImageV2(mItemData!!.albumCoverId, images[0], albumCover)
                } else {
                    bindItemImage(images[0], coverUris[0], albumCover)
                }
            } else {
                albumCover?.visibility = View.GONE
                otherAlbumCovers?.visibility = View.VISIBLE
                first?.apply {
                    if (coverUris.isNullOrEmpty()) {
                        bindItemImageV2(itemData.albumCoverId, images[0], this)
                    } else {
                        bindItemImage(images[0], coverUris[0], this)
                    }
                }
                second?.apply {
                    // With two cover uris, the second tile uses coverUris[1], while the third
                    // falls back to the plain images[2].
                    if (coverUris.isNullOrEmpty() || coverUris.size <= 1) {
                        bindItemImage(images[1], this)
                    } else {
                        bindItemImage(images[1], coverUris[1], this)
                    }
                }
                third?.apply {
                    if (coverUris.isNullOrEmpty() || coverUris.size <= 2) {
                        bindItemImage(images[2], this)
                    } else {
                        bindItemImage(images[2], coverUris[2], this)
                    }
                }
                four?.apply {
                    // With three images the fourth tile shows the placeholder. With five images
                    // and two uris it shows the plain images[3]. With four images and four uris it
                    // shows coverUris[3].
                    if (coverUris.isNullOrEmpty() || coverUris.size <= 3 || images.size <= 3) {
                        if (images.size > 3) {
                            bindItemImage(images[3], this)
                        } else {
                            setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                        }

                    } else {
                        bindItemImage(images[3], coverUris[3], this)
                    }
                }

            }

        }
        // The flag is false only for the special id. The same flag drives the blur call on the
        // next line, which targets albumCover even when the grid is the visible arrangement.
        bindAlbumIndicator(itemData, albumCoverContainer, itemData.albumId != "2147483641")
        configIndicatorBgBlurIfNeeded(albumCover as AppCompatImageView, itemData.albumId != "2147483641")
        setClickListener(listener, recyclerViewPosition, position, itemData, mRootView)
    }

    /**
     * Reports PHOTO_ALBUM for this card.
     */
    override fun getItemType(): MultiItemType {
        return MultiItemType.PHOTO_ALBUM
    }


    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
    }

    /**
     * The base behaviour runs first, and then the exposure event is sent with the adapter
     * position, the bound item, the index and the view position.
     */
    override fun onVisible(position: Int, index: Int, viewPosition: Int) {
        super.onVisible(position, index, viewPosition)
        FeaturedTrackUtils.trackAlbumExpose(position,mItemData,index,viewPosition)
    }

    override fun getRootView(): View? {
        return mRootView
    }

    override fun playImage() {

    }

    override fun pauseImage() {

    }

    /**
     * There is one layout regardless of the full-screen flag, inflated without attaching it to
     * parent.
     */
    override fun createView(parent: ViewGroup, isFullScreen: Boolean): View {
        val rootView = LayoutInflater.from(parent.context).inflate(
            R.layout.featured_photo_album_child_phone_item,
            parent,
            false
        )
        return rootView
    }

}
