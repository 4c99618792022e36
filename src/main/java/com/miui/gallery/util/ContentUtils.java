/*
 * Resolves a content Uri to a file path that passes the FileOperation check and lies in external
 * storage, or returns null.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.miui.gallery.storage.FileOperation;

public class ContentUtils {

    public static String getValidFilePathForContentUri(Context context, Uri data) {
        String filePath = null;
        if(context == null || data == null || !"content".equals(data.getScheme())) {
            return null;
        }
        // The last path segment is tried first as a path in its own right, before any query.
        String path = data.getLastPathSegment();
        if(isValidFile(context, path)) {
            return path;
        }
        String[] projection = new String[] {MediaStore.Images.Media.DATA};
        // Otherwise the DATA column of the provider's first row is used. It must pass the same
        // check, so a row pointing outside external storage still yields null.
        path = SafeDBUtil.safeQuery(context, data, projection, null, null, null, new SafeDBUtil.QueryHandler<String>() {
            @Override
            public String handle(Cursor cursor) {
                if(cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                return null;
            }
        });
        if(isValidFile(context, path)) {
            filePath = path;
        }
        return filePath;
    }

    private static boolean isValidFile(Context context, String path) {
        try(FileOperation operation = FileOperation.begin("ContentUtils", "isValidFile")) {
            return operation.checkAction(path).run() && StorageUtils.isInExternalStorage(context, path);
        }
    }

}
