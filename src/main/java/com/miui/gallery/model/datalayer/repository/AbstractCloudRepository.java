package com.miui.gallery.model.datalayer.repository;

import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.featured.data.MediaTypeInfoBean;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * The media of the gallery (its cloud table) as the album pages ask for them.
 */
public abstract class AbstractCloudRepository {

    /**
     * The media of each of the media types, newest first (see
     * {@code photo.datasource.Utils.groupMediaByType}), and again after each change of the gallery's data while
     * subscribed. filterType 1 takes the images only, 2 the videos only, any other value both; filterMimeTypes,
     * when given, the media of those MIME types only.
     */
    public abstract Flowable<Map<AlbumConstants.MedidTypeScene.MediaType, List<MediaTypeInfoBean>>> queryMediaTypeGroup(
            AlbumConstants.MedidTypeScene.MediaType[] mediaTypes, int filterType, String[] filterMimeTypes,
            boolean coverOnly);
}
