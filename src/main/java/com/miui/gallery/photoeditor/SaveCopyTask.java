/*
 * Saves an edited bitmap as a new JPEG, copies EXIF tags onto it from the source file or from
 * cloud metadata, and registers it in the media database. When the source is a cloud item, it also
 * queues the file for cloud upload. doInBackground first loads the cloud record into dbImage,
 * because the later steps (findFilePath, save, the EXIF writers and insertIntoCloud) branch on
 * isValidCloudItem. onPostExecute then runs on the main thread, shows a toast and passes the
 * resulting Uri, or null, to the Callback.
 */
package com.miui.gallery.photoeditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.LocalImage;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCopyTask extends AsyncTask<Bitmap, Void, SaveCopyTaskResult> {
    private final Context context;
    private final Uri sourceUri;
    private final Callback callback;
    private final String localId;
    private final boolean isShare;
    private final String albumName;
    /**
     * Set only by initDBImageForCloud. It stays null when localId is empty or the lookup finds
     * nothing, which makes isValidCloudItem false everywhere.
     */
    private DBImage dbImage;

    public SaveCopyTask(Context context, Uri sourceUri, Callback callback, String localId,
        boolean isShare) {
        this.context = context;
        this.sourceUri = sourceUri;
        this.callback = callback;
        this.localId = localId;
        this.isShare = isShare;
        albumName = context.getString(com.miui.gallery.R.string.save_copy_album);
    }

    /**
     * Returns null only when no bitmap is passed. Otherwise it returns a result whose uri is null
     * if saving or the media insert failed. The bitmap is recycled on both the success and failure
     * paths, so the caller must not draw it afterwards.
     */
    @Override protected SaveCopyTaskResult doInBackground(Bitmap... params) {
        if (params[0] == null) {
            return null;
        }

        Uri resultUri = null;
        // Must run before save, since findFilePath and the EXIF choice read dbImage.
        initDBImageForCloud();

        Bitmap source = params[0];
        File savedFile = save(source);
        if (savedFile != null) {
            // A cloud item is queued for upload first, then inserted into the media database as a
            // plain file rather than as an image.
            if (isValidCloudItem()) {
                insertIntoCloud(savedFile.getAbsolutePath());
                resultUri = insertContentIntoMediaDB(savedFile, true);
            } else {
                resultUri = insertContentIntoMediaDB(savedFile, false);
            }
        }
        source.recycle();

        SaveCopyTaskResult result = new SaveCopyTaskResult();
        result.uri = resultUri;
        // An empty string marks a failed save; the toast uses this path only when a uri exists.
        result.filePath = savedFile != null ? savedFile.getPath() : "";
        return result;
    }

    @Override protected void onPostExecute(SaveCopyTaskResult result) {
        // A null result and a null uri both give the error toast and a null callback argument.
        final String msg = (result == null || result.uri == null) ? context.getString(
            com.miui.gallery.R.string.main_save_error_msg) : context.getString(
            com.miui.gallery.R.string.save_copy_saved, result.filePath);
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        callback.onComplete(result == null ? null : result.uri);
    }

    /**
     * Matches localId against the _id column of the share table when isShare is set, otherwise of
     * the cloud table.
     */
    private void initDBImageForCloud() {
        if (!TextUtils.isEmpty(localId)) {
            dbImage = CloudUtils.getItem(
                isShare ? GalleryCloudUtils.SHARE_IMAGE_URI : GalleryCloudUtils.CLOUD_URI,
                context, "_id", localId);
        }
    }

    private boolean isValidCloudItem() {
        return !TextUtils.isEmpty(localId) && dbImage != null;
    }

    /**
     * A file URI yields its own path, unless the source is a cloud item; then the copy goes into
     * the wait-upload folder (created first) under the cloud record's file name. A content URI's
     * last segment is taken as the row id, so a URI ending in images/media/42 looks up id "42" in
     * the internal or external table. A URI with no segments gives "".
     */
    private String findFilePath() {
        String filePath = "";
        if (TextUtils.equals(sourceUri.getScheme(), ContentResolver.SCHEME_FILE)) {
            filePath = sourceUri.getPath();
            if (isValidCloudItem()) {
                GalleryUtils.createFolder(StorageUtils.getMainSDCardCloudWaitUploadFilePath(),
                    true);
                filePath = StorageUtils.getMainSDCardCloudWaitUploadFilePath()
                    + File.separator
                    + dbImage.getFileName();
            }
        } else {
            List<String> pathSegments = sourceUri.getPathSegments();
            if (!pathSegments.isEmpty()) {
                String id = pathSegments.get(pathSegments.size() - 1);
                boolean isSourceInternal = GalleryDBHelper.isInternalMedia(sourceUri);
                Uri baseUri = LocalImage.getBaseUri(isSourceInternal);
                filePath = GalleryDBHelper.findFilePathById(baseUri, id);
            }
        }
        return filePath;
    }

    /**
     * Copies every known tag that has a non-empty value, except length, width and orientation.
     * Those are skipped so the copy keeps the values describing the new bitmap rather than the
     * source's. Attributes are saved only if at least one tag was set. An IOException is printed
     * and leaves the copy without copied tags.
     */
    private void writeExifFromLocal(String srcFilePath, String dstFilePath) {
        try {
            ExifInterface srcExifInterface = new ExifInterface(srcFilePath);
            ExifInterface dstExifInterface = new ExifInterface(dstFilePath);
            boolean isSaveExif = false;
            for (DBImage.ExifDataConst exifDataConst : DBImage.sExifDataConst) {
                if (exifDataConst.exifTagName == ExifInterface.TAG_IMAGE_LENGTH
                    || exifDataConst.exifTagName == ExifInterface.TAG_IMAGE_WIDTH
                    || exifDataConst.exifTagName == ExifInterface.TAG_ORIENTATION) {
                    continue;
                }
                String currentValue = srcExifInterface.getAttribute(exifDataConst.exifTagName);
                if (!TextUtils.isEmpty(currentValue)) {
                    dstExifInterface.setAttribute(exifDataConst.exifTagName, currentValue);
                    isSaveExif = true;
                }
            }
            if (isSaveExif) {
                dstExifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes values from the cloud record's EXIF JSON, keyed by each tag's cloud name. A
     * JSONException stops the loop before saveAttributes, so none of the tags set so far are
     * written.
     */
    private void writeExifFromCloud(String dstFilePath) {
        if (isValidCloudItem()) {
            JSONObject exifObj = dbImage.getExifInfo();
            boolean isSaveExif = false;
            try {
                ExifInterface dstExifInterface = new ExifInterface(dstFilePath);
                for (DBImage.ExifDataConst exifDataConst : DBImage.sExifDataConst) {
                    if (exifDataConst.exifTagName == ExifInterface.TAG_IMAGE_LENGTH
                        || exifDataConst.exifTagName == ExifInterface.TAG_IMAGE_WIDTH
                        || exifDataConst.exifTagName == ExifInterface.TAG_ORIENTATION) {
                        continue;
                    }
                    if (exifObj.has(exifDataConst.cloudTagName)) {
                        dstExifInterface.setAttribute(exifDataConst.exifTagName,
                            exifObj.getString(exifDataConst.cloudTagName));
                        isSaveExif = true;
                    }
                }
                if (isSaveExif) {
                    dstExifInterface.saveAttributes();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the _id of the first row whose serverId equals groupId, in the share album table or
     * the cloud table, or null when there is no match.
     */
    private static String getLocalGroupIdByGroupId(boolean isShare, long groupId) {
        return GalleryUtils.safeQuery(
            isShare ? GalleryCloudUtils.SHARE_ALBUM_URI : GalleryCloudUtils.CLOUD_URI,
            new String[] { "_id" }, "serverId = ? ",
            new String[] { String.valueOf(groupId) }, null,
            new GalleryUtils.QueryHandler<String>() {
                @Override public String handle(Cursor cursor) {
                    return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            });
    }

    /**
     * With no source path, the copy goes to the album folder under the data SD root for internal
     * media, or the main SD root otherwise. It is named IMG_ followed by the current time as
     * yyyyMMdd_HHmmss. With a source path such as /dir/photo.png, the directory /dir and the title
     * photo are reused. getFileForSavingByTime picks the final file with the jpg extension.
     */
    private File save(Bitmap source) {
        boolean isSourceInternal = GalleryDBHelper.isInternalMedia(sourceUri);
        String filePath = findFilePath();
        String destinationDirPath;
        String destinationFileTitle;
        if (TextUtils.isEmpty(filePath)) {
            if (isSourceInternal) {
                destinationDirPath =
                    StorageUtils.getDataSDCardRoot() + "/" + albumName;
            } else {
                destinationDirPath =
                    StorageUtils.getMainSDCardRoot() + "/" + albumName;
            }
            destinationFileTitle = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(
                new Date(System.currentTimeMillis()));
        } else {
            destinationDirPath = new File(filePath).getParent();
            destinationFileTitle =
                GalleryUtils.getFileNameWithoutExt(new File(filePath).getName());
        }
        File file =
            GalleryUtils.getFileForSavingByTime(new File(destinationDirPath),
                destinationFileTitle, SaveCopyTaskMimeType.getFileExtension());
        // No usable destination file means the save fails before any writing.
        if (file == null) {
            return null;
        }

        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            final int jpegQualityFactor = 90;
            // Quality 90. A false return from compress or an unopenable file makes save return
            // null. The stream is still closed in finally.
            if (!source.compress(SaveCopyTaskMimeType.getCompressFormat(), jpegQualityFactor, os)) {
                file = null;
            }
        } catch (FileNotFoundException e) {
            file = null;
            e.printStackTrace();
        } finally {
            GalleryUtils.closeStream(os);
        }

        if (file != null) {
            // Cloud items take tags from the record's JSON. Other images read them from the source
            // file path found earlier.
            if (isValidCloudItem()) {
                writeExifFromCloud(file.getAbsolutePath());
            } else {
                writeExifFromLocal(filePath, file.getAbsolutePath());
            }
        }
        return file;
    }

    /**
     * When the record has no local group id, a system album is saved by its groupId with the
     * default special cloud id, and the method returns. Any other group is resolved to a local id
     * through getLocalGroupIdByGroupId. If that id is still empty, nothing is queued.
     */
    private void insertIntoCloud(String srcFilePath) {
        if (isValidCloudItem()) {
            String localGroupId = dbImage.getLocalGroupId();
            if (TextUtils.isEmpty(localGroupId)) {
                long groupId = dbImage.getGroupId();
                if (CloudUtils.isSystemAlbum(groupId)) {
                    CloudUtils.saveToCloudUniquely(context, srcFilePath, groupId, 1,
                        String.valueOf(CloudUtils.getDefaultGroupSpecialCloudId(groupId)),
                        8, isShare);
                    return;
                }
                localGroupId = getLocalGroupIdByGroupId(isShare, groupId);
            }
            if (!TextUtils.isEmpty(localGroupId)) {
                CloudUtils.saveToCloudUniquely(context, srcFilePath, 0L, 1,
                    localGroupId, 8, isShare);
            }
        }
    }

    /**
     * Reads latitude and longitude from the source row, using columns 1 and 2 of IMAGE_PROJECTION.
     * If the query fails or returns no row, both stay 0. DATE_TAKEN is set to the current time. It
     * returns null when prepareDefaultContentValues rejects the file. Both insert helpers target
     * internal or external storage to match the source.
     */
    private Uri insertContentIntoMediaDB(File file, boolean isCloudImageClass) {
        double latitude = 0;
        double longitude = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(sourceUri, IMAGE_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                latitude = cursor.getDouble(1);
                longitude = cursor.getDouble(2);
            }
        } catch (Exception e) {
            /* Location stays unset if the query fails. */
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues v = new ContentValues();
        if (!GalleryUtils.prepareDefaultContentValues(v, file, SaveCopyTaskMimeType.getMimeType())) {
            return null;
        }

        long taken = System.currentTimeMillis();
        if (taken != -1) {
            v.put(ImageColumns.DATE_TAKEN, taken);
        }
        // Support location of a photo.
        if (latitude != 0 || longitude != 0) {
            v.put(ImageColumns.LATITUDE, latitude);
            v.put(ImageColumns.LONGITUDE, longitude);
        }

        if (isCloudImageClass) {
            return GalleryUtils.insertFileIntoMediaDatabase(v,
                GalleryDBHelper.isInternalMedia(sourceUri));
        } else {
            return GalleryUtils.insertImageIntoMediaDatabase(v,
                GalleryDBHelper.isInternalMedia(sourceUri));
        }
    }

    /**
     * Column order matters: insertContentIntoMediaDB reads indexes 1 and 2 as latitude and
     * longitude.
     */
    private static final String[] IMAGE_PROJECTION =
        new String[] { ImageColumns.DATE_TAKEN, ImageColumns.LATITUDE, ImageColumns.LONGITUDE };

    /**
     * Called once per run from onPostExecute, on the main thread, with null when saving failed.
     */
    public interface Callback {
        void onComplete(Uri resultUri);
    }

    /**
     * Compress format, file extension and MIME type must stay consistent, since save and
     * insertContentIntoMediaDB each use a different one.
     */
    static class SaveCopyTaskMimeType {
        public static CompressFormat getCompressFormat() {
            return CompressFormat.JPEG;
        }

        public static String getFileExtension() {
            return "jpg";
        }

        public static String getMimeType() {
            return "image/jpeg";
        }
    }
}
