/*
 * Looks up albums by id for the picker and returns a map from album id to album, keeping only
 * albums that hold at least one photo. Each query method builds a parameter bean with the matching
 * getQueryAlbumParam overload, runs it through a QueryAlbumsCase on the shared album repository
 * and blocks for the first result. One pair of methods reads the media type and mime filters from
 * a PickViewModel; the other takes a bare media type.
 */
package com.miui.gallery.util;

import android.text.TextUtils;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.usecase.QueryAlbumsCase;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.List;

/**
 * 选图-选择页用到的属性和功能的工具类
 */
public class PickFeatureAlbumUtil {

    /**
     * Returns an empty map, rather than failing, when the view model is null or no album
     * repository is registered.
     */
    public static HashMap<Long, Album> queryAlbumsByIdWhenPicker(final PickViewModel pickViewModel, final List<Long> albumIds) {
        HashMap<Long, Album> map = new HashMap<>();
        if (pickViewModel == null) {
            DefaultLogger.e("PickFeatureAlbumUtil", "pickViewModel is null when queryAlbumsById");
            return map;
        }
        AbstractAlbumRepository repository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        if (repository != null) {
            QueryAlbumsCase useCase = new QueryAlbumsCase(repository);
            // blockingFirst waits on the calling thread until the flowable emits its first page of
            // results.
            PageResults result = useCase.buildFlowable(getQueryAlbumParam(pickViewModel, albumIds)).blockingFirst();
            DefaultLogger.d("PickFeatureAlbumUtil", "queryAlbumsById result is from " + result.getFromType());
            for (Album album : (List<Album>) result.getResult()) {
                DefaultLogger.d("PickFeatureAlbumUtil", "queryAlbumsById name: " + album.getAlbumName() + ", photoCount: " + album.getPhotoCount());
                // Albums with no photos are left out, and if two results share an id, the later
                // one replaces the earlier in the map.
                if (album.getPhotoCount() > 0){
                    map.put(album.getAlbumId(), album);
                }
            }
        }
        return map;
    }

    /**
     * Works like the view-model overload but takes the media type directly, so there is no null
     * check and no mime filtering.
     */
    public static HashMap<Long, Album> queryAlbumsByIdWhenPicker(final int mediaType, final List<Long> albumIds) {
        HashMap<Long, Album> map = new HashMap<>();
        AbstractAlbumRepository repository = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        if (repository != null) {
            QueryAlbumsCase useCase = new QueryAlbumsCase(repository);
            PageResults result = useCase.buildFlowable(getQueryAlbumParam(mediaType, albumIds)).blockingFirst();
            DefaultLogger.d("PickFeatureAlbumUtil", "queryAlbumsById result is from " + result.getFromType());
            for (Album album : (List<Album>) result.getResult()) {
                DefaultLogger.d("PickFeatureAlbumUtil", "queryAlbumsById name: " + album.getAlbumName() + ", photoCount: " + album.getPhotoCount());
                if (album.getPhotoCount() > 0){
                    map.put(album.getAlbumId(), album);
                }
            }
        }
        return map;
    }

    /**
     * Builds query flags from the picker state and limits the query to the given album ids.
     */
    public static QueryAlbumsCase.ParamBean getQueryAlbumParam(PickViewModel pickViewModel, List<Long> albumIds) {
        QueryFlagsBuilder builder = new QueryFlagsBuilder(AlbumConstants.QueryScene.getIncomingFlagOrJoinCardLicense(AlbumConstants.QueryScene.SCENE_ALBUM_DETAIL_FOR_PIN_WHEN_PICKER));

        int mediaType = pickViewModel.getMMediaType();
        // A value of 0 limits the query to images and 1 limits it to videos; any other value keeps
        // both media types.
        if (mediaType == 0) {
            builder = builder.onlyImageMediaType();
        } else if (mediaType == 1) {
            builder = builder.onlyVideoMediaType();
        }
        // Each listed mime type can switch on a filter: DNG turns on the raw-image filter and GIF
        // turns on the gif filter. Other types are ignored, and a null array adds no filters.
        String[] filterTypes = pickViewModel.getMFilterMimeTypes();
        if (filterTypes != null) {
            for (String type : filterTypes) {
                if (TextUtils.equals(type, "image/x-adobe-dng")) {
                    builder.filterRawImage();
                } else if (TextUtils.equals(type, "image/gif")) {
                    builder.filterGifImage();
                }
            }
        }
        long queryFlag = builder.build();

        // The ids are joined into an IN clause, so ids [3, 7] give the selection _id IN (3,7).
        return new QueryAlbumsCase.ParamBean.Builder()
                .queryFlags(queryFlag)
                .selection("_id IN (" + TextUtils.join(",", albumIds) + ")")
                .build();
    }

    public static QueryAlbumsCase.ParamBean getQueryAlbumParam(int mediaType, List<Long> albumIds) {
        // Unlike the view-model overload, the scene constant is used as the starting flags without
        // going through getIncomingFlagOrJoinCardLicense, and no mime filters are added.
        QueryFlagsBuilder builder = new QueryFlagsBuilder(AlbumConstants.QueryScene.SCENE_ALBUM_DETAIL_FOR_PIN_WHEN_PICKER);

        if (mediaType == 0) {
            builder = builder.onlyImageMediaType();
        } else if (mediaType == 1) {
            builder = builder.onlyVideoMediaType();
        }
        long queryFlag = builder.build();

        return new QueryAlbumsCase.ParamBean.Builder()
                .queryFlags(queryFlag)
                .selection("_id IN (" + TextUtils.join(",", albumIds) + ")")
                .build();
    }
}
