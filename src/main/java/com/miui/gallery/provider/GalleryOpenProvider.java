package com.miui.gallery.provider;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Hands the gallery's files to other apps as content URIs (authority com.miui.gallery.open), read only. The
 * provider is not exported: another app reads a URI only when the gallery granted it that URI (share, pick,
 * edit), so each path here is reached only through such a grant.
 * <ul>
 * <li>external/media/&lt;file URI&gt; — a file URI wrapped by OpenUtils.wrap;</li>
 * <li>raw/&lt;path&gt; — a file path from translateToContent;</li>
 * <li>PreviewUri, SecretImage, SecretVideo, RawMedia/&lt;path&gt; — the system share sheet's files, with their
 * width, height, duration and mimeType as query parameters (a PreviewUri's file, a video's first frame, is made
 * from its originPath on its first open).</li>
 * </ul>
 */
public class GalleryOpenProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.gallery.open";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    static final String PATH_EXTERNAL = "external";
    static final String PATH_RAW = "raw";

    private static final String[] DEFAULT_PROJECTION = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data", "mime_type", "width", "height", "duration"
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The content URI that stands for the file at this path. */
    public static Uri translateToContent(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The whole path is one segment, as the share sheet's RawMedia/PreviewUri URIs hold it: readers take the
        // file (and its name after the last '/') from getLastPathSegment.
        return AUTHORITY_URI.buildUpon().appendPath(PATH_RAW).appendPath(path).build();
    }

    /**
     * Whether the caller gets content URIs rather than file paths: any caller that cannot read the
     * shared storage itself.
     */
    public static boolean needReturnContentUri(Context context, String callingPackage) {
        if (context == null || TextUtils.isEmpty(callingPackage)) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, callingPackage)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** The same for the package that the intent is addressed to. */
    public static boolean needReturnContentUri(Context context, Intent intent) {
        return needReturnContentUri(context, intent == null ? null : intent.getPackage());
    }

    /** The file that a URI of this provider stands for, or null for a URI it does not know. */
    static File fileOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || segments.size() < 2) {
            return null;
        }
        String first = segments.get(0);
        if (PATH_EXTERNAL.equals(first)) {
            // external/media/<file uri>: OpenUtils.wrap puts the whole file URI into one segment.
            if (segments.size() != 3 || !"media".equals(segments.get(1))) {
                return null;
            }
            String path = Uri.parse(segments.get(2)).getPath();
            return path == null ? null : new File(path);
        }
        if (PATH_RAW.equals(first) || "PreviewUri".equals(first) || "SecretImage".equals(first)
                || "SecretVideo".equals(first) || "RawMedia".equals(first)) {
            return new File("/" + TextUtils.join("/", segments.subList(1, segments.size())));
        }
        return null;
    }

    private static File existingFileOf(Uri uri) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException("Unknown URI " + uri);
        }
        if (!file.isFile()) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return file;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = uri.getQueryParameter("mimeType");
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }
        if (isVideoPreview(uri)) {
            // a JPEG frame, whatever the video's name that it keeps; the share sheet opens it as image/*
            return "image/jpeg";
        }
        File file = fileOf(uri);
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        if (file == null || !file.isFile()) {
            return null;
        }
        String[] columns = projection != null ? projection : DEFAULT_PROJECTION;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case OpenableColumns.DISPLAY_NAME:
                    row[i] = file.getName();
                    break;
                case OpenableColumns.SIZE:
                    row[i] = file.length();
                    break;
                case "_data":
                    row[i] = file.getAbsolutePath();
                    break;
                case "mime_type":
                    row[i] = getType(uri);
                    break;
                case "width":
                case "height":
                case "duration":
                    String value = uri.getQueryParameter(columns[i]);
                    row[i] = TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
                    break;
                default:
                    row[i] = null;
                    break;
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (mode != null && !"r".equals(mode)) {
            throw new SecurityException("Files of " + AUTHORITY + " are read only, not " + mode);
        }
        File file = fileOf(uri);
        String originPath = uri.getQueryParameter("originPath");
        if (isVideoPreview(uri) && !file.isFile() && !TextUtils.isEmpty(originPath)) {
            // The share sheet's video preview is the video's first frame, made on its first open.
            ShareSheetAdditionalContentProvider.getVideoThumbnail(originPath, intParameter(uri, "width"),
                    intParameter(uri, "height"));
        }
        return ParcelFileDescriptor.open(existingFileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isVideoPreview(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return fileOf(uri) != null && "PreviewUri".equals(segments.get(0));
    }

    private static int intParameter(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Files of " + AUTHORITY + " are read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Files of " + AUTHORITY + " are read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Files of " + AUTHORITY + " are read only");
    }
}
