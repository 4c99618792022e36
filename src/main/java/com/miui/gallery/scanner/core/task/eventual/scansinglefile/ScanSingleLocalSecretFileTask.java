/*
 * Scans one locally encrypted secret-album file and records it in the gallery database through
 * SaveToCloudUtil. checkBeforeRun checks the path and fills the shared fields isVideo,
 * decryptedFileName, mimeType and fileExtension. doRun then builds SaveParams from those fields
 * via initSaveParams and saves them, so it needs checkBeforeRun to have returned true first. On
 * global builds, a file whose name starts with ".TRASHED_" is saved with local flag 2 and the
 * current time as its delete time, and trash-bin observers are then notified.
 */
package com.miui.gallery.scanner.core.task.eventual.scansinglefile;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.eventual.ScanResult;
import com.miui.gallery.scanner.utils.SaveToCloudUtil;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ScanSingleLocalSecretFileTask extends ScanSingleFileTask {
    static final String SCAN_SINGLE_LOCAL_SECRET_FILE_TASK = "ScanSingleLocalSecretFileTask";
    /**
     * Set once in the constructor from the task's path; every check below and the saved File use
     * this string.
     */
    public String mFilePath = null;
    /**
     * Holds the name decoded from the encrypted file name at first; checkBeforeRun appends the
     * extension and initSaveParams may strip the trash prefix.
     */
    public String decryptedFileName;
    public String mimeType;
    public String fileExtension;
    public SaveParams saveParams;
    public boolean isVideo;

    // some images' mimeType doesn't exist in MimeTypeMap
    // use map to get right fileExtension
    public static final Map<String, String> specialSupportMimeTypeExtensionMap = new HashMap<>();

    static {
        specialSupportMimeTypeExtensionMap.put("image/x-icon", "ico");
        specialSupportMimeTypeExtensionMap.put("image/x-ico", "ico");
    }

    public ScanSingleLocalSecretFileTask(Context context, Path path, ScanTaskConfig config, long mediaId) {
        super(context, path, config, mediaId);
        mFilePath = getPath().toString();
    }

    @Override
    public boolean checkBeforeRun() {
        // Each failing check returns false before the superclass check runs, so the fields set
        // after that point stay unset.
        if (StringUtils.isEmpty(mFilePath)) {
            return false;
        }

        if (!CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(mFilePath)) {
            DefaultLogger.e(SCAN_SINGLE_LOCAL_SECRET_FILE_TASK, "file[%s] not local secret item, skip", mFilePath);
            return false;
        }

        // isVideo chooses which helper resolves the mime type below.
        isVideo = CloudUtils.SecretAlbumUtils.isLocalEncryptedVideoByPath(mFilePath);
        decryptedFileName = CloudUtils.SecretAlbumUtils.getDecryptedLocalFileName(BaseFileUtils.getFileName(mFilePath));
        if (StringUtils.isEmpty(decryptedFileName)) {
            return false;
        }
        mimeType = isVideo ? CloudUtils.SecretAlbumUtils.getMimeTypeForLocalEncryptedVideoByPath(mFilePath)
                : CloudUtils.SecretAlbumUtils.getMimeTypeForLocalEncryptedImageByPath(mFilePath);
        if (StringUtils.isEmpty(mimeType)) {
            DefaultLogger.e(SCAN_SINGLE_LOCAL_SECRET_FILE_TASK, "file[%s] mimeType is null, skip", mFilePath);
            return false;
        }
        // Example: if the platform map gives no extension for "image/x-icon", the fallback map
        // yields "ico", so a decrypted name "abc" becomes "abc.ico".
        fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (StringUtils.isEmpty(fileExtension)) {
            fileExtension = specialSupportMimeTypeExtensionMap.get(mimeType);
        }
        if (StringUtils.isEmpty(fileExtension)) {
            DefaultLogger.e(SCAN_SINGLE_LOCAL_SECRET_FILE_TASK, "file[%s] decrypted fileExtension is null, skip", mFilePath);
            return false;
        }
        decryptedFileName = decryptedFileName + "." + fileExtension;
        // Reached only when the name, mime type and extension all resolved; the superclass still
        // decides the final result.
        return super.checkBeforeRun();
    }

    @Override
    public ScanResult doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        // Reads decryptedFileName and mimeType set by checkBeforeRun, so doRun must only follow a
        // successful check.
        initSaveParams();
        DefaultLogger.d(SCAN_SINGLE_LOCAL_SECRET_FILE_TASK, "doRun => file[%s], mimeType[%s], decryptedFileName[%s]", mFilePath, mimeType, decryptedFileName);
        ScanResult scanResult = SaveToCloudUtil.saveToCloudDB(mContext, saveParams);

        // on global builds, notify trash bin observers about a trashed item
        if (BuildUtil.isGlobal() && saveParams.getLocalFlag() == 2 && scanResult != null && scanResult.getMediaId() > 0) {
            List<Uri> notifyUris = new ArrayList<>();
            notifyUris.add(GalleryContract.AUTHORITY_URI.buildUpon().appendPath("trash_bin")
                    .appendQueryParameter("_id", String.valueOf(scanResult.getMediaId()))
                    .build());
            GalleryApp.sGetAndroidContext().getContentResolver().notifyChange(notifyUris, null, 4);
        }
        return scanResult;
    }

    public final void initSaveParams() {
        // These defaults apply to every non-global build and to any file without the trash prefix;
        // deleteTime stays 0 unless the trash branch runs.
        int localFlag = 8;
        long deleteTime = 0;
        if (BuildUtil.isGlobal()) {
            String fileName = BaseFileUtils.getFileName(mFilePath);
            // Detection uses the encrypted file name on disk, but the prefix is removed from the
            // decrypted name, e.g. ".TRASHED_photo.jpg" becomes "photo.jpg".
            if (fileName != null && fileName.startsWith(".TRASHED_")) {
                localFlag = 2;
                deleteTime = System.currentTimeMillis();
                if (decryptedFileName.startsWith(".TRASHED_")) {
                    decryptedFileName = decryptedFileName.replaceFirst(".TRASHED_", "");
                }
            }
        }
        // The file saved is the encrypted file itself, sent along with the local secret key; the
        // album id is the same -1000 for every file this task saves.
        saveParams = new SaveParams.Builder()
                .setSaveFile(new File(mFilePath))
                .setLocalFlag(localFlag)
                .setMimeType(mimeType)
                .setFileName(decryptedFileName)
                .setSecretKey(CloudUtils.SecretAlbumUtils.getLocalSecretKey())
                .setCredible(true)
                .setDeleteTime(deleteTime)
                .setBulkNotify(false)
                .setAlbumId(-1000L)
                .build();
    }

    @Override
    public boolean equals(Object obj) {
        // Two tasks are equal only when both mHashCode and mPath match; the type check rules out
        // other ScanSingleFileTask kinds.
        return (obj instanceof ScanSingleLocalSecretFileTask)
                && mHashCode == ((ScanSingleLocalSecretFileTask) obj).mHashCode
                && Objects.equals(((ScanSingleLocalSecretFileTask) obj).mPath, mPath);
    }

    @Override
    public int hashCode() {
        // Every instance returns this same constant, so hashed collections rely on equals to tell
        // tasks apart.
        return -702429513;
    }
}
