package com.miui.gallery.adapter;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.glide.util.FaceRegionRectF;

/**
 * The people page's list of people as rows of the main provider's persons URI
 * (GalleryContract.PeopleFace.PERSONS_URI); only its cursor helper is in this build.
 */
public class PeoplePageAdapter {

    /**
     * The columns of a person row and their reading: the person's local id and name, its cover
     * image and the face's rectangle in it (x, y, width and height as fractions of the image).
     */
    public static class CursorHelper {
        public static final String[] PROJECTION = {
                "_id",
                "peopleName",
                "thumbnailFile",
                "localFile",
                "faceXScale",
                "faceYScale",
                "faceWScale",
                "faceHScale",
                "exifOrientation"
        };

        public static long getPeopleLocalId(Cursor cursor) {
            return cursor.getLong(0);
        }

        public static String getPeopleName(Cursor cursor) {
            return cursor.getString(1);
        }

        /** The cover's thumbnail, or its original file when it has no thumbnail. */
        public static String getThumbnailPath(Cursor cursor) {
            String thumbnail = cursor.getString(2);
            return TextUtils.isEmpty(thumbnail) ? cursor.getString(3) : thumbnail;
        }

        public static FaceRegionRectF getFacePositionRect(Cursor cursor) {
            float x = cursor.getFloat(4);
            float y = cursor.getFloat(5);
            return new FaceRegionRectF(x, y, x + cursor.getFloat(6), y + cursor.getFloat(7), cursor.getInt(8));
        }
    }
}
