/*
 * Binds one album card in the featured list: it inflates the card, looks up its views on each
 * bind, and fills in the title, subtitle, one cover image and two album indicators. It also sizes
 * the card for pad or phone and passes clicks and long clicks to the listener. bindView calls
 * bindAlbumIndicator before setCover because the cover's blur setup reads indicateResource, which
 * bindAlbumTypeIndicator writes. Exposure tracking runs from onVisible, using the item data stored
 * by the last bind.
 */
package com.miui.gallery.ui.featured.items

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.cloud.account.AccountCache
import com.miui.gallery.model.dto.Album
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.featured.view.RecyclerViewClickListener
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils

import miuix.cardview.HyperCardView

class PhotoAlbumChildItem: BaseChildItem() {

    /**
     * Carousel updates are ignored, since this card shows a single static cover.
     */
    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {}

    fun getItemType(): MultiItemType {
        return MultiItemType.PHOTO_ALBUM
    }

    /**
     * All view fields below are reassigned from the bound view on every bindView, so they point at
     * the most recently bound view.
     */
    private var mRootView: HyperCardView? = null
    var albumCover: ConstraintLayout? = null
        private set
    private var leftCover: AppCompatImageView? = null
    private var name: TextView? = null
    private var num: TextView? = null

    // -1 means the album has no type indicator
    private var indicateResource: Int = -1

    /**
     * viewType is not used; attachToRoot is false so the caller adds the inflated view to the
     * parent.
     */
    override fun createView(parent: ViewGroup, viewType: Boolean): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.featured_photo_album_child_new_item, parent, false)
    }
    /**
     * Returns null until the first bindView with non-null data.
     */
    override fun getRootView(): View? {return mRootView}

    override fun bindView(
        data: BaseChildItemData?,
        position: Int,
        view: View,
        itemGroupType: Int,
        isSubEnterEditMode: Boolean,
        pad: Boolean,
        listener: RecyclerViewClickListener?,
        spanCount: Int
    ) {
        // Null data returns before any lookup, so the fields and click listeners keep the previous
        // binding's values.
        if (data == null) {
            return
        }
        mItemData = data
        listener?.onTouchItemView(view)
        mRootView = view.findViewById(R.id.album_common_main)
        albumCover = view.findViewById(R.id.album_cover)
        leftCover = view.findViewById(R.id.album_cover_first)
        name = view.findViewById(R.id.album_common_title)
        num = view.findViewById(R.id.album_common_sub_title)

        name?.text = data.title
        // With a big font the title is limited to one line, otherwise to two.
        name?.maxLines = if(isBigFontSize()) 1 else 2

        num?.text = data.subTitle

        // Must run before setCover, because configIndicatorBgBlurIfNeeded decides on blur from the
        // indicateResource set here.
        bindAlbumIndicator(data)

        setCover(data.coverUri, data.images, pad)

        // On pad only the height comes from a resource and width is passed as 0; on phone both
        // come from resources. Resource values are in dp and converted to pixels.
        if (pad) {
            var imageHeight : Int = ResourceUtils.getInt(R.integer.featured_album_item_pad_height)
            setItemWidthAndHeight(0, FeaturedUiUtils.dp2px(imageHeight))
        } else {
            var imageWidth = ResourceUtils.getInt(R.integer.featured_album_item_phone_width)
            var imageHeight = ResourceUtils.getInt(R.integer.featured_album_item_phone_height)
            setItemWidthAndHeight(FeaturedUiUtils.dp2px(imageWidth), FeaturedUiUtils.dp2px(imageHeight))
        }

        mRootView?.setOnClickListener {
            listener?.onSubItemClick(getItemType(),spanCount,position,data,it)
        }
        mRootView?.setOnLongClickListener {
            // The position is passed for both index arguments; returning true consumes the long
            // press so no click follows it.
            listener?.onSubItemLongClick(getItemType(), position, position, data, it)
            return@setOnLongClickListener true
        }
    }

    fun bindAlbumIndicator(data: BaseChildItemData) {
        albumCover?.let {
            // With attachToRoot true, inflate returns albumCover itself, so the indicator lookups
            // below search the whole cover. The layout is appended to a given cover only once.
            if (it.getTag(R.layout.album_common_other_view_grid) == null) {
                LayoutInflater.from(it.context).inflate(R.layout.album_common_other_view_grid, albumCover, true)
                it.setTag(R.layout.album_common_other_view_grid, true)
            }
            val view: View = it
            // For data that is not AlbumChildItemData, or has a null source, neither indicator is
            // updated and indicateResource keeps its previous value.
            when (data) {
                is AlbumChildItemData -> {
                    data.source?.let {album->
                        bindAlbumCloudStatusIndicator(view, album)
                        bindAlbumTypeIndicator(view, album)
                    }
                }
            }
        }
    }
    fun bindAlbumCloudStatusIndicator(view: View, album: Album) {
        // With no signed-in account the cloud status indicator is left unchanged.
        if (AccountCache.getAccount() != null) {
            val isAutoUploadedAlbum = album.isAutoUploadedAlbum
            val typeIndicator = view.findViewById<ImageView>(R.id.album_cloud_status) ?: return
            // Albums that are not auto-uploaded show the no-cloud-backup drawable; auto-uploaded
            // ones hide the indicator.
            if (!isAutoUploadedAlbum) {
                typeIndicator.setImageResource(R.drawable.type_indicator_no_open_cloud_backup_album)
                typeIndicator.setVisibility(View.VISIBLE)
            } else {
                typeIndicator.setVisibility(View.GONE)
            }
        }
    }

    fun bindAlbumTypeIndicator(view: View, album: Album) {
        val typeIndicator = view.findViewById<ImageView>(R.id.album_type_indicator) ?: return
        // The album's pin type is mapped to a drawable; the result is stored so needShowIndicator
        // can check it later.
        indicateResource = PinnedGetIndicateResourceUtils.getAlbumIndicateResource(
            AlbumMaskMenuHelper.getPinType(album),
            null
        )
        if (indicateResource != -1) {
            typeIndicator.visibility = View.VISIBLE
            typeIndicator.setImageResource(indicateResource)
        } else {
            typeIndicator.visibility = View.GONE
        }
    }

    /**
     * Only WHRatioRoundedBlurMaskImageView covers get or lose the blur helper; other image views
     * are left unchanged.
     */
    fun configIndicatorBgBlurIfNeeded(view: AppCompatImageView) {
        if (needShowIndicator()) {
            if (view is WHRatioRoundedBlurMaskImageView) {
                view.setBlurMaskHelper(getPinnedBlurMaskHelper(view.context))
            }
        } else {
            if (view is WHRatioRoundedBlurMaskImageView) {
                view.clearHelper()
            }
        }
    }

    fun needShowIndicator(): Boolean {
        return indicateResource != -1
    }

    fun setCover(
        uris: List<Uri>,
        images: List<String>,
        pad: Boolean
    ) {
        // An invalid images list returns early and leaves the left cover as it was. Otherwise uris
        // must hold at least one entry, because uris[0] is read.
        if(!BaseMiscUtil.isValid(images)) return
        val coverLeft: AppCompatImageView? = leftCover
        coverLeft?.apply {
            visibility = View.VISIBLE
            // Only the first image and URI are shown.
            bindItemImage(images[0], uris[0], this)
            configIndicatorBgBlurIfNeeded(this)
        }
    }

    fun trackExpose(position: Int) {
        if (mItemData == null) return
        val type = (mItemData as BaseChildItemData).itemType
        // With capacity 8 and load factor 1.0, the map holds its at most five entries without
        // resizing.
        val map: MutableMap<String?, Any?> = HashMap(8, 1.0f)
        map["tip"] = FeaturedTrackUtils.getCardTip(type)
        map["module"] = type.title
        map["module_location"] = position
        map["album_name"] = FeaturedTrackUtils.getTitle((mItemData as BaseChildItemData).title)

        // album_type is added only for album data. For other data the event carries four keys.
        if (mItemData is AlbumChildItemData) {
            val albumChildItemData = (mItemData as AlbumChildItemData)
            val album = albumChildItemData.source
            map["album_type"] = FeaturedTrackUtils.getAlbumType(album)
        }
        // The cast only changes the declared key and value types; the map itself is passed as
        // built.
        FeaturedTrackUtils.trackExpose(map as Map<String, Any>)
    }
    override fun onVisible(firstVisible: Int, lastVisible: Int, total: Int) {
        super.onVisible(firstVisible, lastVisible, total)
        // The first visible index is reported as module_location.
        trackExpose(firstVisible)
    }

    /**
     * Both are no-ops because the cover does not animate.
     */
    override fun pauseImage() {}
    override fun playImage() {}

}
