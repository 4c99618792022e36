package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.data.local.DBItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A media row of the gallery's database (the cloud table, or a shared album's shareImage table), read from a cursor
 * by column name. The fields keep the row's values under their column names, so a list of items also goes through
 * Gson as it is (the secret album's backup). The EXIF columns are kept as the cloud's EXIF object: the cloud's tag
 * names (see {@link #sExifDataConst}) with the column values.
 */
public abstract class DBImage implements DBItem {
    /** localGroupId of the secret album. */
    public static final String SECRET_ALBUM_ID = "-1000";
    public static final int SERVER_TYPE_IMAGE = 1;
    public static final int SERVER_TYPE_VIDEO = 2;
    private static final int LOCAL_FLAG_TRASHED = 2;
    private static final String SERVER_STATUS_DELETED = "deleted";

    /** One EXIF value: its column in the cloud table, its tag name in the cloud's EXIF object and in a file's EXIF. */
    public static class ExifDataConst {
        public final String columnName;
        public final String cloudTagName;
        public final String exifTagName;
        /** True for INTEGER columns. */
        public final boolean isInteger;

        public ExifDataConst(String columnName, String cloudTagName, String exifTagName, boolean isInteger) {
            this.columnName = columnName;
            this.cloudTagName = cloudTagName;
            this.exifTagName = exifTagName;
            this.isInteger = isInteger;
        }
    }

    public static final ExifDataConst[] sExifDataConst = {
            new ExifDataConst("exifImageWidth", "imageWidth", ExifInterface.TAG_IMAGE_WIDTH, true),
            new ExifDataConst("exifImageLength", "imageLength", ExifInterface.TAG_IMAGE_LENGTH, true),
            new ExifDataConst("exifOrientation", "orientation", ExifInterface.TAG_ORIENTATION, true),
            new ExifDataConst("exifGPSLatitude", "GPSLatitude", ExifInterface.TAG_GPS_LATITUDE, false),
            new ExifDataConst("exifGPSLatitudeRef", "GPSLatitudeRef", ExifInterface.TAG_GPS_LATITUDE_REF, false),
            new ExifDataConst("exifGPSLongitude", "GPSLongitude", ExifInterface.TAG_GPS_LONGITUDE, false),
            new ExifDataConst("exifGPSLongitudeRef", "GPSLongitudeRef", ExifInterface.TAG_GPS_LONGITUDE_REF, false),
            new ExifDataConst("exifGPSAltitude", "GPSAltitude", ExifInterface.TAG_GPS_ALTITUDE, false),
            new ExifDataConst("exifGPSAltitudeRef", "GPSAltitudeRef", ExifInterface.TAG_GPS_ALTITUDE_REF, true),
            new ExifDataConst("exifGPSTimeStamp", "GPSTimeStamp", ExifInterface.TAG_GPS_TIMESTAMP, false),
            new ExifDataConst("exifGPSDateStamp", "GPSDateStamp", ExifInterface.TAG_GPS_DATESTAMP, false),
            new ExifDataConst("exifGPSProcessingMethod", "GPSProcessingMethod", ExifInterface.TAG_GPS_PROCESSING_METHOD, false),
            new ExifDataConst("exifMake", "make", ExifInterface.TAG_MAKE, false),
            new ExifDataConst("exifModel", "model", ExifInterface.TAG_MODEL, false),
            new ExifDataConst("exifFlash", "flash", ExifInterface.TAG_FLASH, true),
            new ExifDataConst("exifDateTime", "dateTime", ExifInterface.TAG_DATETIME, false),
            new ExifDataConst("exifExposureTime", "exposureTime", ExifInterface.TAG_EXPOSURE_TIME, false),
            new ExifDataConst("exifAperture", "FNumber", ExifInterface.TAG_F_NUMBER, false),
            new ExifDataConst("exifISOSpeedRatings", "ISOSpeedRatings", ExifInterface.TAG_ISO_SPEED_RATINGS, false),
            new ExifDataConst("exifFocalLength", "focalLength", ExifInterface.TAG_FOCAL_LENGTH, false),
            new ExifDataConst("exifWhiteBalance", "whiteBalance", ExifInterface.TAG_WHITE_BALANCE, true),
            new ExifDataConst("exifEquivalentFocalLength", "equivalentFocalLength",
                    ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, true),
    };

    protected String id;
    protected long groupId;
    protected long size;
    protected long dateModified;
    protected String mimeType;
    protected String title;
    protected String description;
    protected String fileName;
    protected long dateTaken;
    protected int duration;
    protected String serverId;
    protected int serverType;
    protected String serverStatus;
    protected long serverTag;
    protected String sha1;
    protected String microthumbfile;
    protected String thumbnailFile;
    protected String localFile;
    protected int localFlag;
    protected String localGroupId;
    protected String localImageId;
    protected String creatorId;
    protected long mixedDateTime;
    protected String location;
    protected String extraGPS;
    protected String address;
    protected long attributes;
    protected String lables;
    protected byte[] secretKey;
    protected String appKey;
    protected long specialTypeFlags;
    protected String editedColumns;
    protected String mediaStoreFileId;
    protected long deleteTime;
    protected String googleMediaId;
    protected String sourcePkg;
    protected int ubiSubImageCount;
    protected int ubiSubIndex;
    protected int ubiFocusIndex = -1;
    protected Map<String, String> exifInfo = new LinkedHashMap<>();
    /** Set while a request runs: the album's server id that an upload goes to, the share id that it got. */
    protected transient String requestAlbumId;
    protected transient String shareId;

    /** A placeholder row with only an id (e.g. "-1" for a missing row). */
    public DBImage(String id) {
        this.id = id;
    }

    public DBImage(Cursor cursor) {
        reloadData(cursor);
    }

    /** The provider URI of the row's table. */
    public abstract Uri getBaseUri();

    public abstract boolean isShareItem();

    /**
     * Reads the row at the cursor's position (columns that the cursor lacks keep their value).
     *
     * @return whether any value changed
     */
    public boolean reloadData(Cursor cursor) {
        Object[] before = snapshot();
        id = getString(cursor, "_id", id);
        groupId = getLong(cursor, "groupId", groupId);
        size = getLong(cursor, "size", size);
        dateModified = getLong(cursor, "dateModified", dateModified);
        mimeType = getString(cursor, "mimeType", mimeType);
        title = getString(cursor, "title", title);
        description = getString(cursor, "description", description);
        fileName = getString(cursor, "fileName", fileName);
        dateTaken = getLong(cursor, "dateTaken", dateTaken);
        duration = (int) getLong(cursor, "duration", duration);
        serverId = getString(cursor, "serverId", serverId);
        serverType = (int) getLong(cursor, "serverType", serverType);
        serverStatus = getString(cursor, "serverStatus", serverStatus);
        serverTag = getLong(cursor, "serverTag", serverTag);
        sha1 = getString(cursor, "sha1", sha1);
        microthumbfile = getString(cursor, "microthumbfile", microthumbfile);
        thumbnailFile = getString(cursor, "thumbnailFile", thumbnailFile);
        localFile = getString(cursor, "localFile", localFile);
        localFlag = (int) getLong(cursor, "localFlag", localFlag);
        localGroupId = getString(cursor, "localGroupId", localGroupId);
        localImageId = getString(cursor, "localImageId", localImageId);
        creatorId = getString(cursor, "creatorId", creatorId);
        mixedDateTime = getLong(cursor, "mixedDateTime", mixedDateTime);
        location = getString(cursor, "location", location);
        extraGPS = getString(cursor, "extraGPS", extraGPS);
        address = getString(cursor, "address", address);
        attributes = getLong(cursor, "attributes", attributes);
        lables = getString(cursor, "lables", lables);
        appKey = getString(cursor, "appKey", appKey);
        specialTypeFlags = getLong(cursor, "specialTypeFlags", specialTypeFlags);
        editedColumns = getString(cursor, "editedColumns", editedColumns);
        mediaStoreFileId = getString(cursor, "media_store_file_id", mediaStoreFileId);
        deleteTime = getLong(cursor, "delete_time", deleteTime);
        googleMediaId = getString(cursor, "google_media_id", googleMediaId);
        sourcePkg = getString(cursor, "source_pkg", sourcePkg);
        ubiSubImageCount = (int) getLong(cursor, "ubiSubImageCount", ubiSubImageCount);
        ubiSubIndex = (int) getLong(cursor, "ubiSubIndex", ubiSubIndex);
        ubiFocusIndex = (int) getLong(cursor, "ubiFocusIndex", ubiFocusIndex);
        int keyIndex = cursor.getColumnIndex("secretKey");
        if (keyIndex >= 0) {
            secretKey = cursor.isNull(keyIndex) ? null : cursor.getBlob(keyIndex);
        }
        if (exifInfo == null) {
            exifInfo = new LinkedHashMap<>();
        }
        for (ExifDataConst exif : sExifDataConst) {
            int index = cursor.getColumnIndex(exif.columnName);
            if (index < 0) {
                continue;
            }
            if (cursor.isNull(index)) {
                exifInfo.remove(exif.cloudTagName);
            } else {
                exifInfo.put(exif.cloudTagName, cursor.getString(index));
            }
        }
        return !Arrays.deepEquals(before, snapshot());
    }

    private Object[] snapshot() {
        return new Object[]{id, groupId, size, dateModified, mimeType, title, description, fileName, dateTaken,
                duration, serverId, serverType, serverStatus, serverTag, sha1, microthumbfile, thumbnailFile,
                localFile, localFlag, localGroupId, localImageId, creatorId, mixedDateTime, location, extraGPS,
                address, attributes, lables, appKey, specialTypeFlags, editedColumns, mediaStoreFileId, deleteTime,
                googleMediaId, sourcePkg, ubiSubImageCount, ubiSubIndex, ubiFocusIndex, secretKey,
                exifInfo == null ? null : exifInfo.toString()};
    }

    private static String getString(Cursor cursor, String column, String current) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return current;
        }
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column, long current) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return current;
        }
        return cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    @Override
    public String getId() {
        return id;
    }

    /** Unique among the items of all tables (a download queue holds both). */
    public String getTagId() {
        return getBaseUri() + "/" + id;
    }

    /** The id that the server knows the item by. */
    public String getRequestId() {
        return serverId;
    }

    /** The id that a download request names: the item's own server id. */
    public String getDownloadRequestId() {
        return serverId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The file's name under its sha1, keeping the file name's extension. */
    public String getSha1FileName() {
        String extension = "";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                extension = fileName.substring(dot);
            }
        }
        return sha1 + extension;
    }

    public long getDatetaken() {
        return dateTaken;
    }

    public int getDuration() {
        return duration;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getServerType() {
        return serverType;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public long getServerTag() {
        return serverTag;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getMicroThumbnailFile() {
        return microthumbfile;
    }

    public String getThumbnailFile() {
        return thumbnailFile;
    }

    public void setThumbnailFile(String thumbnailFile) {
        this.thumbnailFile = thumbnailFile;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getLocalFlag() {
        return localFlag;
    }

    public String getLocalGroupId() {
        return localGroupId;
    }

    public String getLocalImageId() {
        return localImageId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public long getMixedDateTime() {
        return mixedDateTime;
    }

    public String getExtraGps() {
        return extraGPS;
    }

    public String getAddress() {
        return address;
    }

    public long getAttributes() {
        return attributes;
    }

    public String getLables() {
        return lables;
    }

    public byte[] getSecretKey() {
        return secretKey;
    }

    /** The row's own secret key, null when it has none (no key is made for it). */
    public byte[] getSecretKeyNoGenerate() {
        return secretKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public long getSpecialTypeFlags() {
        return specialTypeFlags;
    }

    public String getEditedColumns() {
        return editedColumns;
    }

    public String getMediaStoreFileId() {
        return mediaStoreFileId;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public String getGoogleMediaId() {
        return googleMediaId;
    }

    public String getSourcePkg() {
        return sourcePkg;
    }

    /** The server id of the album that the item belongs to. */
    public String getAlbumId() {
        return String.valueOf(groupId);
    }

    /** The shared album's id; only shared items have one. */
    public String getShareAlbumId() {
        return null;
    }

    public void setRequestAlbumId(String requestAlbumId) {
        this.requestAlbumId = requestAlbumId;
    }

    public String getRequestAlbumId() {
        return requestAlbumId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareId() {
        return shareId;
    }

    /** An item in the trash: moved there locally (localFlag 2) or deleted in the cloud. */
    public boolean isDeleteItem() {
        return localFlag == LOCAL_FLAG_TRASHED || SERVER_STATUS_DELETED.equals(serverStatus);
    }

    public boolean isVideoType() {
        return serverType == SERVER_TYPE_VIDEO;
    }

    /** A media row (image or video), not an album row. */
    public boolean isItemType() {
        return serverType == SERVER_TYPE_IMAGE || serverType == SERVER_TYPE_VIDEO;
    }

    public boolean isSecretItem() {
        return SECRET_ALBUM_ID.equals(localGroupId);
    }

    public boolean isUbiFocus() {
        return ubiSubImageCount > 0;
    }

    /** A frame of an ubifocus image; the rows of the cloud and shareImage tables are whole images. */
    public boolean isSubUbiFocus() {
        return false;
    }

    public int getSubUbiImageCount() {
        return ubiSubImageCount;
    }

    public int getSubUbiIndex() {
        return ubiSubIndex;
    }

    public int getFocusIndex() {
        return ubiFocusIndex;
    }

    /** The cloud's EXIF object of the item: its tag names with the row's values. */
    public JSONObject getExifInfo() {
        JSONObject json = new JSONObject();
        if (exifInfo == null) {
            return json;
        }
        for (ExifDataConst exif : sExifDataConst) {
            String value = exifInfo.get(exif.cloudTagName);
            if (value == null) {
                continue;
            }
            try {
                if (exif.isInteger) {
                    json.put(exif.cloudTagName, Integer.parseInt(value.trim()));
                } else {
                    json.put(exif.cloudTagName, value);
                }
            } catch (NumberFormatException | JSONException e) {
                // a value that is no number is left out
            }
        }
        return json;
    }

    /** An integer of the EXIF object, or null when the item has none under that name. */
    public Integer getJsonExifInteger(String key) {
        JSONObject exif = getExifInfo();
        if (!exif.has(key)) {
            return null;
        }
        try {
            return exif.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /** An integer of the EXIF object, or the default when the item has none under that name. */
    public int getJsonExifInteger(String key, int defaultValue) {
        Integer value = getJsonExifInteger(key);
        return value == null ? defaultValue : value;
    }

    /** The item's place: its location name, address and extra GPS, where it has them. */
    public JSONObject getGeoInfo() throws JSONException {
        JSONObject geo = new JSONObject();
        if (!TextUtils.isEmpty(location)) {
            geo.put("location", location);
        }
        if (!TextUtils.isEmpty(address)) {
            geo.put("address", address);
        }
        if (!TextUtils.isEmpty(extraGPS)) {
            geo.put("extraGPS", extraGPS);
        }
        return geo;
    }

    /** The item's values as the cloud request's content: the columns under their names, EXIF as an object. */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fileName", fileName);
        json.put("title", title);
        json.put("description", description);
        json.put("mimeType", mimeType);
        json.put("size", size);
        json.put("sha1", sha1);
        json.put("dateTaken", dateTaken);
        json.put("dateModified", dateModified);
        json.put("groupId", groupId);
        json.put("serverType", serverType);
        if (isVideoType()) {
            json.put("duration", duration);
        }
        json.put("exifInfo", getExifInfo());
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", serverId=" + serverId + ", fileName=" + fileName
                + ", localFlag=" + localFlag + ", serverStatus=" + serverStatus + "}";
    }
}
