package com.miui.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * General helpers of the gallery's older code: content-resolver access that never throws, bucket ids of
 * folders, file and stream helpers, bitmap checks and screen metrics.
 */
public class GalleryUtils {
    private static final String TAG = "GalleryUtils";

    public interface QueryHandler<T> {
        T handle(Cursor cursor);
    }

    /** Writes the bitmap to the stream in the format (quality 100); false when there is none or it fails. */
    public static boolean saveBitmapToOutputStream(Bitmap bitmap, Bitmap.CompressFormat format, java.io.OutputStream out) {
        if (bitmap == null || out == null) {
            return false;
        }
        return bitmap.compress(format, 100, out);
    }

    /** Runs the runnable on the main thread after the delay (ms). */
    public static void runOnMainThreadPostDelay(Runnable runnable, long delayMillis) {
        com.miui.gallery.util.concurrent.ThreadManager.getMainHandler().postDelayed(runnable, delayMillis);
    }

    /** Rounds layout dimensions (already in pixels) to whole pixels. */
    public static class ScreenMetrics {
        public static int getMetrics(float dimension) {
            return Math.round(dimension);
        }
    }

    private static Context context() {
        return GalleryApp.sGetAndroidContext();
    }

    public static <T> T safeQuery(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, QueryHandler<T> handler) {
        return SafeDBUtil.safeQuery(context(), uri, projection, selection, selectionArgs, sortOrder,
                handler == null ? null : handler::handle);
    }

    /** Runs one statement on the gallery's database; false when it fails. */
    public static boolean safeExec(String sql) {
        try {
            GalleryDBHelper.getInstance().getWritableDatabase().execSQL(sql);
            return true;
        } catch (Exception e) {
            DefaultLogger.e(TAG, "exec failed: %s", e.getMessage());
            return false;
        }
    }

    /** The same, with the values of the statement's parameters. */
    public static boolean safeExec(String sql, Object[] bindArgs) {
        try {
            GalleryDBHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            DefaultLogger.e(TAG, "exec failed: %s", e.getMessage());
            return false;
        }
    }

    public static int safeUpdate(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return SafeDBUtil.safeUpdate(context(), uri, values, where, whereArgs);
    }

    public static int safeDelete(Uri uri, String where, String[] whereArgs) {
        return SafeDBUtil.safeDelete(context(), uri, where, whereArgs);
    }

    /** Inserts a media row; the new row's uri, or null when the insert fails. */
    public static Uri safeInsertImage(Uri uri, ContentValues values) {
        return safeInsert(uri, values);
    }

    public static Uri safeInsert(Uri uri, ContentValues values) {
        return SafeDBUtil.safeInsert(context(), uri, values);
    }

    /** The MediaStore bucket id of a folder: the hash of its lower-cased path. */
    public static int getBucketId(String path) {
        return path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode();
    }

    public static String concatAll(Collection<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            boolean first = true;
            for (Object value : values) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public static String concatAll(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Makes the folder (and its parents); with {@code noMedia} it also puts a .nomedia file in it. */
    public static boolean createFolder(File folder, boolean noMedia) {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            DefaultLogger.w(TAG, "create folder %s failed", folder);
            return false;
        }
        if (noMedia) {
            try {
                new File(folder, ".nomedia").createNewFile();
            } catch (java.io.IOException e) {
                DefaultLogger.w(TAG, "create .nomedia in %s failed", folder);
            }
        }
        return true;
    }

    public static void closeStream(Closeable stream) {
        BaseMiscUtil.closeSilently(stream);
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static void vibrate() {
        Vibrator vibrator = context().getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
        }
    }

    public static void assertInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new AssertionError("should be called in main thread");
        }
    }

    public static String getFileNameWithoutExt(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
