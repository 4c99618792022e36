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

    public static boolean createFolder(String folder, boolean noMedia) {
        return createFolder(new File(folder), noMedia);
    }

    /**
     * A file of the folder that does not exist yet, named by the title and the current time
     * ({@code title_yyyyMMdd_HHmmss.ext}, then {@code _1}, {@code _2}... when taken); null when the folder can't be
     * made.
     */
    public static File getFileForSavingByTime(File folder, String title, String extension) {
        if (!createFolder(folder, false)) {
            return null;
        }
        String name = title + "_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(
                new java.util.Date());
        File file = new File(folder, name + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + "." + extension);
        }
        return file;
    }

    /** The media columns of a written file (title, name, mime type, path, size, dates); false when it is missing. */
    public static boolean prepareDefaultContentValues(ContentValues values, File file, String mimeType) {
        if (file == null || !file.isFile()) {
            return false;
        }
        long seconds = file.lastModified() / 1000;
        values.put(android.provider.MediaStore.MediaColumns.TITLE, getFileNameWithoutExt(file.getName()));
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(android.provider.MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(android.provider.MediaStore.MediaColumns.SIZE, file.length());
        values.put(android.provider.MediaStore.MediaColumns.DATE_ADDED, seconds);
        values.put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, seconds);
        return true;
    }

    /**
     * Brings the file of the values ({@code _data}) into the gallery through its scanner; the gallery row's uri, or
     * null when the scan fails. The volume does not matter to the gallery's own table.
     */
    public static Uri insertImageIntoMediaDatabase(ContentValues values, boolean isInternal) {
        String path = values.getAsString(android.provider.MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        com.miui.gallery.scanner.core.task.eventual.ScanResult result =
                com.miui.gallery.scanner.core.ScannerEngine.getInstance().scanFile(context(), path, 13);
        return result.getMediaId() > 0
                ? android.content.ContentUris.withAppendedId(com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI,
                        result.getMediaId())
                : null;
    }

    /** As insertImageIntoMediaDatabase: the gallery scans any media file the same way. */
    public static Uri insertFileIntoMediaDatabase(ContentValues values, boolean isInternal) {
        return insertImageIntoMediaDatabase(values, isInternal);
    }

    /** Whether the device is short of memory (the system's low-RAM flag), so frame and cache budgets are kept small. */
    public static boolean needOptimizeForLowMemory() {
        return BaseBuildUtil.isLowRamDevice();
    }
}
