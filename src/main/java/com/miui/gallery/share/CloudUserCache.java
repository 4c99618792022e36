/*
 * Keeps two lazily built caches of shared-album users, each over one gallery provider URI. Each
 * cache is built, loaded and subscribed on the calling thread by initAndRegistBlocked, and the
 * base cache reloads it whenever that URI changes. While loading, each row's albumId becomes a
 * key, and every row with the same albumId is appended to one list, so a key maps to all users of
 * that album. Readers get a copy of that list.
 */
package com.miui.gallery.share;

import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The users of shared albums by album id: one cache for the albums that this account owns (the cloudUser table) and
 * one for the albums that others share with it (the shareUser table).
 */
public class CloudUserCache extends DBCache<String, List<CloudUserCacheEntry>> {
    public static final Uri OWNER_USER_URI = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("cloudUser").build();
    public static final Uri SHARER_USER_URI = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("shareUser").build();

    private static volatile CloudUserCache sOwnerUserCache;
    private static volatile CloudUserCache sSharerUserCache;

    private final Uri mUri;
    private final String mTag;

    private CloudUserCache(Uri uri, String tag) {
        mUri = uri;
        mTag = tag;
    }

    public static CloudUserCache getOwnerUserCache() {
        if (sOwnerUserCache == null) {
            synchronized (CloudUserCache.class) {
                if (sOwnerUserCache == null) {
                    // Both getters lock on the class, so building one cache waits while the other
                    // is being built. The first caller blocks for the whole provider query.
                    CloudUserCache cache = new CloudUserCache(OWNER_USER_URI, "OwnerUserCache");
                    cache.initAndRegistBlocked();
                    // The cache is published to the volatile field only after its load returns.
                    // Any caller that sees a non-null field therefore gets a loaded cache.
                    sOwnerUserCache = cache;
                }
            }
        }
        return sOwnerUserCache;
    }

    public static CloudUserCache getSharerUserCache() {
        if (sSharerUserCache == null) {
            synchronized (CloudUserCache.class) {
                if (sSharerUserCache == null) {
                    CloudUserCache cache = new CloudUserCache(SHARER_USER_URI, "SharerUserCache");
                    cache.initAndRegistBlocked();
                    sSharerUserCache = cache;
                }
            }
        }
        return sSharerUserCache;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public String newKey(Cursor cursor) {
        int index = cursor.getColumnIndex("albumId");
        // A row without an albumId column yields a null key, and onLoadRow then gathers such rows
        // under null, which HashMap allows.
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    public List<CloudUserCacheEntry> newValue(Cursor cursor) {
        // The list must stay mutable, because onLoadRow appends the album's later rows to it.
        List<CloudUserCacheEntry> list = new ArrayList<>();
        list.add(CloudUserCacheEntry.fromCursor(cursor));
        return list;
    }

    /** Rows of one album gather under its id. */
    @Override
    protected void onLoadRow(Map<String, List<CloudUserCacheEntry>> data, Cursor cursor) {
        String albumId = newKey(cursor);
        List<CloudUserCacheEntry> list = data.get(albumId);
        if (list == null) {
            data.put(albumId, newValue(cursor));
        } else {
            list.add(CloudUserCacheEntry.fromCursor(cursor));
        }
    }

    /** The users of an album (empty when it has none). */
    public List<CloudUserCacheEntry> getCloudUserListByAlbumId(String albumId) {
        List<CloudUserCacheEntry> list = getValue(albumId);
        // A fresh list is returned, so changes the caller makes never reach the cached list.
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }
}
