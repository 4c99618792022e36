package com.miui.gallery.scanner.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.migrate.migrator.MigrateUtils;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.model.OwnerAlbumEntry;
import com.miui.gallery.scanner.core.model.OwnerAlbumUtils;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.core.model.ShareAlbumEntry;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.ScanRequestConverter;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.scanner.core.task.manager.BaseScanTaskManager;
import com.miui.gallery.scanner.core.task.raw.RawScanTask;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's media scanner: puts image and video files into the gallery's database through the main provider.
 * Each folder is a row of the album table found by its path (relative to the shared storage when it lies
 * there); each file a media row (serverType 1 image, 2 video) of that album with its size, dates, sha1 and
 * EXIF values. New rows are local only (localFlag 8) until the cloud sync takes them. A file scanned again
 * is updated only when it changed since.
 */
public class ScannerEngine {
    private static final String TAG = "ScannerEngine";
    /** Local rows that are not synced yet. */
    static final int LOCAL_FLAG_NEW = 8;

    private static final ScannerEngine sInstance = new ScannerEngine();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "gallery-scanner");
        thread.setDaemon(true);
        return thread;
    });

    private final BaseScanTaskManager mTaskManager = new BaseScanTaskManager();

    public static ScannerEngine getInstance() {
        return sInstance;
    }

    /**
     * Runs a scan request through the scanner's task engine on the calling thread (ScanRequestConverter): the
     * classical scene (0) scans the camera, album and new MediaStore files with the trash and share parts, the
     * cancel-all scene (1) cancels the scans that run, any other scene becomes its internal scan task (the paths
     * scene scans the request's files and folders). Answers the results of the files scanned.
     */
    public List<ScanResult> scan(Context context, ScanRequest request) {
        return execute(ScanRequestConverter.convertToInternalScanTask(context, ScanContracts.Mode.PERFORMANCE, request));
    }

    /** Runs a raw scan task (a request, an outer app's trash scan) through the task engine on the calling thread. */
    public List<ScanResult> execute(RawScanTask task) {
        List<Throwable> errors = new ArrayList<>();
        List<ScanResult> results = mTaskManager.execute(task, errors);
        for (Throwable error : errors) {
            DefaultLogger.w(TAG, "%s: %s", task, error);
        }
        return results;
    }

    /** Starts the scanner service over the default folders. */
    public void start() {
        triggerScan(false);
    }

    public void triggerScan() {
        triggerScan(false);
    }

    /** Asks MediaScannerService to scan the default folders; force scans files that look up to date too. */
    public void triggerScan(boolean force) {
        Context context = GalleryApp.sGetAndroidContext();
        context.startService(new Intent(context, MediaScannerService.class)
                .putExtra(MediaScannerService.EXTRA_FORCE, force));
    }

    /** Scans a file or a folder on the scanner's thread. */
    public void scanPathAsync(String path, int reason) {
        Context context = GalleryApp.sGetAndroidContext();
        mExecutor.execute(() -> scanPath(context, path, reason, false));
    }

    /** Scans a file or, for a folder, every media file in it and its sub-folders. */
    public List<ScanResult> scanPath(Context context, String path, int reason, boolean force) {
        File file = new File(path);
        if (file.isDirectory()) {
            List<ScanResult> results = new ArrayList<>();
            scanFolder(context, file, reason, force, results);
            return results;
        }
        return new ArrayList<>(Arrays.asList(scanFile(context, path, reason, force)));
    }

    /** The folders that a full scan covers: the camera and picture folders of the shared storage. */
    public static List<File> defaultFolders() {
        File root = Environment.getExternalStorageDirectory();
        return Arrays.asList(new File(root, Environment.DIRECTORY_DCIM), new File(root, Environment.DIRECTORY_PICTURES),
                new File(root, Environment.DIRECTORY_MOVIES));
    }

    private void scanFolder(Context context, File folder, int reason, boolean force, List<ScanResult> results) {
        if (!isScannableFolder(folder)) {
            return;
        }
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                scanFolder(context, child, reason, force, results);
            } else if (mediaTypeOf(child) != 0) {
                results.add(scanFile(context, child.getAbsolutePath(), reason, force));
            }
        }
    }

    public ScanResult scanFile(Context context, String path, int reason) {
        return scanFile(context, path, reason, false);
    }

    public ScanResult scanFile(Context context, String path, int reason, boolean force) {
        File file = new File(path);
        int serverType = mediaTypeOf(file);
        if (!file.isFile() || serverType == 0 || file.getName().startsWith(".")
                || MigrateUtils.isScanPaused(file.getAbsolutePath())) {
            return ScanResult.skipped(ScanContracts.ScanResultReason.NOT_MEDIA).build();
        }
        try {
            long albumId = ensureAlbum(context, file.getParentFile());
            long[] existing = findMedia(context, file);
            if (existing != null && !force && existing[1] / 1000 == file.lastModified() / 1000) {
                return ScanResult.skipped(ScanContracts.ScanResultReason.UP_TO_DATE).mediaId(existing[0]).build();
            }
            ContentValues values = valuesOf(file, serverType);
            values.put("localGroupId", albumId);
            values.put("albumId", albumId);
            // The cloud manager finds a file's row by its MediaStore id (trash, favorites by path).
            long mediaStoreId = MediaStoreUtils.ensureQueryMediaIdByFilePath(context, path);
            if (mediaStoreId > 0) {
                values.put("media_store_file_id", mediaStoreId);
            }
            long mediaId;
            if (existing != null) {
                mediaId = existing[0];
                SafeDBUtil.safeUpdate(context, GalleryContract.Cloud.CLOUD_URI, values, "_id=?",
                        new String[]{String.valueOf(mediaId)});
            } else {
                values.put("localFlag", LOCAL_FLAG_NEW);
                Uri uri = SafeDBUtil.safeInsert(context, GalleryContract.Cloud.CLOUD_URI, values);
                if (uri == null) {
                    return ScanResult.failed(ScanContracts.ScanResultReason.DB_ERROR).build();
                }
                mediaId = ContentUris.parseId(uri);
            }
            DefaultLogger.d(TAG, "scanned %s as media %d (reason %d)", path, mediaId, reason);
            return ScanResult.success(ScanContracts.ScanResultReason.DEFAULT).mediaId(mediaId).build();
        } catch (RuntimeException | IOException e) {
            DefaultLogger.e(TAG, "scan %s failed: %s", path, e);
            return ScanResult.failed(ScanContracts.ScanResultReason.DB_ERROR).build();
        }
    }

    /**
     * Scans a shared album's file into the shareImage row that waits for it (same album, same name, no local file
     * yet): the row gets the file with its size. Skipped when no row waits for it or the row's sha1 names other
     * content.
     */
    public ScanResult scanFile(Context context, java.nio.file.Path path, ShareAlbumEntry entry, ScanTaskConfig config) {
        File file = path.toFile();
        String[] args = {String.valueOf(entry.mId), file.getName()};
        String selection = "localGroupId=? AND fileName=? AND (localFile IS NULL OR localFile = '')";
        Object[] row = SafeDBUtil.safeQuery(context, GalleryContract.ShareImage.SHARE_URI, new String[]{"_id", "sha1"},
                selection, args, null, (Cursor cursor) -> cursor != null && cursor.moveToFirst()
                        ? new Object[]{cursor.getLong(0), cursor.getString(1)} : null);
        if (row == null) {
            return ScanResult.skipped(ScanContracts.ScanResultReason.UP_TO_DATE).build();
        }
        try {
            String sha1 = sha1Of(file);
            if (!TextUtils.isEmpty((String) row[1]) && !sha1.equalsIgnoreCase((String) row[1])) {
                return ScanResult.skipped(ScanContracts.ScanResultReason.NOT_MEDIA).build();
            }
            ContentValues values = new ContentValues();
            values.put("localFile", file.getAbsolutePath());
            values.put("size", file.length());
            values.put("sha1", sha1);
            SafeDBUtil.safeUpdate(context, GalleryContract.ShareImage.SHARE_URI, values, "_id=?",
                    new String[]{String.valueOf(row[0])});
            return ScanResult.success(ScanContracts.ScanResultReason.DEFAULT).mediaId((Long) row[0]).build();
        } catch (IOException | RuntimeException e) {
            DefaultLogger.e(TAG, "scan shared %s failed: %s", file, e);
            return ScanResult.failed(ScanContracts.ScanResultReason.DB_ERROR).build();
        }
    }

    /** A file that the scanner takes: an image or a video by its name, not hidden (a name with a leading dot). */
    public static boolean isMediaFile(File file) {
        return mediaTypeOf(file) != 0 && !file.getName().startsWith(".");
    }

    /** A folder whose media the scanner takes: not hidden (a name with a leading dot) and without a .nomedia file. */
    public static boolean isScannableFolder(File folder) {
        return folder != null && !folder.getName().startsWith(".") && !new File(folder, ".nomedia").exists();
    }

    /**
     * Writes the media row of a file that the gallery saved itself (SaveToCloudUtil): the file's own values, then
     * the caller's (album, local flag, name, mime type, times, MediaStore id, secret key, delete and expiry
     * times). The file's row is updated when it has one, else inserted.
     */
    public ScanResult saveFile(Context context, SaveParams params) {
        File file = params.getSaveFile();
        String mimeType = params.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            String name = !TextUtils.isEmpty(params.getFileName()) ? params.getFileName()
                    : file == null ? "" : file.getName();
            mimeType = mimeTypeOf(new File(name));
        }
        int serverType = mimeType == null ? 0 : mimeType.startsWith("image/") ? 1 : mimeType.startsWith("video/") ? 2 : 0;
        if (file == null || !file.isFile() || serverType == 0) {
            return ScanResult.skipped(ScanContracts.ScanResultReason.NOT_MEDIA).build();
        }
        try {
            ContentValues values = valuesOf(file, serverType);
            values.put("mimeType", mimeType);
            if (!TextUtils.isEmpty(params.getFileName())) {
                String name = params.getFileName();
                int dot = name.lastIndexOf('.');
                values.put("fileName", name);
                values.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            long albumId = params.getAlbumId() != 0 ? params.getAlbumId() : ensureAlbum(context, file.getParentFile());
            values.put("localGroupId", albumId);
            values.put("localFlag", params.getLocalFlag());
            if (params.getSpecifiedModifiedTime() > 0) {
                values.put("dateModified", params.getSpecifiedModifiedTime());
            }
            if (params.getSpecifiedTakenTime() > 0) {
                values.put("dateTaken", params.getSpecifiedTakenTime());
                values.put("mixedDateTime", params.getSpecifiedTakenTime());
            }
            long mediaStoreId = params.getMediaStoreFileId() > 0 ? params.getMediaStoreFileId()
                    : MediaStoreUtils.ensureQueryMediaIdByFilePath(context, file.getAbsolutePath());
            if (mediaStoreId > 0) {
                values.put("media_store_file_id", mediaStoreId);
            }
            if (params.getSecretKey() != null) {
                values.put("secretKey", params.getSecretKey());
            }
            if (params.getDeleteTime() > 0) {
                values.put("delete_time", params.getDeleteTime());
            }
            if (params.getDateExpires() > 0) {
                values.put("expire_time", params.getDateExpires());
            }
            long[] existing = findMedia(context, file);
            long mediaId;
            if (existing != null) {
                mediaId = existing[0];
                SafeDBUtil.safeUpdate(context, GalleryContract.Cloud.CLOUD_URI, values, "_id=?",
                        new String[]{String.valueOf(mediaId)});
            } else {
                Uri uri = SafeDBUtil.safeInsert(context, GalleryContract.Cloud.CLOUD_URI, values);
                if (uri == null) {
                    return ScanResult.failed(ScanContracts.ScanResultReason.DB_ERROR).build();
                }
                mediaId = ContentUris.parseId(uri);
            }
            return ScanResult.success(ScanContracts.ScanResultReason.DEFAULT).mediaId(mediaId).build();
        } catch (RuntimeException | IOException e) {
            DefaultLogger.e(TAG, "save %s failed: %s", file, e);
            return ScanResult.failed(ScanContracts.ScanResultReason.DB_ERROR).build();
        }
    }

    /** The album row of a folder, made (local only) when there is none. */
    public static OwnerAlbumEntry queryOrInsertAlbum(Context context, File folder) {
        ensureAlbum(context, folder);
        return OwnerAlbumUtils.fromLocalPath(context, albumPathOf(folder));
    }

    /** The path that an album row keeps for its folder: relative to the shared storage when it lies there. */
    public static String albumPathOf(File folder) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = folder.getAbsolutePath();
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length() + 1);
        }
        return path;
    }

    private static long ensureAlbum(Context context, File folder) {
        String albumPath = albumPathOf(folder);
        OwnerAlbumEntry album = OwnerAlbumUtils.fromLocalPath(context, albumPath);
        if (album != null) {
            return album.mId;
        }
        ContentValues values = new ContentValues();
        // The camera and screenshots folders are the system albums, whose local ids are their server ids.
        String systemId = systemAlbumIdOf(albumPath);
        if (systemId != null && !hasAlbum(context, systemId)) {
            values.put("_id", Long.parseLong(systemId));
            values.put("serverId", systemId);
            values.put("server_id", systemId);
        }
        values.put("name", folder.getName());
        values.put("localPath", albumPath);
        values.put("localFlag", LOCAL_FLAG_NEW);
        values.put("dateModified", folder.lastModified());
        values.put("dateTaken", folder.lastModified());
        Uri uri = context.getContentResolver().insert(GalleryContract.Album.URI, values);
        if (uri == null) {
            throw new IllegalStateException("cannot create the album of " + albumPath);
        }
        return ContentUris.parseId(uri);
    }

    private static boolean hasAlbum(Context context, String id) {
        Boolean found = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"_id"}, "_id=?",
                new String[]{id}, null, (Cursor cursor) -> cursor != null && cursor.moveToFirst());
        return found == null || found;
    }

    /** The server id (and local id) of the system album that keeps this folder, or null. */
    private static String systemAlbumIdOf(String albumPath) {
        if (StorageUtils.LEAF_CAMERA_FILE_PATH.equalsIgnoreCase(albumPath)) {
            return Album.SERVER_ID_CAMERA;
        }
        if (StorageUtils.LEAF_SCREENSHOTS_FILE_PATH.equalsIgnoreCase(albumPath)) {
            return Album.SERVER_ID_SCREENSHOTS;
        }
        return null;
    }

    /** The _id and dateModified of the media row of this file, or null. */
    private static long[] findMedia(Context context, File file) {
        return SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, new String[]{"_id", "dateModified"},
                "serverType IN (1,2) AND localFile=? COLLATE NOCASE", new String[]{file.getAbsolutePath()}, null,
                (Cursor cursor) -> cursor != null && cursor.moveToFirst()
                        ? new long[]{cursor.getLong(0), cursor.getLong(1)} : null);
    }

    static String mimeTypeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /** 1 for an image, 2 for a video, 0 for anything else. */
    static int mediaTypeOf(File file) {
        String mimeType = mimeTypeOf(file);
        if (mimeType == null) {
            return 0;
        }
        return mimeType.startsWith("image/") ? 1 : mimeType.startsWith("video/") ? 2 : 0;
    }

    private static ContentValues valuesOf(File file, int serverType) throws IOException {
        ContentValues values = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        values.put("serverType", serverType);
        values.put("fileName", name);
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("mimeType", mimeTypeOf(file));
        values.put("localFile", file.getAbsolutePath());
        values.put("size", file.length());
        values.put("dateModified", file.lastModified());
        values.put("sha1", sha1Of(file));
        long dateTaken = file.lastModified();
        if (serverType == 1) {
            ExifInterface exif = new ExifInterface(file);
            Long exifDate = exif.getDateTimeOriginal();
            if (exifDate == null) {
                exifDate = exif.getDateTime();
            }
            if (exifDate != null && exifDate > 0) {
                dateTaken = exifDate;
            }
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            if (width <= 0 || height <= 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = options.outWidth;
                height = options.outHeight;
            }
            values.put("exifImageWidth", width);
            values.put("exifImageLength", height);
            values.put("exifOrientation", exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            values.put("exifDateTime", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
            values.put("exifMake", exif.getAttribute(ExifInterface.TAG_MAKE));
            values.put("exifModel", exif.getAttribute(ExifInterface.TAG_MODEL));
            values.put("exifGPSLatitude", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            values.put("exifGPSLatitudeRef", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
            values.put("exifGPSLongitude", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            values.put("exifGPSLongitudeRef", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                values.put("duration", duration == null ? 0 : Long.parseLong(duration) / 1000);
            } catch (RuntimeException e) {
                DefaultLogger.w(TAG, "no video metadata for %s: %s", file, e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                    // nothing to release
                }
            }
        }
        values.put("dateTaken", dateTaken);
        values.put("mixedDateTime", dateTaken);
        return values;
    }

    static String sha1Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
