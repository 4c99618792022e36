package com.miui.gallery.provider.cache;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.provider.filter.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The albums that the gallery keeps: the rows of the album table that are not deleted, and those of the albums that
 * others share with the account under their uniform ids (ShareAlbumHelper.getUniformAlbumId), each with the number
 * of its visible media and its cover (AlbumCacheItem). The items are read from the database on first use and again
 * after the main provider told of a change; update and delete change the kept items (their callers write the
 * table themselves). query reads the same rows from the database. It also answers the ids of the screenshots
 * and screen recordings albums (the album rows of their folders), -1 while a folder has no album.
 */
public class AlbumCacheManager {
    /** Media rows that the albums count and show: images and videos not deleted. */
    static final String MEDIA_VISIBLE = InternalContract.Cloud.ALIAS_MEDIA_TYPE + " AND "
            + InternalContract.Cloud.ALIAS_NOT_DELETED;

    /**
     * The album rows not deleted, with media_count, cover_id, cover_path and cover_sha1 (the file columns are the
     * cover's: the album table has none).
     */
    private static final String ALBUMS = "(SELECT albums.*, " + InternalContract.Cloud.ALIAS_CLEAR_FIRST
            + " AS cover_path, cover.sha1 AS cover_sha1 FROM (SELECT album.*,"
            + " (SELECT COUNT(*) FROM cloud WHERE localGroupId=album._id AND " + MEDIA_VISIBLE + ") AS media_count,"
            + " IFNULL(album.coverId, (SELECT _id FROM cloud WHERE localGroupId=album._id AND " + MEDIA_VISIBLE
            + " ORDER BY " + InternalContract.Cloud.ALIAS_CREATE_TIME + " DESC, _id DESC LIMIT 1)) AS cover_id"
            + " FROM album WHERE " + InternalContract.Cloud.ALIAS_NOT_DELETED
            // the albums that others share with the account, under their uniform ids (INTEGER, as "_id=?" compares
            // them), in the album table's columns
            + " UNION ALL SELECT CAST(" + Album.OTHER_SHARE_ALBUM_ID_BASE + " + _id AS INTEGER), fileName, NULL, "
            + Album.ATTR_SHOW_IN_OTHER_ALBUMS + ", localFlag, albumId, serverStatus, NULL, NULL, 0, 0, 0, NULL, NULL, 0,"
            + " NULL, (SELECT COUNT(*) FROM shareImage WHERE localGroupId=shareAlbum._id AND " + MEDIA_VISIBLE + "),"
            + " NULL FROM shareAlbum WHERE " + InternalContract.ShareImage.ALIAS_NOT_DELETED + ") AS albums"
            + " LEFT JOIN cloud AS cover ON cover._id = albums.cover_id)";

    private static final AlbumCacheManager sInstance = new AlbumCacheManager();

    private final Map<Long, AlbumCacheItem> mItems = new ConcurrentHashMap<>();
    private volatile boolean mStale = true;
    private boolean mObserving;
    private final QueryFactory mQueryFactory = new QueryFactory();

    public static AlbumCacheManager getInstance() {
        return sInstance;
    }

    /** Makes the filters that {@link #internalQueryByFilter} takes, on AlbumCacheItem's columns. */
    public static class QueryFactory {
        public Filter<AlbumCacheItem> getFilter(int column, Filter.Comparator comparator, String argument) {
            return new Filter<>(column, comparator, argument);
        }
    }

    public QueryFactory getQueryFactory() {
        return mQueryFactory;
    }

    private synchronized void ensureLoaded() {
        if (!mObserving) {
            GalleryApp.sGetAndroidContext().getContentResolver().registerContentObserver(
                    GalleryContract.AUTHORITY_URI, true, new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            mStale = true;
                        }
                    });
            mObserving = true;
        }
        if (!mStale) {
            return;
        }
        mStale = false;
        Map<Long, AlbumCacheItem> loaded = new HashMap<>();
        try (Cursor cursor = query(AlbumCacheItem.PROJECTION, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                AlbumCacheItem item = AlbumCacheItem.fromCursor(cursor);
                loaded.put(item.getId(), item);
            }
        }
        mItems.putAll(loaded);
        mItems.keySet().retainAll(loaded.keySet());
        // The albums' covers (each album's newest media) come with their rows: the covers cache has nothing more to
        // wait for.
        AlbumCoversManager covers = AlbumCoversManager.getInstance();
        for (AlbumCacheItem item : mItems.values()) {
            covers.cacheCovers(item.getId(), item.fillCoverAndPhotoCount());
        }
        while (covers.initialCountDown.getCount() > 0) {
            covers.initialCountDown();
        }
    }

    /** The albums with their counts and covers, read from the database (the rows that the items hold). */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder(ALBUMS).columns(projection)
                .selection(selection, selectionArgs).groupBy(groupBy).having(having).orderBy(orderBy);
        if (limit != null) {
            builder.limit(limit);
        }
        return GalleryDBHelper.getInstance().getReadableDatabase().query(builder.create());
    }

    /** The kept albums that the filter lets through, in no particular order. */
    public List<AlbumCacheItem> internalQueryByFilter(Filter<AlbumCacheItem> filter) {
        ensureLoaded();
        List<AlbumCacheItem> result = new ArrayList<>();
        for (AlbumCacheItem item : mItems.values()) {
            if (filter == null || filter.filter(item) != null) {
                result.add(item);
            }
        }
        return result;
    }

    /** Gives the kept album the values; 1 when it is kept and a value was one of its columns, else 0. */
    public int update(long albumId, ContentValues values) {
        ensureLoaded();
        AlbumCacheItem item = mItems.get(albumId);
        return item != null && item.apply(values) ? 1 : 0;
    }

    /**
     * Reads the kept album's row again from the database when the flags name its count and cover
     * ({@link AlbumCacheItem#UPDATE_COVER_AND_COUNT}); 1 when it was kept and read again, else 0.
     */
    public int update(long albumId, int flags) {
        ensureLoaded();
        if ((flags & AlbumCacheItem.UPDATE_COVER_AND_COUNT) == 0 || !mItems.containsKey(albumId)) {
            return 0;
        }
        try (Cursor cursor = query(AlbumCacheItem.PROJECTION, "_id = ?", new String[]{String.valueOf(albumId)},
                null, null, null, null)) {
            if (cursor.moveToFirst()) {
                mItems.put(albumId, AlbumCacheItem.fromCursor(cursor));
                return 1;
            }
        }
        mItems.remove(albumId);
        return 0;
    }

    /** Gives the values to the kept albums whose rows match the selection; how many changed. */
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        int count = 0;
        for (long id : idsOf(selection, selectionArgs)) {
            count += update(id, values);
        }
        return count;
    }

    /** Drops the kept albums whose rows match the selection; how many were dropped. */
    public int delete(String selection, String[] selectionArgs) {
        ensureLoaded();
        int count = 0;
        for (long id : idsOf(selection, selectionArgs)) {
            if (mItems.remove(id) != null) {
                count++;
            }
        }
        return count;
    }

    public boolean isHidden(long albumId) {
        ensureLoaded();
        AlbumCacheItem item = mItems.get(albumId);
        return item != null && Album.isHiddenAlbum(item.getAttributes());
    }

    /** Whether the album's media are backed up to the cloud by themselves (its auto upload attribute). */
    public boolean isAutoUpload(long albumId) {
        ensureLoaded();
        AlbumCacheItem item = mItems.get(albumId);
        return item != null && (item.getAttributes() & Album.ATTR_AUTO_UPLOAD) != 0;
    }

    private List<Long> idsOf(String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = query(new String[]{"_id"}, selection, selectionArgs, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    public long getScreenshotsAlbumId() {
        long id = albumIdOf(Album.PATH_SCREENSHOTS);
        return id != -1 ? id : albumIdOf(Album.PATH_NEW_SCREENSHOTS);
    }

    /** The newer systems' folder that holds both screenshots and screen recordings; -1 when it has no album. */
    public long getScreenshotsOrRecorderAlbumId() {
        return albumIdOf(Album.PATH_NEW_SCREENSHOTS);
    }

    public long getScreenRecordersAlbumId() {
        return albumIdOf(Album.PATH_SCREEN_RECORDER);
    }

    private static long albumIdOf(String localPath) {
        try (Cursor cursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                GalleryContract.Album.URI_ALL, new String[]{"_id"}, "localPath = ? COLLATE NOCASE",
                new String[]{localPath}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
