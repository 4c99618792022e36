package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.provider.GalleryDBHelper;

import java.util.List;

/**
 * The sync tags of the gallery's cloud sync: each kind of synced data has its own tag type, and the push channel
 * knows each type under a name (the watermark that a push names, and the sync reason that analytics reports).
 */
public class GalleryCloudSyncTagUtils {
    public static final int SYNC_TAG_OWNER = 1;
    public static final int SYNC_TAG_SHARE = 2;
    public static final int SYNC_TAG_OWNER_ALBUM = 3;
    public static final int SYNC_TAG_SHARE_ALBUM = 4;
    public static final int SYNC_TAG_FACE = 5;

    private static final SparseArray<String> sPushNames = new SparseArray<>();

    static {
        sPushNames.put(SYNC_TAG_OWNER, "galleryOwnerMedia");
        sPushNames.put(SYNC_TAG_SHARE, "galleryShareMedia");
        sPushNames.put(SYNC_TAG_OWNER_ALBUM, "galleryOwnerAlbum");
        sPushNames.put(SYNC_TAG_SHARE_ALBUM, "galleryShareAlbum");
        sPushNames.put(SYNC_TAG_FACE, "galleryFace");
    }

    /** The cloud settings columns that keep a sync tag type's value (the others have none in this schema). */
    private static final SparseArray<String> sTagColumns = new SparseArray<>();

    static {
        sTagColumns.put(SYNC_TAG_OWNER, "syncTag");
        sTagColumns.put(SYNC_TAG_SHARE, "shareSyncTag");
    }

    /** A sync tag type with the value that the account's last sync reached. */
    public static class SyncTagItem {
        public final int syncTagType;
        public long currentValue;

        public SyncTagItem(int syncTagType) {
            this.syncTagType = syncTagType;
        }
    }

    private GalleryCloudSyncTagUtils() {
    }

    /**
     * Reads the account's value of each sync tag item from the cloud settings table into the items, and gives
     * them back. A type without a column, or an account without a row, keeps 0: nothing synced yet.
     */
    public static List<SyncTagItem> getSyncTag(Context context, Account account, List<SyncTagItem> items) {
        if (account == null || items == null) {
            return items;
        }
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query("SELECT syncTag, shareSyncTag FROM cloudSetting WHERE accountName=? AND accountType=?",
                new Object[]{account.name, account.type})) {
            if (!cursor.moveToFirst()) {
                return items;
            }
            for (SyncTagItem item : items) {
                String column = sTagColumns.get(item.syncTagType);
                int index = column == null ? -1 : cursor.getColumnIndex(column);
                if (index >= 0 && !cursor.isNull(index)) {
                    item.currentValue = cursor.getLong(index);
                }
            }
        }
        return items;
    }

    /** The push name of a sync tag type, or null for a type that no push names. */
    public static String getPushName(int syncTagType) {
        return sPushNames.get(syncTagType);
    }

    /**
     * Puts the account into the cloud settings table unless it has a row there already, so that the sync
     * state of the account (its tags, its home and family infos) has a row to be written to.
     */
    public static synchronized void insertAccountToDB(Context context, Account account) {
        if (account == null) {
            return;
        }
        SupportSQLiteDatabase db = GalleryDBHelper.getInstance(context).getWritableDatabase();
        try (Cursor cursor = db.query("SELECT _id FROM cloudSetting WHERE accountName=? AND accountType=?",
                new Object[]{account.name, account.type})) {
            if (cursor.moveToFirst()) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("accountName", account.name);
        values.put("accountType", account.type);
        db.insert("cloudSetting", SQLiteDatabase.CONFLICT_NONE, values);
    }

    /** The people sync's token of the account (GalleryPreferences.Face). */
    public static String getFaceSyncToken(Account account) {
        return account == null ? null : com.miui.gallery.preference.GalleryPreferences.Face.getPeopleSyncToken(account.name);
    }
}
