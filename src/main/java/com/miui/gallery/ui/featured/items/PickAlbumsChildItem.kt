/*
 * Binds one card in a featured "pick" row. bindView finds the card's views in an already inflated
 * layout, picks a cover image according to the runtime class of the item data, and sets the title,
 * a pin-type indicator and accessibility text. It also sends card clicks to the listener with this
 * item's type and positions. bindView stores the view fields and mItemData first, and setCover,
 * bindAlbumIndicator and setPeopleContentDescription read them afterwards, so those helpers rely
 * on bindView having run. The carousel hooks are empty.
 */
package com.miui.gallery.ui.featured.items

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.glide.GlideOptions
import com.miui.gallery.people.PeopleDisplayHelper
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.data.PeopleAndPetsItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.anim.FolmeUtil
import com.miui.gallery.util.logger.DefaultLogger
import miuix.cardview.HyperCardView

/**
 * type is fixed at construction and is the value passed to click callbacks and written into the
 * empty-cover warning.
 */
class PickAlbumsChildItem(val type: MultiItemType) : BaseChildItem() {
    var mRootView: ConstraintLayout? = null
    var imageView: AppCompatImageView? = null
    var albumTitle: TextView? = null
    var cardView: HyperCardView? = null
    var indicate: AppCompatImageView? = null

    val tag: String
        get() = PickAlbumsChildItem::class.java.simpleName

    fun getItemType(): MultiItemType {
        return type
    }

    /**
     * A null itemData binds nothing, so the views keep whatever they showed before.
     * resultImagePath, hasFaceRecommendFunction and isPicked are not read here.
     */
    override fun bindView(itemData: BaseChildItemData?, headerPosition: Int, rootView: View, resultImagePath: Int, hasFaceRecommendFunction: Boolean, isPicked: Boolean, recyclerViewClickListener: RecyclerViewClickListener?, childItemPosition: Int) {
        if (itemData != null) {
            mItemData = itemData
            mRootView = rootView.findViewById(R.id.album_common_main)
            cardView = rootView.findViewById(R.id.cover_layout)
            imageView = rootView.findViewById(R.id.album_common_cover)
            indicate = rootView.findViewById(R.id.album_type_indicator)
            FolmeUtil.setDefaultTouchAnim(cardView, null, true)
            albumTitle = rootView.findViewById(R.id.album_common_title)
            // setCover reads index 0 of the image list, so it runs only when BaseMiscUtil.isValid
            // accepts the list; otherwise the default empty-cover drawable is shown.
            if (BaseMiscUtil.isValid(itemData.getImages())) {
                setCover()
            } else {
                DefaultLogger.w(tag, "pick: " + getItemType().title + " cover is empty")
                imageView?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
            }
            albumTitle?.text = itemData.getTitle()
            bindAlbumIndicator(rootView.context, itemData)
            cardView?.let {
                // The lambda captures this call's itemData and positions, so each rebind replaces
                // the previous listener with fresh values.
                it.setOnClickListener {
                    recyclerViewClickListener?.onSubItemClick(getItemType(), childItemPosition, headerPosition,
                            itemData, it)
                }
                it.contentDescription = itemData.title
            }
            // This must run after the title-based description so that an untitled
            // PeopleAndPetsItemData gets a placeholder name instead of an empty one.
            setPeopleContentDescription(cardView)
        }
    }

    override fun createView(parent: ViewGroup, groupPosition: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.featured_pick_child_item, parent, false)
    }

    fun setPeopleContentDescription(cardView: HyperCardView?) {
        if (mItemData is PeopleAndPetsItemData) {
            val data = mItemData as PeopleAndPetsItemData
            // Only an empty title is replaced. A group is checked before the pet flag, so a group
            // item with isPet true still gets no_group_name.
            if (TextUtils.isEmpty(data.title)) {
                if (data.isAlbumGroups) {
                    cardView?.contentDescription = ResourceUtils.getString(R.string.no_group_name)
                } else if (data.isPet) {
                    cardView?.contentDescription = ResourceUtils.getString(R.string.no_pet_name)
                } else {
                    cardView?.contentDescription = ResourceUtils.getString(R.string.no_people_name)
                }
            }
        }
    }

    /**
     * This returns null even though mRootView is found in bindView.
     */
    override fun getRootView(): View? = null

    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {
        // carousel do not use in this scene
    }

    private fun setCover() {
        if (mItemData is PeopleAndPetsItemData) {
            // bindView has already checked that the image list is valid, so element 0 is the local
            // path of the cover.
            val localPath = if (mItemData?.getImages() != null) mItemData?.getImages()?.get(0) else null
            if (imageView != null) {
                val data = mItemData as PeopleAndPetsItemData?
                if (!data!!.isAlbumGroups && isValidFaceRegion(data.faceRegionRectF)) {
                    PeopleDisplayHelper.bindImage(imageView, localPath, null, GlideOptions.peopleFaceOf(data.faceRegionRectF), DownloadType.THUMBNAIL)
                } else {
                    bindItemImageV2(data.albumCoverId, localPath, imageView)
                }
            }
        } else if (mItemData is AlbumChildItemData) {
            mItemData?.let {
                val localPath = it.images?.get(0)
                val coverId = it.coverUri?.get(0)
                bindItemImage(localPath, coverId, imageView!!)
                // albumId is parsed with toLongOrNull, so a non-numeric id passes null to
                // setCardLicenseCover instead of throwing.
                FeaturedUiUtils.setCardLicenseCover(imageView!!, it.albumId.toLongOrNull())
            }
        } else {
            // Any other item data type binds its album cover id and first image path.
            mItemData?.let {
                bindItemImageV2(it.albumCoverId, it.images?.get(0), imageView!!)
            }
        }
    }

    override fun pauseImage() {
        // carousel do not use in this scene
    }

    override fun playImage() {
        // carousel do not use in this scene
    }

    /**
     * Only AlbumChildItemData changes the indicator; for other data it keeps its previous image
     * and visibility.
     */
    fun bindAlbumIndicator(context: Context?, data: BaseChildItemData) {
        if (data is AlbumChildItemData) {
            AlbumMaskMenuHelper.getPinType(data.source).also {
                // A resource id of -1 is treated as "no indicator" and takes the branch after the
                // elvis.
                PinnedGetIndicateResourceUtils.getAlbumIndicateResource(it, null).takeIf { resId ->
                    resId != -1
                }?.let {
                    indicate?.setImageResource(it)
                    // The blur mask is set only when the cover view is the pinned blur-mask view
                    // and a context is available.
                    if (imageView is WHRatioRoundedBlurMaskImageView && context != null) {
                        (imageView as? WHRatioRoundedBlurMaskImageView)?.setBlurMaskHelper(getPinnedBlurMaskHelper(context))
                    }
                    indicate?.visibility = View.VISIBLE
                } ?: (imageView as? WHRatioRoundedBlurMaskImageView)?.clearHelper().also {
                    indicate?.visibility = View.GONE
                }
            }
        }
    }
}
