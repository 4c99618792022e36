/*
 * Wraps one cloud media row (an owned cloud item or a shared-album item) as a gallery MediaItem.
 * Each constructor turns a cursor row into a DBImage through createDBMediaItem, and every getter
 * reads from that one mDBMediaItem. File paths fall back from the downloaded file to the thumbnail
 * and then the micro thumbnail. Location, rotation and size come from the row's EXIF JSON.
 * Ownership checks compare the row's creator id and localFlag with the signed-in account. Deleting
 * does not remove the row: it clears the row's file columns and sets localFlag to 2 through the
 * subclass's base URI.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Utils;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryTimeUtils;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudMediaItem extends MediaItem {
    public static final String PROJECTION[]={"*"};
    /**
     * Backing row for every getter; updateContent refreshes it in place, so the object stays the
     * same for the item's lifetime.
     */
    protected DBImage mDBMediaItem;

    public CloudMediaItem(Path path, long version, Cursor cursor, boolean owner) {
        super(path, version);
        this.mDBMediaItem = createDBMediaItem(cursor , owner);
    }

    protected abstract Uri getBaseUri();

    protected abstract Uri getBaseUriForContentUri();

    /**
     * Queries the row whose _id equals id. When the cursor is null or has no rows, a placeholder
     * with id "-1" is built instead, so mDBMediaItem is set on every path through this
     * constructor.
     */
    public CloudMediaItem(Uri uri, Path path, long version, int id, boolean owner) {
        super(path, version);
        Cursor itemCursor = GalleryDBHelper.getItemCursor(GalleryAppImpl.sGetAndroidContext().getContentResolver(), uri, PROJECTION, "_id", id);
        if (itemCursor == null) {
            Log.d("CloudMediaItem", "CloudMediaItem - cannot get cursor for: " + path);
            this.mDBMediaItem = createDBMediaItem(null , owner);
            return;
        }
        try {
            // Only the first matching row is read; the cursor is closed in the finally block even
            // if building the DBImage throws.
            if (itemCursor.moveToNext()) {
                this.mDBMediaItem = createDBMediaItem(itemCursor , owner);
            } else {
                Log.e("CloudMediaItem", "cannot find data for: " + path);
                this.mDBMediaItem = createDBMediaItem(null , owner);
            }
        } finally {
            itemCursor.close();
        }
    }

    /**
     * A negative taken date counts as missing: with datetaken -1 and dateModified 1000, clustering
     * uses 1000.
     */
    public long getDateForTimeClusteringInMs() {
        return this.mDBMediaItem.getDatetaken() >= 0 ? this.mDBMediaItem.getDatetaken() : this.mDBMediaItem.getDateModified();
    }

    public long getDateModifiedInMs() {
        return this.mDBMediaItem.getDateModified();
    }

    public long getDateForCompare() {
        return this.mDBMediaItem.getMixedDateTime();
    }

    public boolean exists() {
        return new File(getFilePath()).exists();
    }

    public String getFilePath() {
        return getFilePath(this.mDBMediaItem , isImage());
    }

    /**
     * Prefers the downloaded original, but only if the path is non-empty and the file exists on
     * disk. Otherwise it returns the thumbnail path whenever it is non-empty, without checking the
     * disk. Only after that does it return the micro thumbnail path, which may itself be empty or
     * null.
     */
    protected static String getFilePath(DBImage dBCloud, boolean isImage) {
        String downloadFilePath = RequestCloudItem.getDownloadFilePath(dBCloud , isImage);
        if (TextUtils.isEmpty(downloadFilePath) || !new File(downloadFilePath).exists()) {
            downloadFilePath = dBCloud.getThumbnailFile();
            if (!TextUtils.isEmpty(downloadFilePath)) {
                return downloadFilePath;
            }
            return dBCloud.getMicroThumbnailFile();
        }
        return downloadFilePath;
    }

    /**
     * Unlike getFilePath, there is no thumbnail fallback: it returns null unless the downloaded
     * original exists on disk.
     */
    public String getOriginFilePath() {
        String downloadFilePath = RequestCloudItem.getDownloadFilePath(getDBCloud() , isImage());
        if(!TextUtils.isEmpty(downloadFilePath)&&new File(downloadFilePath).exists()){
            return downloadFilePath;
        }
        return null;
    }

    public String getCloudId() {
        return this.mDBMediaItem.getId();
    }

    public DBImage getDBCloud() {
        return this.mDBMediaItem;
    }

    public String getThumbnailFilePath() {
        return this.mDBMediaItem.getThumbnailFile();
    }

    public String getMicroThumbnailFilePath() {
        return this.mDBMediaItem.getMicroThumbnailFile();
    }

    public String getNameForDisplay() {
        return this.mDBMediaItem.getTitle();
    }

    public String getNameForCompare() {
        return getFileName();
    }

    public final String getFileName() {
        return this.mDBMediaItem.getFileName();
    }

    public int getLocalFlag() {
        return this.mDBMediaItem.getLocalFlag();
    }

    /**
     * Needs both the value key and its hemisphere reference key in the EXIF JSON. If either is
     * missing or the JSON read fails, the result is 0.0, the same as a coordinate of zero.
     */
    private double getGpsFloatValue(String tag, String ref) {
        JSONObject jsonObject = this.mDBMediaItem.getExifInfo();
        try {
            if (jsonObject.has(tag) && jsonObject.has(ref)) {
                return (double) convertRationalLatLonToFloat(jsonObject.getString(tag), jsonObject.getString(ref));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0.0d;
    }

    protected double getLatitude() {
        return getGpsFloatValue("GPSLatitude", "GPSLatitudeRef");
    }

    protected double getLongitude() {
        return getGpsFloatValue("GPSLongitude", "GPSLongitudeRef");
    }

    /**
     * The caller supplies an array of at least two slots: index 0 receives the latitude and index
     * 1 the longitude.
     */
    public void getLatLong(double[] latLong) {
        latLong[0] = getLatitude();
        latLong[1] = getLongitude();
    }

    protected boolean updateContent(Cursor cursor) {
        if (this.mDBMediaItem == null) {
            Log.e("CloudMediaItem", "mDBCloud is null while updateContent, mPath=" + this.mPath);
        }
        // reloadData reports whether the row changed. Only then is mDataVersion advanced, so
        // callers that compare versions see the item as changed only when its data did.
        boolean reloadData = this.mDBMediaItem.reloadData(cursor);
        if (reloadData) {
            this.mDataVersion = nextVersionNumber();
        }
        return reloadData;
    }

    /**
     * Adds the title, then a date formatted from dateModified when it is non-negative. The
     * location is added only when GalleryUtils.isValidLocation accepts it, so a missing GPS pair
     * of 0.0 and 0.0 can still be dropped. The size is added only when positive.
     */
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(4, this.mDBMediaItem.getTitle());
        if (this.mDBMediaItem.getDateModified() >= 0) {
            details.addDetail(2, GalleryTimeUtils.getTakenDateTimeLT(this.mDBMediaItem.getDateModified()));
        }
        double[] latLong = new double[2];
        getLatLong(latLong);
        if (GalleryUtils.isValidLocation(latLong[0], latLong[1])) {
            details.addDetail(3, latLong);
        }
        if (this.mDBMediaItem.getSize() > 0) {
            details.addDetail(13, Long.valueOf(this.mDBMediaItem.getSize()));
        }
        return details;
    }

    public String getMimeType() {
        return this.mDBMediaItem.getMimeType();
    }

    public long getSize() {
        return this.mDBMediaItem.getSize();
    }

    /**
     * The EXIF "orientation" integer is mapped to degrees by Utils.exifOrientationToDegrees;
     * without that key the rotation is 0.
     */
    public int getRotation() {
        Integer jsonExifInteger = getJsonExifInteger("orientation");
        return jsonExifInteger == null ? 0 : Utils.exifOrientationToDegrees(jsonExifInteger.intValue());
    }

    protected int getJsonExifInt(String key) {
        Integer jsonExifInteger = getJsonExifInteger(key);
        return jsonExifInteger == null ? 0 : jsonExifInteger.intValue();
    }

    /**
     * Returns null both when the key is absent and when its value cannot be read as an int.
     * getJsonExifInt turns either case into 0.
     */
    protected Integer getJsonExifInteger(String key) {
        try {
            if (this.mDBMediaItem.getExifInfo().has(key)) {
                return Integer.valueOf(this.mDBMediaItem.getExifInfo().getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getJsonExifString(String key) {
        try {
            if (this.mDBMediaItem.getExifInfo().has(key)) {
                return this.mDBMediaItem.getExifInfo().getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Width and height come from the EXIF keys "imageWidth" and "imageLength"; when a key is
     * absent the getter returns 0.
     */
    public int getWidth() {
        return getJsonExifInt("imageWidth");
    }

    public int getHeight() {
        return getJsonExifInt("imageLength");
    }

    public Uri getContentUriForGallery() {
        return getBaseUriForContentUri().buildUpon().appendPath(this.mDBMediaItem.getId()).build();
    }

    public Uri getContentUriForExternal() {
        return Uri.fromFile(new File(getFilePath()));
    }

    public void delete(Activity activity) {
        GalleryUtils.assertNotInRenderThread();
        DeleteCloudMediaItem deleteCloudMediaItem = new DeleteCloudMediaItem();
        deleteCloudMediaItem.delete();
    }

    public void delete() {
        delete(null);
    }

    /**
     * Any non-shared item passes through isOwner; a shared item passes only if isMine accepts it.
     */
    public final boolean canDelete() {
        return isOwner() || isMine();
    }

    public boolean isValid() {
        return this.mDBMediaItem != null;
    }

    /**
     * Parses three comma-separated rationals as degrees, minutes and seconds. For example,
     * "30/1,15/1,3600/100" gives 30 + 15/60 + 36/3600 = 30.26. Empty input, fewer than three
     * parts, a part without a slash, or a non-numeric part all yield 0.0.
     */
    public static float convertRationalLatLonToFloat(String rationalString, String ref) {
        if (TextUtils.isEmpty(rationalString) || TextUtils.isEmpty(ref)) {
            return 0.0f;
        }
        try {
            String[] parts = rationalString.split(",");
            String[] fraction = parts[0].split("/");
            double degrees = Double.parseDouble(fraction[0].trim()) / Double.parseDouble(fraction[1].trim());
            fraction = parts[1].split("/");
            degrees += (Double.parseDouble(fraction[0].trim()) / Double.parseDouble(fraction[1].trim())) / 60.0d;
            fraction = parts[2].split("/");
            degrees += (Double.parseDouble(fraction[0].trim()) / Double.parseDouble(fraction[1].trim())) / 3600.0d;
            // Only the exact refs "S" and "W" negate the value, so with ref "S" the example above
            // becomes -30.26; any other non-empty ref keeps it positive.
            return !ref.equals("S") && !ref.equals("W") ? (float) degrees : (float) (-degrees);
        } catch (NumberFormatException e) {
            return 0.0f;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0.0f;
        }
    }

    private static final boolean isCreatorFromAlbumOwner(DBImage image) {
        return TextUtils.isEmpty(image.getCreatorId()) && isSynced(image);
    }

    private static final boolean isSynced(DBImage image) {
        return image.getLocalFlag() == 0;
    }

    private static final boolean isCreatorEqualsCurrentAccount(DBImage image) {
        return TextUtils.equals(GalleryCloudUtils.getAccountName(), image.getCreatorId());
    }

    public final boolean isMine() {
        return isMine(this.mDBMediaItem);
    }

    /**
     * A non-shared row counts as mine if its creator id is empty and localFlag is 0, if the
     * creator equals the current account, or if localFlag is non-zero. A shared row counts only
     * through the last two tests.
     */
    public static final boolean isMine(DBImage image) {
        return !image.isShareItem() ? isCreatorFromAlbumOwner(image) || isCreatorEqualsCurrentAccount(image) || !isSynced(image) : isCreatorEqualsCurrentAccount(image) || !isSynced(image);
    }

    private boolean isOwner() {
        return !this.mDBMediaItem.isShareItem();
    }

    /**
     * Resolves a display name for the creator and falls back to the raw creator id when UserInfo
     * has no name for it. An owned row with no creator id gets the localized unknown-user string.
     * A shared row with no creator id takes the creatorId of its share album, looked up by
     * shareAlbumId.
     */
    protected final String getOwnerName() {
        String creatorId;
        String userName;
        if (isOwner()) {
            creatorId = this.mDBMediaItem.getCreatorId();
            if (TextUtils.isEmpty(creatorId)) {
                return GalleryAppImpl.sGetAndroidContext().getResources().getString(R.string.unkown_user_name);
            }
            userName = UserInfo.findUserName(creatorId);
            if (TextUtils.isEmpty(userName)) {
                return creatorId;
            }
            return userName;
        }
        creatorId = this.mDBMediaItem.getCreatorId();
        if (TextUtils.isEmpty(creatorId)) {
            // Items without a creator belong to whoever created the shared album
            creatorId = CloudUtils.getStringColumnValue(GalleryCloudUtils.SHARE_ALBUM_URI, "creatorId", "albumId", this.mDBMediaItem.getShareAlbumId());
        }
        userName = UserInfo.findUserName(creatorId);
        if (TextUtils.isEmpty(userName)) {
            return creatorId;
        }
        return userName;
    }

    /**
     * isMyCloud picks the DBCloud row type, otherwise DBShareImage. A null cursor produces a
     * placeholder with id "-1" rather than null.
     */
    protected DBImage createDBMediaItem(Cursor cursor, boolean isMyCloud) {
        if (isMyCloud) {
            if (cursor == null) {
                return new DBCloud("-1");
            } else {
                return new DBCloud(cursor);
            }

        } else if (cursor == null) {
            return new DBShareImage("-1");
        } else {
            return new DBShareImage(cursor);
        }

    }
    /**
     * Inner class, so delete() acts on the enclosing item's row and its getBaseUri().
     */
    public class DeleteCloudMediaItem implements AppHelper.DeleteDatabaseInfo{
        public void delete() {
            com.miui.gallery.common.Log.cloudPerf("CloudMediaItem", "local delete item start:" + CloudMediaItem.this.getFileName());
            ContentValues contentValues = new ContentValues();
            contentValues.putNull("microthumbfile");
            contentValues.putNull("thumbnailFile");
            contentValues.putNull("downloadFile");
            contentValues.put("localFlag", Integer.valueOf(2));
            // The row stays in the table: its three file columns are set to null and localFlag is
            // set to 2, matched by the item's id.
            GalleryUtils.safeUpdate(getBaseUri(), contentValues, "_id = ?", new String[]{CloudMediaItem.this.mDBMediaItem.getId()});
        }
    }

}
