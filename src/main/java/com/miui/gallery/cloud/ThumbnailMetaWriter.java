package com.miui.gallery.cloud;

import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.Log;

import java.io.IOException;

/**
 * Writes an original's metadata into the Exif of its thumbnail: the orientation, the capture date (the Exif date,
 * else the row's mixed date), the GPS date and time stamps, and the original's SHA-1 and file name in the user
 * comment ({@link ExifUtil.UserCommentData}), by which the thumbnail is known again.
 */
public class ThumbnailMetaWriter {
    private static final String TAG = "ThumbnailMetaWriter";

    private final String mSha1;
    private final String mFileName;
    private final int mOrientation;
    private final long mMixedDateTime;
    private final String mDateTime;
    private final String mGpsDateStamp;
    private final String mGpsTimeStamp;

    public ThumbnailMetaWriter(String sha1, String fileName, int orientation, long mixedDateTime, String dateTime,
            String gpsDateStamp, String gpsTimeStamp) {
        mSha1 = sha1;
        mFileName = fileName;
        mOrientation = orientation;
        mMixedDateTime = mixedDateTime;
        mDateTime = dateTime;
        mGpsDateStamp = gpsDateStamp;
        mGpsTimeStamp = gpsTimeStamp;
    }

    /** Writes the metadata into the JPEG at the path; false when its Exif can't be written. */
    public boolean write(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(mOrientation));
            String dateTime = mDateTime;
            if (TextUtils.isEmpty(dateTime) && mMixedDateTime > 0) {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US);
                dateTime = format.format(new java.util.Date(mMixedDateTime));
            }
            if (!TextUtils.isEmpty(dateTime)) {
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTime);
                exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
            }
            if (!TextUtils.isEmpty(mGpsDateStamp)) {
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, mGpsDateStamp);
            }
            if (!TextUtils.isEmpty(mGpsTimeStamp)) {
                exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, mGpsTimeStamp);
            }
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, new ExifUtil.UserCommentData(mSha1, mFileName).toUserComment());
            exif.saveAttributes();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "fail to write meta of %s: %s", path, e.getMessage());
            return false;
        }
    }
}
