package com.miui.gallery.model.dto.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.data.DBAlbum;
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The album data that the album pages, the pinned collections and the home screen read: albums of the album
 * table by id, server id or name (through AlbumCacheManager's album query: rows not deleted, with their media
 * count and cover) and the album's extra JSON.
 */
public class AlbumDataHelper {
    private static final String TAG = "AlbumDataHelper";

    private AlbumDataHelper() {
    }

    /** The extra JSON of an album row; null when it is not a JSON object. */
    public static Album.ExtraInfo parseExtraInfo(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(extra);
            return new Album.ExtraInfo(json.optString("babyInfoJson", null), json.optString("peopleId", null),
                    json.optString("thumbnailInfo", null));
        } catch (JSONException e) {
            DefaultLogger.w(TAG, "bad album extra: %s", e.getMessage());
            return null;
        }
    }

    /**
     * The SQL value of an album's extra JSON with the values set in it (a null value is stored as JSON null):
     * into the row's current extra, or into an empty object when fromEmpty is set or the extra is not JSON. The
     * values are parameters, bound from {@link #genUpdateAlbumExtraInfoArgs} in the same order.
     */
    public static String genUpdateAlbumExtraInfoSql(ContentValues values, boolean fromEmpty) {
        StringBuilder sql = new StringBuilder("json_set(");
        sql.append(fromEmpty ? "'{}'" : "CASE WHEN json_valid(extra) THEN extra ELSE '{}' END");
        for (String key : values.keySet()) {
            sql.append(", ").append(DatabaseUtils.sqlEscapeString("$." + key)).append(", ?");
        }
        return sql.append(")").toString();
    }

    /** The values of {@link #genUpdateAlbumExtraInfoSql}'s parameters, as text. */
    public static Object[] genUpdateAlbumExtraInfoArgs(ContentValues values) {
        Object[] args = new Object[values.size()];
        int i = 0;
        for (String key : values.keySet()) {
            Object value = values.get(key);
            args[i++] = value == null ? null : value.toString();
        }
        return args;
    }

    /**
     * The album (with its count and cover) whose local id this is, a virtual one (all videos, screenshots and
     * screen recordings) too; null when there is none.
     */
    public static Album queryAlbumForPinned(Context context, String albumId) {
        Album album = queryAlbum("_id=?", albumId);
        if (album != null || TextUtils.isEmpty(albumId) || context == null) {
            return album;
        }
        List<Album> virtual = new CommonAlbumModelImpl(context).queryAlbums(
                new QueryFlagsBuilder().joinAllVirtualAlbum().build(),
                new QueryParam.Builder().selection("_id=CAST(? AS INTEGER)", new String[]{albumId}).build()).blockingFirst().getResult();
        return virtual == null || virtual.isEmpty() ? null : virtual.get(0);
    }

    /**
     * The name in the user's language of a system album (the camera and screenshots albums by server id, the
     * videos album by id); null for any other album, whose own name stands.
     */
    public static String getLocalizedAlbumNameIfExists(String serverId, long albumId, String albumName) {
        Context context = GalleryApp.sGetAndroidContext();
        if (Album.isCameraAlbum(serverId)) {
            return context.getString(com.miui.gallery.R.string.album_camera_name);
        } else if (Album.isScreenshotsAlbum(serverId)) {
            return context.getString(com.miui.gallery.R.string.album_screenshot_name);
        } else if (Album.isVideoAlbum(albumId)) {
            return context.getString(com.miui.gallery.R.string.album_videos_name);
        }
        return null;
    }

    /** The name of the favorites album (a virtual album); null when it cannot be read. */
    public static String getFavoritesAlbumName() {
        Album album = queryAlbumForPinned(GalleryApp.sGetAndroidContext(), String.valueOf(Album.ALBUM_ID_FAVORITES));
        return album == null ? null : album.getAlbumName();
    }

    /** The album (with its count and cover) that has this server id; null when there is none. */
    public static Album queryAlbumForPinnedByServerId(Context context, String serverId) {
        return queryAlbum("serverId=?", serverId);
    }

    /** The album's columns with the baby and people info of its extra JSON, under the names that Album reads. */
    public static final String[] ALBUM_PROJECTION = {
            "*",
            extraValue("peopleId") + " AS peopleId",
            extraValue("babyInfoJson") + " AS babyInfoJson",
            extraValue("thumbnailInfo") + " AS thumbnail_info_of_baby"
    };

    private static String extraValue(String key) {
        return "CASE WHEN json_valid(extra) THEN json_extract(extra, '$." + key + "') END";
    }

    private static Album queryAlbum(String selection, String arg) {
        if (TextUtils.isEmpty(arg)) {
            return null;
        }
        try (Cursor cursor = AlbumCacheManager.getInstance().query(ALBUM_PROJECTION, selection, new String[]{arg},
                null, null, null, "1")) {
            return cursor != null && cursor.moveToFirst() ? Album.fromCursor(cursor) : null;
        }
    }

    /** The ids of the screenshots album and of the screen recordings album, -1 for one that does not exist. */
    public static long[] queryScreenshotAlbumId() {
        return new long[]{AlbumCacheManager.getInstance().getScreenshotsAlbumId(),
                AlbumCacheManager.getInstance().getScreenRecordersAlbumId()};
    }

    /** The id of the album (not deleted) with this name, -1 when there is none. */
    public static long queryUnDeletedAlbumIdByName(Context context, String albumName) {
        return queryAlbumIdByAlbumName(context, albumName);
    }

    /**
     * The id of the album (not deleted) with this name, ignoring case, -1 when there is none; the albums that others
     * share with the account (the cache's ids from Album.OTHER_SHARE_ALBUM_ID_BASE on) are not the device's.
     */
    public static long queryAlbumIdByAlbumName(Context context, String albumName) {
        if (TextUtils.isEmpty(albumName)) {
            return -1;
        }
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"_id"},
                "name=? COLLATE NOCASE AND _id<?",
                new String[]{albumName, String.valueOf(Album.OTHER_SHARE_ALBUM_ID_BASE)}, null, null, "_id", "1")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** The server id of the album with this local id; null when it has none (not synced yet). */
    /** As getAlbumServerIdByLocalId(Context, long), for a local id as text; null for none. */
    public static String getAlbumServerIdByLocalId(Context context, String localId) {
        return TextUtils.isEmpty(localId) ? null : getAlbumServerIdByLocalId(context, Long.parseLong(localId));
    }

    public static String getAlbumServerIdByLocalId(Context context, long localId) {
        try (Cursor cursor = AlbumCacheManager.getInstance().query(new String[]{"serverId"}, "_id=?",
                new String[]{String.valueOf(localId)}, null, null, null, "1")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The album row (deleted or not) whose folder is this path; null when there is none. */
    public static DBAlbum getAlbumByLocalPath(Context context, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        return GalleryUtils.safeQuery(GalleryContract.Album.URI, null, "localPath = ? COLLATE NOCASE",
                new String[]{localPath}, null, cursor -> cursor != null && cursor.moveToFirst() ? new DBAlbum(cursor) : null);
    }

    /** Sets the values on the album rows that the selection picks; the count of rows changed. */
    public static int updateToLocalDBBy(ContentValues values, String selection) {
        return SafeDBUtil.safeUpdate(context(), GalleryContract.Album.URI, values, selection, null);
    }

    private static Context context() {
        return GalleryApp.sGetAndroidContext();
    }

    /**
     * A file that shows an album's cover: the cover path when its file is there, else the thumbnail (the original,
     * the micro thumbnail) of the media whose server id is coverId, in the gallery's or the shared media; null
     * when there is none.
     */
    public static String queryThumbnailPath(Context context, String coverPath, String coverId) {
        if (!TextUtils.isEmpty(coverPath) && new java.io.File(coverPath).exists()) {
            return coverPath;
        }
        if (context == null || TextUtils.isEmpty(coverId)) {
            return null;
        }
        String[] projection = {"thumbnailFile", "localFile", "microthumbfile"};
        for (android.net.Uri uri : new android.net.Uri[]{GalleryContract.Media.URI_ALL, GalleryContract.ShareImage.SHARE_URI}) {
            try (Cursor cursor = context.getContentResolver().query(uri, projection, "serverId = ?",
                    new String[]{coverId}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    for (int column = 0; column < projection.length; column++) {
                        String path = cursor.getString(column);
                        if (!TextUtils.isEmpty(path) && new java.io.File(path).exists()) {
                            return path;
                        }
                    }
                }
            } catch (RuntimeException e) {
                DefaultLogger.w("AlbumDataHelper", "queryThumbnailPath %s: %s", uri, e.getMessage());
            }
        }
        return null;
    }

    /** Whether the album's media come from a query of their own (the virtual albums), not from its localGroupId. */
    public static boolean isCustomQueryAlbum(long albumId) {
        return Album.isVirtualAlbum(albumId);
    }

    /** The server id of a system album (camera, screenshots, secret) by its local id; -1 for any other album. */
    public static long getSystemAlbumServerIdByLocalId(long localId) {
        String serverId = getAlbumServerIdByLocalId(context(), localId);
        return Album.isSystemAlbum(serverId) ? Long.parseLong(serverId) : -1L;
    }
}
