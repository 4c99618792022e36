/*
 * Fills in a sticky album card on the featured page. It loads the cover, shows an indicator icon
 * with an optional blur mask, reports an exposure event when the card becomes visible, and sets
 * accessibility text for unnamed albums. setCover tries the local cover file first, then the first
 * cover URI, then a default empty cover, and in every case ends by applying the license cover for
 * mItemData's album id. setIndicateType may query the album on a background thread and post the
 * result to the main thread, where indicateRequestId lets only the newest request apply. onVisible
 * runs tracking on a pool thread because trackStickyExpose can query the album database.
 */
package com.miui.gallery.ui.featured.items.album

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.cloud.pinned.PinnedUtils
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.dto.Album
import com.miui.gallery.model.dto.utils.AlbumDataHelper
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper
import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.pinned.PinnedAlbumItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedTrackUtils
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.FileUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.glide.BindImageHelper
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.widget.WHRatioRoundedImageView

/**
 * Subclasses supply TAG for every log line here, and the tracking and license code read mItemData
 * from BaseChildItem.
 */
abstract class BaseStickyAlbumChildItem : BaseChildItem() {
    abstract val TAG: String

    /**
     * This counter goes up on each setIndicateType call. A posted result compares its captured id
     * against it, so a recycled card keeps no stale indicator. Example: call 1 captures 1, call 2
     * captures 2, and when call 1's result arrives 1 != 2, so it is dropped.
     */
    private var indicateRequestId = 0

    fun setCover(
        itemData: BaseChildItemData,
        imageView: WHRatioRoundedImageView?,
        curPos: Int
    ) {
        // Only the first image is used as the cover. Example: images = ["/a.jpg"] with the file
        // missing and an empty coverUri leads to the default empty cover.
        if (BaseMiscUtil.isValid(itemData.images)) {
            itemData.images[0]?.takeIf { it.isNotEmpty() }?.let { coverPath ->
                if (FileUtil.fileExist(coverPath)) {
                    DefaultLogger.e(TAG, "type = ${(itemData as? PinnedAlbumItemData)?.mType ?: -1} coverPath =$coverPath file exist bind ")
                    // The file exists locally, so it is bound straight from the path through the
                    // inherited bindItemImage.
                    bindItemImage(coverPath, imageView!!)
                } else {
                    DefaultLogger.e(TAG, "type = ${(itemData as? PinnedAlbumItemData)?.mType ?: -1} coverPath =$coverPath file not exist")
                    // The path is still passed with the first URI, so BindImageHelper has both
                    // sources to load the thumbnail from.
                    itemData.coverUri?.takeIf { it.isNotEmpty() }?.let { coverUri ->
                        bindImage(coverPath, coverUri[0], imageView)
                    } ?: run {
                        imageView?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
                        DefaultLogger.d(TAG, "coverPath =$coverPath  coverUri = null")
                    }
                }
            } ?: run {
                // This runs when the first image is null or an empty string.
                DefaultLogger.d(
                    TAG,
                    "type = ${(itemData as? PinnedAlbumItemData)?.mType ?: -1} curPos = $curPos itemData.images is Empty"
                )
                imageView?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
            }
        } else {
            // This runs when BaseMiscUtil.isValid rejects the images list itself.
            DefaultLogger.d(
                TAG,
                "coverId = ${(itemData as? PinnedAlbumItemData)?.mCoverId}" +
                        " type = ${(itemData as? PinnedAlbumItemData)?.mType ?: -1}" +
                        " curPos = $curPos itemData.images is Empty"
            )
            imageView?.setImageResource(R.drawable.pinned_gallery_default_empty_cover)
        }
        imageView?.let {
            // This runs after every branch above. A non-numeric albumId gives null from
            // toLongOrNull rather than throwing.
            FeaturedUiUtils.setCardLicenseCover(it, mItemData!!.albumId.toLongOrNull())
        }
    }

    /**
     * Subclasses may override this. The base class reports every card as STICKY.
     */
    open fun getItemType(): MultiItemType {
        return MultiItemType.STICKY
    }

    fun setIndicateType(
        context: Context?,
        itemData: BaseChildItemData,
        foregroundImageView: ImageView?,
        imageView: WHRatioRoundedImageView,
        needMask: Boolean = false
    ) {
        // The id is captured before any async work, so the posted callback can tell whether a
        // newer call has superseded it.
        val requestId = ++indicateRequestId
        if (itemData is PinnedAlbumItemData) {
            val data = itemData as PinnedAlbumItemData
            // Recently deleted album gets its own default cover
            if (data.mType == 6) {
                context?.let {
                    Glide.with(it).load(R.drawable.pinned_gallery_recent_delete_default_cover)
                        .error(R.drawable.pinned_gallery_default_empty_cover).into(imageView)
                }
            }
            // For these types the indicator depends on the stored album, so the album is looked up
            // off the main thread. Other types map straight from mType.
            if (PinnedCollectionsDbUtils.photoNormalAlbumTypeList.contains(data.mType)) {
                ThreadManager.execute(47) {
                    val localAlbumId =
                        data.localCollectionId
                    // With an empty localCollectionId nothing is posted, and the indicator view
                    // keeps whatever state it had.
                    if (!StringUtils.isEmpty(localAlbumId)) {
                        val album =
                            AlbumDataHelper.queryAlbumForPinned(
                                context,
                                localAlbumId
                            )
                        // Fall back to pin type 4 when the album can't be found
                        val indicateType = if (album != null) {
                            AlbumMaskMenuHelper.getPinType(album)
                        } else {
                            4
                        }
                        // View changes have to happen on the main thread, so the resolved resource
                        // is posted there.
                        com.miui.gallery.util.concurrent.ThreadManager.getMainHandler().post {
                            // This call was superseded by a later setIndicateType on this item, so
                            // its result is discarded.
                            if (requestId != indicateRequestId) return@post
                            updateMaskAndIndicateView(
                                PinnedGetIndicateResourceUtils.getIndicateResource(
                                    indicateType,
                                    data.mName,
                                    needMask
                                ), context, foregroundImageView, imageView, needMask
                            )
                        }
                    }
                }
            } else {
                // No query is needed here, so the indicator is resolved and applied on the calling
                // thread.
                updateMaskAndIndicateView(
                    PinnedGetIndicateResourceUtils.getIndicateResource(
                        data.mType,
                        data.mName,
                        needMask
                    ), context, foregroundImageView, imageView, needMask
                )
            }
        }
    }

    fun updateMaskAndIndicateView(
        indicateResource: Int,
        context: Context?,
        foregroundImageView: ImageView?,
        imageView: WHRatioRoundedImageView?,
        needMask: Boolean
    ) {
        // A resource of -1 means no indicator. In that case any blur helper is cleared and the
        // foreground icon is hidden.
        if (indicateResource != -1) {
            foregroundImageView?.setImageResource(indicateResource)
            // The blur mask is set only when the view is the blur-capable subclass, a context
            // exists and the caller asked for a mask.
            if (imageView is WHRatioRoundedBlurMaskImageView && context != null && needMask) {
                (imageView as? WHRatioRoundedBlurMaskImageView)?.setBlurMaskHelper(
                    getPinnedBlurMaskHelper(
                        context
                    ))
            }
            foregroundImageView?.visibility = View.VISIBLE
            return
        }
        (imageView as? WHRatioRoundedBlurMaskImageView)?.clearHelper()
        foregroundImageView?.visibility = View.GONE
    }

    /**
     * This builds one exposure event from mItemData plus the card's module position, module size
     * and index. It can block on a database query, so it runs off the main thread.
     */
    fun trackStickyExpose(
        moduleLocation: Int,
        moduleCount: Int,
        itemIndex: Int
    ) {
        // Without bound data nothing is reported.
        if (mItemData == null) return
        val itemType = mItemData!!.getItemType()
        val map = HashMap<String, Any>(4, 1.0f)
        map["tip"] = FeaturedTrackUtils.getCardTip(itemType)
        map["module"] = "\u5e38\u7528"
        map["album_name"] =
            if (!mItemData!!.albumName.isNullOrEmpty()) {
                mItemData!!.albumName
            } else {
                "\u672a\u77e5"
            }
        val albumId: String? = mItemData!!.albumId
        if (mItemData is PinnedAlbumItemData) {
            when ((mItemData as PinnedAlbumItemData).mType) {
                // For these pinned types the album is queried to fill album_type. An empty albumId
                // drops the whole event, and a missing album only leaves album_type out. Other
                // pinned types get a fixed album_type, and non-pinned items get none.
                1, 2, 3, 4, 5, 8, 16, 17 -> {
                    if (StringUtils.isEmpty(albumId)) return
                    val album: Album? =
                        AlbumDataHelper.queryAlbumForPinned(
                            GalleryApp.sGetAndroidContext(), albumId
                        )
                    if (album != null) {
                        map["album_type"] =
                            FeaturedTrackUtils.getAlbumType(album)
                    }
                }
                else -> map["album_type"] =
                    "\u865a\u62df\u76f8\u518c"
            }
        }
        var isSystemAlbum = false
        try {
            // A null or non-numeric albumId throws here. The exception is swallowed, so
            // isSystemAlbum stays false and sub_module takes the second value.
            isSystemAlbum = PinnedUtils.isSystemAlbum(albumId!!.toLong())
        } catch (ignore: Exception) {
        }
        map["sub_module"] =
            if (isSystemAlbum) "\u7cfb\u7edf" else "\u7f6e\u9876"
        map["module_location"] = moduleLocation
        map["album_location"] = itemIndex
        map["album_num"] = moduleCount
        FeaturedTrackUtils.trackExpose(map)
    }

    override fun onVisible(moduleLocation: Int, moduleCount: Int, itemIndex: Int) {
        super.onVisible(moduleLocation, moduleCount, itemIndex)
        // The parent's visibility handling runs first on the caller's thread, and then tracking is
        // handed to the thread pool.
        ThreadManager.execute(47) {
            trackStickyExpose(moduleLocation, moduleCount, itemIndex)
        }
    }

    fun bindImage(
        coverPath: String?,
        coverUri: Uri?,
        imageView: WHRatioRoundedImageView?
    ) {
        // This requests the THUMBNAIL download type with the base class's mRequestOptions. The
        // listener only logs success or failure, and the view's state is left to BindImageHelper.
        BindImageHelper.bindImage(
            coverPath, coverUri,
            DownloadType.THUMBNAIL,
            imageView,
            mRequestOptions,
            object : BindImageHelper.OnImageLoadingCompleteListener {
                override fun onLoadingBitmapComplete(path: String?, bitmap: Bitmap?) {
                    DefaultLogger.e(
                        TAG,
                        "coverUri = " + coverUri + " coverPath= " + coverPath + "  onLoadingBitmapComplete "
                    )
                }

                override fun onLoadingFailed() {
                    super.onLoadingFailed()
                    DefaultLogger.e(
                        TAG,
                        "coverUri = " + coverUri + " coverPath= " + coverPath + "  onLoadingFailed "
                    )
                }
            })
    }

    /**
     * Sticky cards have no animated or carousel content, so these overrides do nothing.
     */
    override fun pauseImage() {}
    override fun playImage() {}
    override fun updateCarouselData(resultImagePath: List<ImagePreferInfo>) {}


    fun setUnnamedAlbumDescription(
        itemData: PinnedAlbumItemData,
        imageView: View?
    ) {
        // Pinned album types 12, 13 and 14 each get their own unnamed label for screen readers,
        // and any other type falls back to the generic people_page_unname string.
        when (itemData.getPinnedAlbumType()) {
            12 -> {
                imageView?.contentDescription = ResourceUtils.getString(R.string.no_people_name)
            }
            13 -> {
                imageView?.contentDescription = ResourceUtils.getString(R.string.no_group_name)
            }
            14 -> {
                imageView?.contentDescription = ResourceUtils.getString(R.string.no_pet_name)
            }
            else -> {
                imageView?.contentDescription =
                    ResourceUtils.getString(R.string.people_page_unname)
            }
        }
    }
}
