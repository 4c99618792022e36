package com.miui.gallery.model.datalayer.repository;

import android.content.ContentValues;
import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.util.SafeDBUtil;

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

    /**
     * The hidden albums (the hidden bit of their attributes) with their counts and covers, again after each change
     * of the gallery's data while subscribed.
     */
    public Flowable<PageResults<List<Album>>> queryHiddenAlbum() {
        return queryAlbums(new QueryFlagsBuilder().removeFlags(QueryFlagsBuilder.EXCLUDE_HIDDEN_ALBUM).build(),
                new QueryParam.Builder().selection("(attributes & ?) != 0",
                        new String[]{String.valueOf(Album.ATTR_HIDDEN)}).build());
    }

    /**
     * Hides the album (or shows it again) by the hidden bit of its attributes, through the provider's album table.
     * Emits true when the album is in the asked state afterwards, false when there is no such album or the
     * update failed.
     */
    public Flowable<Boolean> doChangeAlbumHiddenStatus(boolean toHidden, long albumId) {
        return Flowable.fromCallable(() -> {
            Context context = GalleryApp.sGetAndroidContext();
            String[] args = {String.valueOf(albumId)};
            Long attributes = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"attributes"},
                    "_id = ?", args, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
            if (attributes == null) {
                return false;
            }
            long newAttributes = toHidden ? attributes | Album.ATTR_HIDDEN : attributes & ~Album.ATTR_HIDDEN;
            if (newAttributes == attributes) {
                return true;
            }
            ContentValues values = new ContentValues();
            values.put("attributes", newAttributes);
            return SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?", args) > 0;
        });
    }
}
