package com.miui.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

/**
 * The base of the media lists' adapters, with the rules that they share to show a media row: the micro
 * thumbnail's path (the row's own, else the one that its sha1 names in the cloud's micro thumbnail folder)
 * and the uri to download it by (only a media row that is synced to the cloud, sync state 0, has one).
 *
 * This is the smallest version that the picker needs: the adapter members of the media lists (item views,
 * per-position paths) come with those lists.
 */
public abstract class BaseMediaAdapter {
    /** The alias_sync_state of a media row that the cloud holds (localFlag 0). */
    private static final int SYNC_STATE_SYNCED = 0;

    protected final Context mContext;

    public BaseMediaAdapter(Context context) {
        mContext = context;
    }

    public static String getMicroPath(Cursor cursor, int microThumbIndex, int sha1Index) {
        String microThumb = microThumbIndex >= 0 ? cursor.getString(microThumbIndex) : null;
        String sha1 = sha1Index >= 0 ? cursor.getString(sha1Index) : null;
        return getMicroPath(microThumb, sha1);
    }

    /** The micro thumbnail's path; without one, the path that the sha1 gives (null without a sha1). */
    public static String getMicroPath(String microThumb, String sha1) {
        if (!TextUtils.isEmpty(microThumb)) {
            return microThumb;
        }
        return StorageUtils.getSafePriorMicroThumbnailPath(sha1);
    }

    /** A cursor without the sync state column gives no download uri. */
    public static Uri getDownloadUri(Cursor cursor, int syncStateIndex, int idIndex) {
        if (syncStateIndex < 0) {
            return null;
        }
        return getDownloadUri(cursor.getInt(syncStateIndex), cursor.getLong(idIndex));
    }

    /** The download uri of a synced media row; null for a row that is only on this device. */
    public static Uri getDownloadUri(int syncState, long id) {
        return syncState == SYNC_STATE_SYNCED ? getDownloadUri(id) : null;
    }

    public static Uri getDownloadUri(long id) {
        return CloudUriAdapter.getDownloadUri(id);
    }
}
