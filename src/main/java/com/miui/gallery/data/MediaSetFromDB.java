/*
 * Runs content-provider queries for a media set backed by one database table, and leaves the item
 * URI, selection arguments, sort order, row-to-item conversion and source reloading to subclasses.
 * The SqlSentenceGetter passed in supplies the projection and two WHERE clauses, one for the items
 * to show and one for all items. Each fetch or count picks a matching pair of clause and
 * arguments. The shown-item count is cached until reload finds the set invalid or its notifier
 * dirty, which clears the cache and advances the data version.
 */
package com.miui.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

import java.util.ArrayList;

public abstract class MediaSetFromDB extends MediaSet {
    protected final ContentResolver mResolver;
    protected final GalleryApp mApplication;
    protected final SqlSentenceGetter mSentenceGetter;
    protected static final String[] COUNT_PROJECTION = { "count(*)" };
    /**
     * -1 means the shown-item count has not been queried since the last version change; only the
     * shown variant is ever stored here.
     */
    private int mCachedCount = -1;
    /**
     * When null, reload reacts only to isValid() returning false.
     */
    protected ChangeNotifier mNotifier;

    public MediaSetFromDB(Path path, GalleryApp application,
            SqlSentenceGetter sentenceGetter) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = GalleryAppImpl.sGetAndroidContext().getContentResolver();
        mSentenceGetter = sentenceGetter;
    }

    protected abstract Uri getBaseItemUri();

    protected Uri getBaseSetUri() {
        return getBaseItemUri();
    }

    @Override
    public abstract boolean isValid();

    protected abstract String[] getWhereArgsToShow();

    protected abstract String[] getWhereArgsAll();

    protected abstract String getOrderClause();

    protected abstract ArrayList<MediaItem> loadMediaItems(
            ArrayList<MediaItem> items, Cursor cursor, Uri uri);

    protected abstract void internalReloadSource(int origin);

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return internalGetMediaItem(start, count, false);
    }

    /**
     * Counts every row matching the all-items clause first, then asks for that many rows starting
     * at offset 0.
     */
    protected ArrayList<MediaItem> getMediaItemAll() {
        return internalGetMediaItem(0, getMediaItemCountAll(), true);
    }

    /**
     * Returns an empty list when the set is invalid or the query yields no cursor; otherwise hands
     * the new list and the cursor to the subclass, whose result is returned as is.
     */
    private ArrayList<MediaItem> internalGetMediaItem(int start, int count, boolean getAll) {
        ArrayList<MediaItem> filedNameList = new ArrayList<>();
        if (!isValid()) {
            return filedNameList;
        }
        // The range travels as a limit query parameter of the form start,count; start 40 and count
        // 20 give the value 40,20.
        Uri uri = getBaseItemUri().buildUpon().appendQueryParameter("limit",
                start + "," + count).build();
        GalleryUtils.assertNotInRenderThread();
        Cursor results = this.mResolver.query(uri, this.mSentenceGetter.getProjection(),
                getAll ? this.mSentenceGetter.getWhereClauseAll()
                        : this.mSentenceGetter.getWhereClauseToShow(),
                getAll ? getWhereArgsAll() : getWhereArgsToShow(),
                getOrderClause());
        if (results == null) {
            Log.d("MediaSetFromDB", "query fail: " + uri);
            return filedNameList;
        }

        return loadMediaItems(filedNameList, results, uri);
    }

    @Override
    public int getMediaItemCount() {
        return internalGetMediaItemCount(false);
    }

    private int getMediaItemCountAll() {
        return internalGetMediaItemCount(true);
    }

    private int internalGetMediaItemCount(boolean getAll) {
        int count = 0;
        if (!isValid()) {
            return 0;
        }
        // The all-items count bypasses the cache on every call and is returned without being
        // stored, so it never overwrites the shown-item count.
        if ((this.mCachedCount == -1) || getAll) {
            Uri uri = getBaseItemUri();
            Cursor cursor = this.mResolver.query(uri, COUNT_PROJECTION,
                    getAll ? this.mSentenceGetter.getWhereClauseAll()
                            : this.mSentenceGetter.getWhereClauseToShow(),
                            getAll ? getWhereArgsAll() : getWhereArgsToShow(),
                            null);
            if (cursor == null) {
                Log.w("MediaSetFromDB", "query fail");
                return 0;
            }
            try {
                // A count(*) query returns exactly one row, so the first move must succeed.
                Utils.assertTrue(cursor.moveToNext());
                count = cursor.getInt(0);
                if (!getAll) {
                    this.mCachedCount = count;
                } else {
                    return count;
                }
            } finally {
                cursor.close();
            }
        }

        count = this.mCachedCount;
        return count;
    }

    /**
     * Clearing the cache makes the next getMediaItemCount query again, and the new version number
     * tells callers the contents changed.
     */
    protected void updateDataVersion() {
        this.mCachedCount = -1;
        this.mDataVersion = nextVersionNumber();
    }

    /**
     * Reloads the source with origin 1 when the set is invalid, or else with origin 2 when a
     * non-null notifier reports dirty; only in those cases is the count cache cleared and the
     * version advanced, otherwise the current version is returned unchanged.
     */
    @Override
    public long reload() {
        boolean reloading = false;
        if (!isValid()) {
            reloading = true;
            internalReloadSource(1);
        } else if ((this.mNotifier != null) && (this.mNotifier.isDirty())) {
            reloading = true;
            internalReloadSource(2);
        }
        if (reloading) {
            updateDataVersion();
        }
        return this.mDataVersion;
    }
}
