/*
 * Holds one cached album row as plain fields, filled from a cursor whose columns follow
 * PROJECTION's order and read back by column index through get. apply folds later ContentValues
 * edits of the album row into those fields, storing three keys inside the extra JSON string, and
 * reports whether any key it keeps was present. fillCoverAndPhotoCount queries the cloud table
 * again for the album's visible media, which resets the photo count and builds up to three cover
 * entries.
 */
package com.miui.gallery.provider.cache;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.provider.GalleryDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An album as AlbumCacheManager keeps it, read by the column indexes of {@link #PROJECTION} (the columns of
 * AlbumCacheManager's album query): the album row, how many visible media it holds and its cover (the album's
 * own coverId, else its newest medium).
 */
public class AlbumCacheItem implements CacheItem {
    /**
     * Indexes into PROJECTION; fromCursor and get both depend on these staying in step with that
     * array's order.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_LOCAL_PATH = 2;
    public static final int COLUMN_ATTRIBUTES = 3;
    public static final int COLUMN_SERVER_ID = 4;
    public static final int COLUMN_DATE_MODIFIED = 5;
    public static final int COLUMN_SORT_BY = 6;
    public static final int COLUMN_EXTRA = 7;
    public static final int COLUMN_MEDIA_COUNT = 8;
    public static final int COLUMN_COVER_ID = 9;
    public static final int COLUMN_COVER_PATH = 10;
    public static final int COLUMN_COVER_SHA1 = 11;

    /** What {@link AlbumCacheManager#update(long, int)} reads again: the album's media count and cover. */
    public static final int UPDATE_COVER_AND_COUNT = 1;

    /**
     * The order here is what the COLUMN_ constants count: index 8 is media_count, which is read
     * into mPhotoCount.
     */
    public static final String[] PROJECTION = {
            "_id", "name", "localPath", "attributes", "serverId", "dateModified", "sortBy", "extra", "media_count",
            "cover_id", "cover_path", "cover_sha1"
    };

    /** The covers that {@link #fillCoverAndPhotoCount} gives at most. */
    private static final int MAX_COVERS = 3;

    private long mId;
    private String mName;
    private String mDirectoryPath;
    private long mAttributes;
    private String mServerId;
    private long mDateModified;
    private long mSortBy;
    private String mExtra;
    private long mPhotoCount;
    /**
     * Boxed, so that a NULL cover_id stays null instead of becoming a number.
     */
    private Long mCoverId;
    private String mCoverPath;
    private String mCoverSha1;

    /** The item of the cursor's current row, which holds the columns of {@link #PROJECTION}. */
    public static AlbumCacheItem fromCursor(Cursor cursor) {
        AlbumCacheItem item = new AlbumCacheItem();
        item.mId = cursor.getLong(COLUMN_ID);
        item.mName = cursor.getString(COLUMN_NAME);
        item.mDirectoryPath = cursor.getString(COLUMN_LOCAL_PATH);
        item.mAttributes = cursor.getLong(COLUMN_ATTRIBUTES);
        item.mServerId = cursor.getString(COLUMN_SERVER_ID);
        item.mDateModified = cursor.getLong(COLUMN_DATE_MODIFIED);
        item.mSortBy = cursor.getLong(COLUMN_SORT_BY);
        item.mExtra = cursor.getString(COLUMN_EXTRA);
        item.mPhotoCount = cursor.getLong(COLUMN_MEDIA_COUNT);
        // isNull is checked first because getLong does not return null for a NULL cell, and a
        // number there would look like a real cover id.
        item.mCoverId = cursor.isNull(COLUMN_COVER_ID) ? null : cursor.getLong(COLUMN_COVER_ID);
        item.mCoverPath = cursor.getString(COLUMN_COVER_PATH);
        item.mCoverSha1 = cursor.getString(COLUMN_COVER_SHA1);
        return item;
    }

    @Override
    public Object get(int column, boolean raw) {
        // Values come back boxed; the raw flag is not read, so every caller gets the same value
        // for a column.
        switch (column) {
            case COLUMN_ID:
                return mId;
            case COLUMN_NAME:
                return mName;
            case COLUMN_LOCAL_PATH:
                return mDirectoryPath;
            case COLUMN_ATTRIBUTES:
                return mAttributes;
            case COLUMN_SERVER_ID:
                return mServerId;
            case COLUMN_DATE_MODIFIED:
                return mDateModified;
            case COLUMN_SORT_BY:
                return mSortBy;
            case COLUMN_EXTRA:
                return mExtra;
            case COLUMN_MEDIA_COUNT:
                return mPhotoCount;
            case COLUMN_COVER_ID:
                return mCoverId;
            case COLUMN_COVER_PATH:
                return mCoverPath;
            case COLUMN_COVER_SHA1:
                return mCoverSha1;
            default:
                // Only indexes 0 to 11 exist; any other index throws.
                throw new IllegalArgumentException("no column " + column);
        }
    }

    /** Takes the values of the album columns that the item keeps; returns whether any was among them. */
    boolean apply(ContentValues values) {
        // changed becomes true once any known key is present, even if its new value equals the old
        // one.
        boolean changed = false;
        for (String key : values.keySet()) {
            boolean known = true;
            switch (key) {
                case "name":
                    mName = values.getAsString(key);
                    break;
                case "localPath":
                    mDirectoryPath = values.getAsString(key);
                    break;
                case "attributes":
                    mAttributes = values.getAsLong(key);
                    break;
                case "serverId":
                    mServerId = values.getAsString(key);
                    break;
                case "dateModified":
                    mDateModified = values.getAsLong(key);
                    break;
                case "sortBy":
                    mSortBy = values.getAsLong(key);
                    break;
                case "extra":
                    mExtra = values.getAsString(key);
                    break;
                case "coverId":
                    // getAsLong gives null for a stored null, so this can clear the cover back to
                    // none.
                    mCoverId = values.getAsLong(key);
                    break;
                case "babyInfoJson":
                case "peopleId":
                case "thumbnailInfo":
                    // kept in the album's extra JSON under the same names
                    mExtra = putExtra(mExtra, key, values.getAsString(key));
                    break;
                default:
                    // Keys this item does not keep are skipped without failing and do not set
                    // changed.
                    known = false;
            }
            changed |= known;
        }
        return changed;
    }

    private static String putExtra(String extra, String key, String value) {
        JSONObject json;
        try {
            // A null or empty extra starts a new object; text that does not parse is replaced by a
            // new object that holds only this key.
            json = extra == null || extra.isEmpty() ? new JSONObject() : new JSONObject(extra);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        try {
            // JSONObject.NULL keeps the key present with a JSON null; put with a Java null would
            // remove the key instead.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // If put fails, the earlier extra string is returned unchanged.
            return extra;
        }
        return json.toString();
    }

    /**
     * The album's newest visible media (up to three) as its covers, newest first; the photo count is read
     * again with them.
     */
    public List<BaseAlbumCover> fillCoverAndPhotoCount() {
        List<BaseAlbumCover> covers = new ArrayList<>();
        // MEDIA_VISIBLE filters both the count and the covers, so the two always agree.
        String selection = "localGroupId=? AND " + AlbumCacheManager.MEDIA_VISIBLE;
        String[] args = {String.valueOf(mId)};
        try (Cursor cursor = GalleryDBHelper.getInstance().getReadableDatabase().query(
                SupportSQLiteQueryBuilder.builder("cloud").columns(MediaCacheItem.PROJECTION)
                        .selection(selection, args).orderBy("alias_sort_time DESC, _id DESC").create())) {
            // getCount covers every matching row, not only the ones read: an album of 40 visible
            // media gets mPhotoCount 40 and 3 covers.
            mPhotoCount = cursor.getCount();
            // The loop stops at MAX_COVERS or at the last row; an empty album gives a count of 0
            // and an empty list.
            while (covers.size() < MAX_COVERS && cursor.moveToNext()) {
                MediaCacheItem media = MediaCacheItem.fromCursor(cursor);
                BaseAlbumCover cover = new BaseAlbumCover();
                // Each cover carries the album's id and name, with the medium's own id as coverId.
                cover.id = mId;
                cover.albumName = mName;
                cover.coverId = media.getId();
                cover.coverPath = media.getAliasClearThumbnail();
                cover.coverSha1 = media.getSha1();
                cover.coverSize = media.getSize();
                cover.dateModified = media.getDateModified();
                cover.aliasSortTime = media.getAliasSortTime();
                // The cover URI depends on the medium's sync state as well as its id.
                cover.coverUri = Album.getCoverUri(media.getSyncState(), media.getId());
                covers.add(cover);
            }
        }
        return covers;
    }

    /**
     * Boxed from the primitive id, so it is never null.
     */
    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDirectoryPath() {
        return mDirectoryPath;
    }

    public long getAttributes() {
        return mAttributes;
    }

    public String getServerId() {
        return mServerId;
    }

    public long getPhotoCount() {
        return mPhotoCount;
    }

    public Long getCoverId() {
        return mCoverId;
    }

    public String getCoverPath() {
        return mCoverPath;
    }
}
