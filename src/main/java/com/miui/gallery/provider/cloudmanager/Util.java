package com.miui.gallery.provider.cloudmanager;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.util.StorageUtil;

import java.io.File;

/** Helpers of the cloud manager's methods and tasks. */
public final class Util {

    private Util() {
    }

    /** The values of the given columns of the cursor's current row, each with its own type; absent columns are skipped. */
    public static ContentValues copyOf(String[] projection, Cursor cursor) {
        ContentValues values = new ContentValues();
        for (String column : projection) {
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                continue;
            }
            switch (cursor.getType(index)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(index));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(index));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(index));
                    break;
                default:
                    values.put(column, cursor.getString(index));
                    break;
            }
        }
        return values;
    }

    /** The values for a log line: the secret key and the GPS values are masked. */
    public static String desensitization(ContentValues values) {
        if (values == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : values.keySet()) {
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=');
            if ("secretKey".equals(key) || key.startsWith("exifGPS") || "location".equals(key) || "address".equals(key)) {
                builder.append("***");
            } else {
                builder.append(values.get(key));
            }
        }
        return builder.append('}').toString();
    }

    /** How many of the per-item results are ids (positive); the others are error codes. */
    public static int getValidCount(long[] results) {
        int count = 0;
        if (results != null) {
            for (long result : results) {
                if (result > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The folder (relative to a storage root) where an album's files go when its row has no path of its own: the
     * sharer folder for an album that someone else shares, else the album's name under the owner folder.
     */
    public static String genRelativePath(String albumName, boolean isOtherShare) {
        if (isOtherShare) {
            return StorageUtil.CLOUD_SHARER_DOWNLOAD_FOLDER;
        }
        return StorageUtil.CLOUD_OWNER_DOWNLOAD_FOLDER + File.separator + albumName;
    }
}
