package com.miui.gallery.model.datalayer.repository;

import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;

import java.util.List;

import io.reactivex.Flowable;

/**
 * The albums of the gallery as the album pages ask for them: by query flags
 * ({@code provider.album.config.QueryFlagsBuilder}) and an optional {@link QueryParam}.
 */
public abstract class AbstractAlbumRepository {

    /**
     * The albums that the flags name, with their counts and covers, and again after each change of the gallery's
     * data while subscribed; the list may be changed by the caller.
     */
    public Flowable<PageResults<List<Album>>> queryAlbums(long queryFlags) {
        return queryAlbums(queryFlags, null);
    }

    /** As {@link #queryAlbums(long)}, only the albums that the param's selection lets through. */
    public abstract Flowable<PageResults<List<Album>>> queryAlbums(long queryFlags, QueryParam queryParam);
}
