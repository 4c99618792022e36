package com.miui.gallery.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.miui.gallery.assistant.utils.AlgoUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The search provider (authority com.miui.gallery.search). No file names its class; its callers say what it serves:
 * the face analysis flag across processes ({@link AlgoUtils#getFaceAlgoExecutedFromIPC()} and
 * {@link AlgoUtils#setFaceAlgoExecutedFromIPC(boolean)}) and the app's native libraries
 * ({@code GalleryffmpegManager}: copyNativeLib/lib&lt;name&gt;.so). Its external query for other apps
 * ({@code search.utils.ExternalQueryHelper}) is left out with the search part.
 */
public class GallerySearchProvider extends ContentProvider {
    private static final String TAG = "GallerySearchProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("method_query_face_executed".equals(method)) {
            return AlgoUtils.getFaceAlgoExecuted();
        }
        if ("method_query_set_executed".equals(method)) {
            AlgoUtils.setFaceAlgoExecuted(extras);
        }
        return null;
    }

    /** copyNativeLib/&lt;file&gt;: the app's native library of that name, to read. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !"copyNativeLib".equals(segments.get(0))) {
            throw new FileNotFoundException(uri.toString());
        }
        File lib = new File(getContext().getApplicationInfo().nativeLibraryDir, segments.get(1));
        DefaultLogger.d(TAG, "openFile " + lib);
        return ParcelFileDescriptor.open(lib, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
