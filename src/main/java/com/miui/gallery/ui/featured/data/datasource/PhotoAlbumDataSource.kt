/*
 * Builds the album strip for the featured photo page. fetchData queries the normal albums and the
 * "other albums" set, and folds the first album of the second set into one virtual album. It
 * passes the combined list through the split-group helper and keeps albums in group order up to a
 * cap. convertData turns each kept album into an AlbumChildItemData with a title, a photo count
 * and parallel cover path and uri lists. Both query-flag builders branch on whether a
 * PickViewModel is present and on its fields. Every query and cover lookup uses blockingFirst, so
 * these calls block the calling thread until the first result arrives.
 */
package com.miui.gallery.ui.featured.data.datasource

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.model.datalayer.config.ModelConfig
import com.miui.gallery.model.datalayer.config.ModelManager
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam
import com.miui.gallery.model.dto.Album
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryDBHelper
import com.miui.gallery.provider.album.config.QueryFlagsBuilder
import com.miui.gallery.provider.cache.AlbumCoversManager
import com.miui.gallery.ui.album.common.AlbumConstants.QueryScene
import com.miui.gallery.ui.album.main.usecase.QueryOtherAlbumCovers
import com.miui.gallery.ui.album.main.utils.splitgroup.AlbumSplitGroupHelper
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.data.AlbumChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.utils.FeaturedDataTrackItem
import com.miui.gallery.ui.featured.utils.FeaturedDataUtils
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.logger.DefaultLogger

/**
 * 主页照片页相册组件 数据源
 *
 */
class PhotoAlbumDataSource : FeaturedBaseDataSource {

    override fun fetchData(
        fullLoad: Boolean,
        pickViewModel: PickViewModel?,
        limitCount: Int,
        firstLoad: Boolean
    ): List<Album> {
        val mAlbumRepository = CommonAlbumModelImpl(GalleryApp.sGetAndroidContext())
        // The main list is queried with the flags from parseQueryFlags and a default QueryParam,
        // and its result list is later extended with the virtual album.
        val mOriginAlbums = mAlbumRepository.queryAlbums(
            parseQueryFlags(pickViewModel),
            QueryParam.Builder().build()
        ).blockingFirst()
        // The second query uses the other-albums flags. Only the first album of its result is read
        // below, for its cover, base covers and photo count.
        val mOtherAlbum = mAlbumRepository.queryAlbums(
            parseOtherAlbumsQueryFlags(pickViewModel)
        ).blockingFirst()

        // The virtual album is appended only when the other-albums result is valid. Because it is
        // appended before grouping, it is grouped and capped like any real album.
        if (BaseMiscUtil.isValid(mOtherAlbum.result)) {
            val album = mOtherAlbum.result[0]
            Album().run {
                this.coverPath = album.coverPath
                // 2147483641L is the id of the virtual "other albums" entry
                this.setAlbumId(2147483641L)
                this.setBaseAlbumCovers(album.baseAlbumCovers)
                this.setPhotoCount(album.photoCount)
                // Sort info comes from the fixed-album preferences under the same id, not from the
                // copied album.
                this.setSortInfo(GalleryPreferences.Album.getFixedAlbumSortInfo(2147483641L))
                mOriginAlbums.result.add(this)
            }
        }

        // The groups map is iterated in its own value order, and that order alone decides which
        // albums survive the cap.
        val splitGroupResult = AlbumSplitGroupHelper.getSplitGroupMode()
            .splitGroup(mOriginAlbums.result, true, null).blockingFirst()

        val result = mutableListOf<Album>()
        // The cap is 6 for a partial load and 20 for a full load.
        val maxSize = if (!fullLoad) 6 else 20
        splitGroupResult.groups.values.forEach { list ->
            when {
                // Example with a cap of 6 and groups of sizes 4 and 5. The first group fits whole
                // (4 <= 6). The second gets subLastSize 2, so only its first two albums are added.
                // Any later group is skipped because result.size is already 6.
                result.size < maxSize -> {
                    val subLastSize = maxSize - result.size
                    when {
                        list.size <= subLastSize -> {
                            // In picking mode albums are added without cover lookup. Otherwise
                            // addCovers attaches base covers first.
                            if (pickViewModel != null) {
                                result.addAll(list)
                            } else {
                                result.addAll(addCovers(list))
                            }
                        }

                        else -> {
                            if (pickViewModel != null) {
                                result.addAll(list.subList(0, subLastSize))
                            } else {
                                result.addAll(addCovers(list.subList(0, subLastSize)))
                            }
                        }
                    }
                }
            }
        }
        DefaultLogger.i("FeaturedDataStore", "PhotoAlbumDataSource data size: ${result.size}")
        return result
    }

    /**
     * Each album is changed in place and the same list is returned, so covers set through a
     * subList are visible on the albums held in the original query result.
     */
    fun addCovers(albums: List<Album>): List<Album> {
        albums.forEach {
            (it.setBaseAlbumCovers(
                AlbumCoversManager.getInstance().getAlbumCovers(it.getAlbumId())
            ))
        }
        return albums
    }

    /**
     * rawData must be the List<Album> that fetchData returned. Each item's id is its index in that
     * list, not the album id.
     */
    override fun convertData(rawData: Any): List<BaseChildItemData> {
        val mList = mutableListOf<BaseChildItemData>()
        val items: List<Album> = rawData as List<Album>
        // The virtual album is titled with the other_album string resource, and every other album
        // uses displayedAlbumName. The subtitle is the photo count as text.
        items.forEachIndexed { index, it ->
            val data = AlbumChildItemData().setTitle(
                if (it.albumId == 2147483641L) ResourceUtils.getString(
                    R.string.other_album
                ) else it.displayedAlbumName
            ).setSubTitle(it.photoCount.toString()) as AlbumChildItemData
            data.source = it
            data.id = index.toLong()
            // images and coverUri are always appended together, so the same index in both lists
            // refers to the same cover.
            data.images = ArrayList()
            data.coverUri = ArrayList()
            // Covers for the virtual album come from a fresh blocking QueryOtherAlbumCovers run
            // against the album repository model. If that model is not registered, both lists stay
            // empty.
            if (it.albumId == 2147483641L) {
                val mViewModel =
                    ModelManager.getInstance()
                        .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)
                if (mViewModel != null) {
                    val uCase = QueryOtherAlbumCovers(mViewModel).buildFlowable(
                        QueryOtherAlbumCovers.RequestParam(false)
                    )
                    val vBean = uCase.blockingFirst()
                    vBean.getAlbumCovers()?.forEach { album ->
                        data.images.add(album.coverPath)
                        data.coverUri.add(album.coverUri)
                    }
                }
            } else {
                // An album with null or empty base covers falls back to its own single cover.
                // Otherwise it gets one entry per base cover, in order.
                if (it.baseAlbumCovers.isNullOrEmpty()) {
                    data.images.add(it.coverPath)
                    data.coverUri.add(it.coverUri)
                } else {
                    it.baseAlbumCovers?.forEach { album ->
                        data.images.add(album.coverPath)
                        data.coverUri.add(album.coverUri)
                    }
                }
            }
            mList.add(data)
        }
        return mList
    }

    override fun dataType(): MultiItemType {
        return MultiItemType.PHOTO_ALBUM
    }

    /**
     * Statistics are read from the readable gallery database. The result always holds four items
     * in this fixed order.
     */
    override fun fetchTrackData(): List<FeaturedDataTrackItem> {
        val stats = FeaturedDataUtils.getAllAlbumStats(
            GalleryDBHelper.getInstance().readableDatabase
        )
        return listOf(
            stats["虚拟相册"] ?: createDefaultItem("虚拟相册"),
            stats["自建相册"] ?: createDefaultItem("自建相册"),
            stats["三方相册"] ?: createDefaultItem("三方相册"),
            stats["其他相册"] ?: createDefaultItem("其他相册")
        )
    }

    /**
     * The fallback item for a category absent from the stats has all three counts at zero.
     */
    fun createDefaultItem(name: String): FeaturedDataTrackItem {
        return FeaturedDataTrackItem(MultiItemType.PHOTO_ALBUM, name, 0, 0, 0)
    }

    /**
     * Starts from the other-album scene, excluding real screenshots and recorders and empty
     * albums. Share albums are joined when not picking or when mPickOwner is set. mMediaType 0
     * limits to images and 1 to videos, and any other value leaves media unrestricted.
     */
    fun parseOtherAlbumsQueryFlags(pickViewModel: PickViewModel?): Long {
        var mQueryFlags =
            QueryFlagsBuilder(QueryScene.SCENE_OTHER_ALBUM_LIST)
                .excludeRealScreenshotsAndRecorders()
                .excludeEmptyAlbum()
        if (pickViewModel == null || pickViewModel.mPickOwner) {
            mQueryFlags = mQueryFlags.joinOtherShareAlbums()
        }
        if (pickViewModel != null && pickViewModel.mMediaType == 0) {
            mQueryFlags = mQueryFlags.onlyImageMediaType()
        } else if (pickViewModel != null && pickViewModel.mMediaType == 1) {
            mQueryFlags = mQueryFlags.onlyVideoMediaType()
        }
        return mQueryFlags.build()
    }

    /**
     * Without a pick model the album secondary page scene is used. With one, the choice depends on
     * mFromType, and unlisted values fall to the default picker branch.
     */
    fun parseQueryFlags(pickViewModel: PickViewModel?): Long {
        val queryFlags: Long
        when {
            pickViewModel == null -> {
                queryFlags = QueryScene.getIncomingFlagOrJoinCardLicense(QueryScene.SCENE_ALBUM_SECONDARY_PAGE)
            }

            else -> {
                when (pickViewModel.mFromType) {
                    1011 -> {
                        queryFlags = QueryScene.getIncomingFlagOrJoinCardLicense(QueryScene.SCENE_COLLAGE)
                    }

                    1012 -> {
                        queryFlags = QueryScene.SCENE_ALBUM_DETAIL_ADD_TO_ALBUM
                    }

                    1009 -> {
                        queryFlags = QueryScene.SCENE_MI_CLIP
                    }

                    1010 -> {
                        queryFlags = QueryScene.SCENE_PHOTO_MOVIE
                    }

                    1015 -> {
                        // For 1015, albumGroupType selects the album-group widget scene. Otherwise
                        // the widget scene goes through getIncomingFlagOrJoinCardLicense.
                        queryFlags = if (pickViewModel.albumGroupType)
                            QueryScene.SCENE_ALBUM_DETAIL_GALLERY_WIDGET_FOR_ALBUM_GROUP
                        else
                            QueryScene.getIncomingFlagOrJoinCardLicense(QueryScene.SCENE_ALBUM_DETAIL_GALLERY_WIDGET)
                    }

                    1031 -> {
                        // Images only, with GIFs filtered and the 32768 flag removed from the
                        // default picker flags.
                        queryFlags = QueryFlagsBuilder(QueryScene.getIncomingFlagOrJoinCardLicense(QueryScene.SCENE_DEFAULT_PICKER))
                            .onlyImageMediaType()
                            .removeFlags(32768L)
                            .filterGifImage()
                            .build()
                    }

                    else -> {
                        var builder = QueryFlagsBuilder(QueryScene.getIncomingFlagOrJoinCardLicense(QueryScene.SCENE_DEFAULT_PICKER))
                        // mMediaType 0 keeps images only, and 1 keeps videos only and also removes
                        // another flag. Any other value leaves both media types.
                        when {
                            pickViewModel.mMediaType == 0 -> {
                                builder = builder.onlyImageMediaType()
                            }

                            pickViewModel.mMediaType == 1 -> {
                                builder = builder.onlyVideoMediaType().removeFlags(549755813888L)
                            }
                        }

                        val filterMimeTypes = pickViewModel.mFilterMimeTypes
                        if (filterMimeTypes != null) {
                            // Each DNG entry in mFilterMimeTypes calls filterRawImage on the
                            // builder. A null list skips the loop.
                            for (mimeType in filterMimeTypes) {
                                if (TextUtils.equals(mimeType, "image/x-adobe-dng")) {
                                    builder.filterRawImage()
                                }
                            }
                        }
                        queryFlags = builder.build()
                    }
                }
            }
        }

        return queryFlags
    }
}
