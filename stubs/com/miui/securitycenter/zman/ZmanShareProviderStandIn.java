package com.miui.securitycenter.zman;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the security center app's privacy-share provider
 * ({@code content://com.miui.securitycenter.zman.provider}). Its {@code clean} query takes the
 * images' uris in the projection, copies each image into the provider's own folder and removes
 * from the copy's EXIF what the security center's settings hide (the location when
 * {@code zman_share_hide_location} is on, the camera when {@code zman_share_hide_camera} is on;
 * both default to on), and answers the copies' uris in the column {@code uris}. An image it cannot
 * read keeps its own uri. No progress UI is shown here (the selection's progress flag is ignored).
 */
public class ZmanShareProviderStandIn extends ContentProvider {
    private static final String[] LOCATION_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};
    private static final String[] CAMERA_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"clean".equals(uri.getLastPathSegment()) || projection == null) {
            return null;
        }
        boolean hideLocation = isOn("zman_share_hide_location");
        boolean hideCamera = isOn("zman_share_hide_camera");
        MatrixCursor cursor = new MatrixCursor(new String[]{"uris"});
        File folder = new File(getContext().getCacheDir(), "zman_clean");
        folder.mkdirs();
        for (String item : projection) {
            Uri source = Uri.parse(item);
            String cleaned = item;
            try {
                File copy = new File(folder, System.nanoTime() + "_" + source.getLastPathSegment());
                try (InputStream in = getContext().getContentResolver().openInputStream(source);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                ExifInterface exif = new ExifInterface(copy);
                if (hideLocation) {
                    clear(exif, LOCATION_TAGS);
                }
                if (hideCamera) {
                    clear(exif, CAMERA_TAGS);
                }
                exif.saveAttributes();
                cleaned = Uri.fromFile(copy).toString();
            } catch (Exception e) {
                // Not an image it can read: handed back as it came.
            }
            cursor.addRow(new Object[]{cleaned});
        }
        return cursor;
    }

    private boolean isOn(String name) {
        return Settings.Secure.getInt(getContext().getContentResolver(), name, 1) == 1;
    }

    private static void clear(ExifInterface exif, String[] tags) {
        for (String tag : tags) {
            exif.setAttribute(tag, null);
        }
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
