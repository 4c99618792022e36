package com.miui.gallery.trash;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.flow.CheckAction;
import com.miui.gallery.storage.flow.PermissionAction;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.deleterecorder.DeleteRecord;
import com.miui.gallery.util.deleterecorder.DeleteRecorder;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

/**
 * The trash bin's files and rows. Deleted files wait hidden (a leading '.') in the global trash
 * folder ({@link StorageConstants#RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM} on the primary storage)
 * until they are recovered into an album's folder or purged; the trash bin rows
 * ({@link TrashBinItem}) live in the gallery's entity database. Written from its callers: the cloud
 * manager's delete, recovery and purge tasks, their remark file tasks and the burst photo page.
 */
public class TrashManager {
    private static final String TAG = "TrashManager";

    /** An album's folder for a recovered file: its relative path, and its name when that is empty. */
    public static final String[] TRASH_ITEM_ALBUM_PROJECTION_INFO = {"localPath", "name"};

    /** The marker that MediaStore's own trash puts in front of a trashed file's name. */
    private static final String MEDIA_STORE_TRASHED_PREFIX = ".TRASHED_";

    private static volatile TrashManager sInstance;

    public static TrashManager getInstance() {
        if (sInstance == null) {
            synchronized (TrashManager.class) {
                if (sInstance == null) {
                    sInstance = new TrashManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Updates the trash bin rows that match the selection (e.g. the purge tasks set their status).
     *
     * @return the number of rows updated
     */
    public int updateTrashBinItem(ContentValues values, String selection, String[] selectionArgs) {
        return GalleryEntityManager.getInstance().update(TrashBinItem.class, values, selection, selectionArgs);
    }

    /** The absolute path of the global trash folder. */
    public static String getTrashBinPath() {
        return StorageUtils.getPathInPrimaryStorage(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM);
    }

    /**
     * The name under which a file of the trash is recovered. A secret item keeps the name of its
     * file in the trash (the secret album's own file name), shown again; any other item gets its
     * recorded file name, or, when none was recorded, its trash file's name shown again. A name
     * that MediaStore's trash marked loses the marker.
     */
    public static String getTargetFileName(String trashFilePath, String fileName, boolean isSecret) {
        String trashName = BaseFileUtils.getFileName(trashFilePath);
        if (!isSecret && !TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (TextUtils.isEmpty(trashName)) {
            return fileName;
        }
        if (trashName.startsWith(MEDIA_STORE_TRASHED_PREFIX)) {
            return trashName.substring(MEDIA_STORE_TRASHED_PREFIX.length());
        }
        while (trashName.startsWith(".") && trashName.length() > 1) {
            trashName = trashName.substring(1);
        }
        return trashName;
    }

    /**
     * Checks that a file of the trash may be moved back: the trash file must be deletable and the
     * target insertable into an existing folder, or the folder must be creatable.
     *
     * @return the checks that failed; empty when the recovery may go on
     */
    public static List<IStoragePermissionStrategy.PermissionResult> checkRecoveryPermission(String fromPath, String toPath,
            String folderPath) {
        try (FileOperation operation = FileOperation.begin(TAG, "checkRecoveryPermission")) {
            PermissionAction permissionAction = operation.checkPermissionAction();
            permissionAction.add(fromPath, IStoragePermissionStrategy.Permission.DELETE);
            DocumentFile folder = operation.getDocumentFile(folderPath, IStoragePermissionStrategy.Permission.QUERY_DIRECTORY);
            if (folder != null && folder.exists()) {
                permissionAction.add(toPath, IStoragePermissionStrategy.Permission.QUERY);
                permissionAction.add(toPath, IStoragePermissionStrategy.Permission.INSERT);
            } else {
                permissionAction.add(folderPath, IStoragePermissionStrategy.Permission.INSERT_DIRECTORY);
            }
            return permissionAction.getPermissionResult();
        }
    }

    /**
     * Moves a file of the trash back into a folder under the given name (a name that is taken gets
     * a postfix) and gives it back its date.
     *
     * @param dateTime the file's date (ms); 0 or less keeps the date the file has
     * @return the recovered file's path, or null when the move failed
     * @throws StoragePermissionMissingException when the storage checks of checkRecoveryPermission fail
     */
    public static String moveFileFromTrash(String folderPath, String fileName, String trashFilePath, long dateTime)
            throws StoragePermissionMissingException {
        if (TextUtils.isEmpty(folderPath) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(trashFilePath)) {
            DefaultLogger.e(TAG, "moveFileFromTrash: empty argument [%s] [%s] [%s]", folderPath, fileName, trashFilePath);
            return null;
        }
        List<IStoragePermissionStrategy.PermissionResult> missing = checkRecoveryPermission(trashFilePath,
                BaseFileUtils.concat(folderPath, fileName), folderPath);
        if (missing != null && !missing.isEmpty()) {
            throw new StoragePermissionMissingException(missing);
        }
        try (FileOperation operation = FileOperation.begin(TAG, "moveFileFromTrash")) {
            if (!operation.ensureDirAction(folderPath, false).run()) {
                DefaultLogger.e(TAG, "moveFileFromTrash: can't make folder %s", folderPath);
                return null;
            }
            String targetPath = freePath(operation, folderPath, fileName);
            if (!operation.moveAction(trashFilePath, targetPath).run()) {
                DefaultLogger.e(TAG, "moveFileFromTrash: move %s to %s failed", trashFilePath, targetPath);
                return null;
            }
            if (dateTime > 0) {
                operation.setLastModifiedAction(targetPath, dateTime).run();
            }
            DefaultLogger.d(TAG, "moveFileFromTrash: %s to %s", trashFilePath, targetPath);
            return targetPath;
        }
    }

    /**
     * Moves (or, when the original is to stay, copies) a file into the trash folder as a hidden
     * file (".IMG_1.jpg"); a name that is taken gets a postfix. The delete is recorded with its
     * reason and the caller's tag.
     *
     * @return the file's path in the trash, or null when it failed
     */
    public static String moveFileToTrash(String filePath, int reason, String tag, boolean deleteOrigin) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String fileName = BaseFileUtils.getFileName(filePath);
        if (!fileName.startsWith(".")) {
            fileName = "." + fileName;
        }
        String trashPath = getTrashBinPath();
        boolean result;
        String targetPath;
        try (FileOperation operation = FileOperation.begin(TAG, "moveFileToTrash")) {
            if (TrashUtils.isGlobalTrashFile(filePath) && deleteOrigin) {
                return filePath;
            }
            if (!operation.ensureDirAction(trashPath, false).run()) {
                DefaultLogger.e(TAG, "moveFileToTrash: can't make the trash folder %s", trashPath);
                return null;
            }
            targetPath = freePath(operation, trashPath, fileName);
            result = deleteOrigin ? operation.moveAction(filePath, targetPath).run()
                    : operation.copyAction(filePath, targetPath).run();
        }
        DefaultLogger.d(TAG, "moveFileToTrash: %s to %s %s", filePath, targetPath, result ? "success" : "fail");
        if (!result) {
            return null;
        }
        if (deleteOrigin) {
            DeleteRecorder.getInstance().record(new DeleteRecord(reason, filePath, tag));
        }
        return targetPath;
    }

    private static String freePath(FileOperation operation, String folderPath, String fileName) {
        String path = BaseFileUtils.concat(folderPath, fileName);
        CheckAction check = operation.checkAction(path);
        if (check.run() && check.getDocumentFile() != null && check.getDocumentFile().exists()) {
            path = BaseFileUtils.concat(folderPath,
                    DownloadPathHelper.addPostfixToFileName(fileName, String.valueOf(System.currentTimeMillis())));
        }
        return path;
    }
}
