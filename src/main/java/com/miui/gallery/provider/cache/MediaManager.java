package com.miui.gallery.provider.cache;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process's view of the media rows that the main provider serves. The rows themselves stay in the
 * cloud table, which the provider reads; this keeps what the screens ask for by id (which media are
 * favorites) and tells the observers of the media URIs when the cloud manager changed rows.
 */
public class MediaManager {
    private static final MediaManager INSTANCE = new MediaManager();

    private final Set<Long> mFavorites = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean mFullLoadFinished;
    /** Set once the query index is loaded; the album covers stop waiting then. */
    public volatile boolean isQueryIndexLoadkey;

    public static MediaManager getInstance() {
        return INSTANCE;
    }

    /** Loads the favorites once; the provider and the tasks keep them current afterwards. */
    private void ensureLoaded() {
        if (mFullLoadFinished) {
            return;
        }
        synchronized (this) {
            if (mFullLoadFinished) {
                return;
            }
            SupportSQLiteDatabase db = GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).getReadableDatabase();
            try (Cursor cursor = db.query(SupportSQLiteQueryBuilder.builder("favorites")
                    .columns(new String[]{"cloud_id"})
                    .selection("isFavorite=?", new Object[]{1})
                    .create())) {
                while (cursor.moveToNext()) {
                    mFavorites.add(cursor.getLong(0));
                }
            }
            mFullLoadFinished = true;
            isQueryIndexLoadkey = true;
        }
    }

    public boolean isFullLoadFinished() {
        return mFullLoadFinished;
    }

    public boolean isFavorite(long id) {
        ensureLoaded();
        return mFavorites.contains(id);
    }

    public void insertToFavorites(long cloudId) {
        ensureLoaded();
        mFavorites.add(cloudId);
        notifyMediaChange();
    }

    public void removeFromFavorites(long cloudId) {
        ensureLoaded();
        mFavorites.remove(cloudId);
        notifyMediaChange();
    }

    /** The media rows of the cloud table that the selection picks. */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        SupportSQLiteQueryBuilder builder = SupportSQLiteQueryBuilder.builder("cloud").columns(projection)
                .selection(selection, selectionArgs).groupBy(groupBy).having(having).orderBy(orderBy);
        if (limit != null) {
            builder.limit(limit);
        }
        return GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).getReadableDatabase().query(builder.create());
    }

    /** A row that a task put into the cloud table. */
    public void insert(long id, ContentValues values) {
        notifyMediaChange();
    }

    /** Rows that a task changed in the cloud table. */
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        notifyMediaChange();
        return 0;
    }

    /** Rows that a task removed from the cloud table: they are no favorites any more. */
    public int delete(String selection, String[] selectionArgs) {
        if (mFullLoadFinished) {
            SupportSQLiteDatabase db = GalleryDBHelper.getInstance(GalleryApp.sGetAndroidContext()).getReadableDatabase();
            synchronized (mFavorites) {
                mFavorites.removeIf(id -> !exists(db, id));
            }
        }
        notifyMediaChange();
        return 0;
    }

    /** Rows that came back into the cloud table (a recovery, a sync). */
    public void insertBatchAndNotify(SupportSQLiteDatabase db, String selection, String[] selectionArgs) {
        notifyMediaChange();
    }

    private static boolean exists(SupportSQLiteDatabase db, long id) {
        try (Cursor cursor = db.query("SELECT 1 FROM cloud WHERE _id=?", new Object[]{id})) {
            return cursor.moveToFirst();
        }
    }

    private static void notifyMediaChange() {
        GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(GalleryContract.Media.URI, null, false);
    }
}
