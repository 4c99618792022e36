package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.deprecated.GalleryCloudColumns;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Operations on the gallery's media and albums through its provider.
 */
public class MediaAndAlbumOperations {
    private static final String TAG = "MediaAndAlbumOperations";

    /**
     * Turns the auto-upload bit of the albums' attributes on or off, through the provider's album table. A manual
     * change also sets the bit that says the user chose it. Returns the number of albums changed.
     */
    public static int doChangeAutoUpload(Context context, long[] albumIds, boolean enable, boolean manual) {
        if (context == null || albumIds == null) {
            return 0;
        }
        int changed = 0;
        for (long albumId : albumIds) {
            String[] args = {String.valueOf(albumId)};
            Long attributes = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"attributes"},
                    "_id = ?", args, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
            if (attributes == null) {
                DefaultLogger.w(TAG, "doChangeAutoUpload: no album %d", albumId);
                continue;
            }
            long newAttributes = enable ? attributes | GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT
                    : attributes & ~GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT;
            if (manual) {
                newAttributes |= GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_MANUAL;
            }
            if (newAttributes == attributes) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("attributes", newAttributes);
            changed += SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?", args);
        }
        DefaultLogger.d(TAG, "doChangeAutoUpload enable=%s changed %d of %d", enable, changed, albumIds.length);
        return changed;
    }
}
