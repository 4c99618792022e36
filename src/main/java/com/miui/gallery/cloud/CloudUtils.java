package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.UriUtil;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * The old app's cloud helpers, only the members whose callers compile without the old GL app (written from them):
 * album names of the cloud table, limited query uris, and whether a file still waits for its upload. The rest of
 * the old helper (requests to the cloud, its database updates) is used only by GL-era pages and sync, which stay
 * out until their data classes come in.
 */
public class CloudUtils {
    /** localFlag of a row whose file is waiting to be uploaded. */
    private static final int LOCAL_FLAG_WAIT_UPLOAD = 8;

    public static Uri getLimitUri(Uri uri, int limit) {
        return UriUtil.appendLimit(uri, limit);
    }

    public static Uri getLimitUri(Uri uri, int limit, int offset) {
        return UriUtil.appendLimit(uri, limit, offset);
    }

    public static boolean isSystemAlbum(long serverId) {
        return Album.isSystemAlbum(String.valueOf(serverId));
    }

    /** The localized name of a system album (camera, screenshots); null for any other album. */
    public static String getDefaultCloudGroupTitle(long serverId) {
        String id = String.valueOf(serverId);
        Context context = GalleryApp.sGetAndroidContext();
        if (Album.SERVER_ID_CAMERA.equals(id)) {
            return context.getString(R.string.album_camera_name);
        }
        if (Album.SERVER_ID_SCREENSHOTS.equals(id)) {
            return context.getString(R.string.album_screenshot_name);
        }
        return null;
    }

    /** The name an album shows: a system album's localized name, else its own title. */
    public static String getCloudGroupName(long serverId, String title) {
        String name = getDefaultCloudGroupTitle(serverId);
        return name != null ? name : title;
    }

    /** Whether the cloud table holds a row for this file that is still waiting for its upload. */
    public static boolean isFileNeedUpload(String filepath) {
        Context context = GalleryApp.sGetAndroidContext();
        try (Cursor cursor = context.getContentResolver().query(
                getLimitUri(GalleryContract.Cloud.CLOUD_URI, 1), new String[]{"_id"},
                "localFile = ? COLLATE NOCASE AND localFlag = ?",
                new String[]{filepath, String.valueOf(LOCAL_FLAG_WAIT_UPLOAD)}, null)) {
            return cursor != null && cursor.moveToNext();
        }
    }

    /**
     * The account's token for another service of the account (its service id, e.g. the AI image service's), as the
     * account service issued it ("authToken,security"); null when it holds none.
     */
    public static GalleryExtendedAuthToken getExtToken(Context context, Account account, String sid) {
        return com.miui.gallery.cloud.utils.CloudUtils.getExtToken(context, account, sid);
    }

    /** The gallery service's token of the account; null when it holds none. */
    public static GalleryExtendedAuthToken getExtToken(Context context, Account account) {
        return com.miui.gallery.cloud.utils.CloudUtils.getExtToken(context, account);
    }

    /** A GET of the gallery service, as cloud.utils.CloudUtils.getFromXiaomi. */
    public static JSONObject getFromXiaomi(String url, List<NameValuePair> params, Account account,
            GalleryExtendedAuthToken token, int retryTimes, boolean needReRequest) throws IOException, JSONException {
        return com.miui.gallery.cloud.utils.CloudUtils.getFromXiaomi(url, params, account, token, retryTimes,
                needReRequest);
    }

    /** A POST of the gallery service, as cloud.utils.CloudUtils.postToXiaomi. */
    public static JSONObject postToXiaomi(String url, List<NameValuePair> params, JSONObject body, Account account,
            GalleryExtendedAuthToken token, int retryTimes, boolean needReRequest) throws IOException, JSONException {
        return com.miui.gallery.cloud.utils.CloudUtils.postToXiaomi(url, params, body, account, token, retryTimes,
                needReRequest);
    }

    /** The server deleted the person of the server id: its row of the people table (uri) goes. */
    public static int updateToPeopleFaceDBForDeleteItem(Uri uri, ContentValues values, String serverId) {
        return GalleryApp.sGetAndroidContext().getContentResolver().delete(uri, "serverClusterId = ?",
                new String[]{serverId});
    }

    /** The row (uri, _id) takes the values that the server answered; no values change nothing. */
    public static int updateToLocalDBForSync(Uri uri, ContentValues values, long id) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        return GalleryApp.sGetAndroidContext().getContentResolver().update(uri, values, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    /** A GET of a service that has its own token (serviceToken): as cloud.utils.CloudUtils.getFromXiaomi with it. */
    public static JSONObject getFromXiaomi(String url, List<NameValuePair> params, Account account,
            GalleryExtendedAuthToken token, int retryTimes, boolean needReRequest, GalleryExtendedAuthToken serviceToken)
            throws IOException, JSONException {
        return com.miui.gallery.cloud.utils.CloudUtils.getFromXiaomi(url, params, account, token, retryTimes,
                needReRequest, serviceToken);
    }

    /** A POST of the JSON body to a service that has its own token (serviceToken). */
    public static JSONObject postToXiaomi(String url, List<NameValuePair> params, JSONObject body, Account account,
            GalleryExtendedAuthToken token, int retryTimes, boolean needReRequest, int encryptType,
            GalleryExtendedAuthToken serviceToken) throws IOException, JSONException {
        return com.miui.gallery.cloud.utils.CloudUtils.postToXiaomi(url, params, body, account,
                serviceToken != null ? serviceToken : token, retryTimes, needReRequest);
    }

    /** The first row of the table (uri) whose column holds the value; null when there is none. */
    public static com.miui.gallery.data.DBImage getItem(Uri uri, Context context, String column, String value) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, column + " = ?", new String[]{value},
                null)) {
            return cursor != null && cursor.moveToFirst() ? new com.miui.gallery.data.DBCloud(cursor) : null;
        }
    }

    /**
     * The server id ("albumId") of the shared album that holds the item (its local group id, uniform or the share
     * table's own _id); null when the album has none yet.
     */
    public static String getShareAlbumIdByLocalId(Context context, com.miui.gallery.data.remote.RequestCloudItem item) {
        String localId = item.dbCloud.getLocalGroupId();
        if (android.text.TextUtils.isEmpty(localId) || !android.text.TextUtils.isDigitsOnly(localId)) {
            return null;
        }
        long id = com.miui.gallery.provider.ShareAlbumHelper.getOriginalAlbumId(Long.parseLong(localId));
        try (Cursor cursor = context.getContentResolver().query(GalleryContract.ShareAlbum.OTHER_SHARE_URI,
                new String[]{"albumId"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The longer side of a big thumbnail (the size the slimmed photo keeps on the device). */
    private static final int BIG_THUMBNAIL_SIZE = 1920;

    /** The original's SHA-1 that a thumbnail keeps in its Exif user comment; null for none or an unreadable file. */
    public static String readSha1FromExif(String path) {
        if (android.text.TextUtils.isEmpty(path) || !new java.io.File(path).isFile()) {
            return null;
        }
        try {
            com.miui.gallery.util.ExifUtil.UserCommentData data = com.miui.gallery.util.ExifUtil.getUserCommentData(path);
            return data != null ? data.getSha1() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Makes the big thumbnail of an image: the image decoded to at most {@link #BIG_THUMBNAIL_SIZE} on its longer
     * side, saved as a JPEG named {@code fileName} in {@code folder}, with the original's metadata written by
     * {@code metaWriter}. Returns the thumbnail's path, or null when the image can't be decoded or written.
     */
    public static String buildBigThumbnailForImage(String localFilePath, String sha1, String folder, String fileName,
            ThumbnailMetaWriter metaWriter) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(localFilePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= BIG_THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(localFilePath, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, BIG_THUMBNAIL_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        java.io.File out = new java.io.File(folder, fileName);
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(out)) {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream)) {
                out.delete();
                return null;
            }
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            bitmap.recycle();
        }
        if (metaWriter != null && !metaWriter.write(out.getAbsolutePath())) {
            out.delete();
            return null;
        }
        return out.getAbsolutePath();
    }

    /** A system album's (default group's) special local id: its server id negated (camera 1 gives -1). */
    public static long getDefaultGroupSpecialCloudId(long groupId) {
        return isSystemAlbum(groupId) ? -groupId : 0;
    }

    /**
     * Puts the file into the cloud table of its album (localGroupId) with the local flag (8: waiting for upload),
     * unless the album already holds a row of the same content (sha1); the new row's uri, or null.
     */
    public static Uri saveToCloudUniquely(Context context, String path, long groupId, int serverType,
            String localGroupId, int localFlag, boolean isShare) {
        java.io.File file = new java.io.File(path);
        String sha1 = com.miui.gallery.util.FileUtils.getSha1(path);
        Uri uri = isShare ? GalleryContract.ShareImage.SHARE_URI : GalleryContract.Cloud.CLOUD_URI;
        try (Cursor cursor = context.getContentResolver().query(getLimitUri(uri, 1), new String[]{"_id"},
                "localGroupId = ? AND sha1 = ?", new String[]{localGroupId, String.valueOf(sha1)}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return null;
            }
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("localFile", path);
        values.put("fileName", file.getName());
        values.put("title", com.miui.gallery.util.GalleryUtils.getFileNameWithoutExt(file.getName()));
        values.put("size", file.length());
        values.put("sha1", sha1);
        values.put("serverType", serverType);
        values.put("localGroupId", localGroupId);
        values.put("localFlag", localFlag);
        values.put("dateModified", file.lastModified());
        if (groupId > 0) {
            values.put("groupId", groupId);
        }
        return context.getContentResolver().insert(uri, values);
    }
}
