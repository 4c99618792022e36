package com.miui.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * Downloads of many cloud items at once. An item is its cloud row's download uri, the kind of file wanted (the
 * original or the thumbnail) and its size. The cloud download service is not in this build, so an item counts as
 * downloaded when its row's file of that kind is on the device already. Written from its callers.
 */
public class BulkDownloadHelper {
    private static final String TAG = "BulkDownloadHelper";

    private BulkDownloadHelper() {
    }

    public static class BulkDownloadItem {
        private final Uri mDownloadUri;
        private final DownloadType mType;
        private final long mSize;

        public BulkDownloadItem(Uri downloadUri, DownloadType type, long size) {
            mDownloadUri = downloadUri;
            mType = type;
            mSize = size;
        }

        public Uri getDownloadUri() {
            return mDownloadUri;
        }

        public DownloadType getType() {
            return mType;
        }

        public long getSize() {
            return mSize;
        }
    }

    /** Whether the item's file is on the device (the original, or for a thumbnail download the thumbnail). */
    public static boolean download(Context context, BulkDownloadItem item) {
        if (context == null || item == null || item.getDownloadUri() == null) {
            return false;
        }
        String[] projection = item.getType() == DownloadType.THUMBNAIL
                ? new String[]{"thumbnailFile", "localFile"} : new String[]{"localFile"};
        try (Cursor cursor = context.getContentResolver().query(item.getDownloadUri(), projection, null, null,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < projection.length; i++) {
                    String path = cursor.getString(i);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            DefaultLogger.w(TAG, "query %s failed: %s", item.getDownloadUri(), e.getMessage());
        }
        return false;
    }
}
