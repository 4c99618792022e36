/*
 * Carries out one copy or move of a media item into an album. The constructor captures the item's
 * fields from a cursor row. executeItem then asks the subclass's verify for a go-ahead (-1),
 * resolves the target path through queryAlbumDir and getDesFile, and copies the file with
 * executeFile. After that it looks up the new file's MediaStore id, lets the subclass write rows
 * in executeDB and records the file operation. Results go to fillResult keyed by the source id
 * (the id itself on success, a negative code otherwise), while exceptions propagate to the caller.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.addto.task.base;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.GlobalBaseTask;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.FileHandleRecordHelper;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.MediaStoreUtils;
import com.miui.gallery.util.OperationProcessingMediaHelper;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * 移动与复制任务的公共基类：校验、复制文件到目标相册目录、写入数据库并记录文件操作
 */
public abstract class GlobalBaseMoveCopyTask extends GlobalBaseTask<Cursor> {
    /**
     * 目标相册
     */
    public long mAlbumId;

    /**
     * 下述变量在 execute 中用于中转使用
     */
    public long mCloudId;
    /**
     * These fields are filled once in the constructor and later read by executeItem and by
     * subclasses' verify and executeDB instead of reading the cursor again.
     */
    public String mServerId;
    public String mLocalFile;
    public String mServerStatus;
    public String mFileName;
    public String mSHA;
    public long mLocalGroupId;

    /**
     * Each field comes from a fixed column position: 0 for mCloudId, 3 for the local group id, 4
     * for the server id, 6 for the file name, 7 for the local file, 9 for the SHA and 23 for the
     * server status. The cursor must already sit on a row whose projection puts those columns at
     * exactly these positions.
     */
    public GlobalBaseMoveCopyTask(Context context, Cursor item, Map<Long, Long> failedResult, long albumId) {
        super(context, item, failedResult);

        mAlbumId = albumId;
        mCloudId = item.getLong(0);
        mServerId = item.getString(4);
        mLocalFile = item.getString(7);
        mServerStatus = item.getString(23);
        mFileName = item.getString(6);
        mSHA = item.getString(9);
        mLocalGroupId = item.getLong(3);
    }

    /**
     * Returns -1 when the item may be processed; any other value is stored by executeItem as the
     * item's result before any file is touched.
     */
    public abstract long verify(SupportSQLiteDatabase db) throws StoragePermissionMissingException;

    /**
     * When true, executeFile deletes the source after a successful copy and executeItem records a
     * move instead of a copy.
     */
    public abstract boolean isMove();

    /**
     * Writes the database side for the copied file at sourceFile, whose MediaStore id is
     * srcMediaStoreId, and returns the local row id that executeItem passes to the file operation
     * record.
     */
    public abstract long executeDB(SupportSQLiteDatabase db, MediaManager mediaManager, String sourceFile,
                                   long srcMediaStoreId);

    /**
     * 主逻辑部分：校验后复制（或移动）文件到目标相册目录，并写入数据库
     *
     * @param db sql 对象
     */
    @Override
    public void executeItem(SupportSQLiteDatabase db, MediaManager mediaManager, Cursor item) throws Exception {
        long errorCode = verify(db);
        if (errorCode != -1L) {
            // 操作条件不具备，提前结束任务
            fillResult(mCloudId, errorCode);
            return;
        }

        // The target keeps the source's folder but takes mFileName when it is set. For example,
        // mLocalFile /x/DCIM/a.jpg with mFileName b.jpg gives /x/DCIM/b.jpg; getDesFile later
        // moves that name into the album's folder.
        String destFileName = mLocalFile;
        if (!TextUtils.isEmpty(mFileName)) {
            destFileName = BaseFileUtils.getParentFolderPath(mLocalFile) + File.separator + mFileName;
        }

        File srcFile = new File(mLocalFile);
        File destOriginFile = new File(destFileName);
        // getDesFile returns null when it cannot resolve a target, and a null target makes
        // executeFile return false, so the item ends with -101.
        File desDest = getDesFile(mContext, destOriginFile, queryAlbumDir(db, mAlbumId));
        if (desDest != null) {
            // The target path is added to the no-need-scan list before the copy writes the file
            // there.
            OperationProcessingMediaHelper.getInstance().addNoNeedScanItems(Collections.singletonList(desDest.getAbsolutePath()));
        }
        if (executeFile(srcFile, desDest, isMove())) {
            // The copied file must resolve to a positive MediaStore id, because executeDB stores
            // this id in the new row.
            long fileId = MediaStoreUtils.ensureQueryMediaIdByFilePath(mContext, desDest.getAbsolutePath());

            if (fileId <= 0) {
                // 目标文件在 MediaStore 中没有对应的 id
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask", "executeItem no media storefileid %s - %s - %s", mCloudId, mLocalFile, desDest.getAbsolutePath());
                fillResult(mCloudId, -101L);
                return;
            }
            // Rows are written only once the file exists and has a MediaStore id, and the record
            // then links the source id, the new local id and the MediaStore id.
            long localId = executeDB(db, mediaManager, desDest.getAbsolutePath(), fileId);
            if (isMove()) {
                FileHandleRecordHelper.recordFileMove(mLocalFile,
                        desDest.getAbsolutePath(), getInvokerTag(), mCloudId, localId, fileId);
            } else {
                FileHandleRecordHelper.recordFileCopy(mLocalFile,
                        desDest.getAbsolutePath(), getInvokerTag(), mCloudId, localId, fileId);
            }
        } else {
            fillResult(mCloudId, -101L);
            return;
        }

        // 返回给上层
        fillResult(mCloudId, mCloudId);
    }

    /**
     * 复制文件到目标位置，移动时再删除源文件
     *
     * @param src    源文件
     * @param desDir 目标文件
     * @param isMove 是否为移动
     * @return 返回操作结果
     */
    public final boolean executeFile(File src, File desDir, boolean isMove) {
        if (desDir != null) {
            // When getDesFile handed back the source file itself, nothing is copied and success is
            // reported, so a move in this case deletes nothing.
            if (src.getAbsolutePath().equals(desDir.getAbsolutePath())) {
                DefaultLogger.d("galleryAction_Method_GlobalBaseMoveCopyTask", "%s move for same dir and file", src.getAbsolutePath());
                //相同相册相同文件的情况直接返回成功
                return true;
            }
            DefaultLogger.d("galleryAction_Method_GlobalBaseMoveCopyTask", "%s => %s to %s ", "move", mLocalFile, desDir.getAbsolutePath());
            // try-with-resources closes the FileOperation on every exit path, including when the
            // copy action returns false.
            try (FileOperation fileOperation = FileOperation.begin("galleryAction_Method_GlobalBaseMoveCopyTask", "executeFile")) {
                if (fileOperation.copyAction(src.getAbsolutePath(), desDir.getAbsolutePath()).run()) {
                    DefaultLogger.d("galleryAction_Method_GlobalBaseMoveCopyTask", "move file success, try delete origin.");
                    // The source is deleted only after the copy reported success, and deleteFile's
                    // result is not checked, so true is returned even if the delete fails.
                    if (isMove) {
                        deleteFile(src.getAbsolutePath());
                    }
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 通过相册ID获取目录地址
     *
     * @param db       db 对象，保证获取到最新的内部事务数据
     * @param albumId  相册 ID
     * @return 返回当前的查询目录
     */
    public final String queryAlbumDir(SupportSQLiteDatabase db, long albumId) {
        Cursor cursor = null;
        try {
            String[] projection = {"_id", "localPath", "name"};

            // The album id is concatenated into the selection; being a long, it can only
            // contribute digits and an optional minus sign.
            cursor = db.query(SupportSQLiteQueryBuilder.builder("album")
                    .columns(projection)
                    .selection("_id" + "=" + albumId, null)
                    .create());

            // Returns the localPath column (index 1) of the first matching album row, or null when
            // no row matches.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(1);
            }
        } finally {
            // Closed in finally so the cursor is released on both the return and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * 通过给定的文件，获取目标文件（通过文件复制的目标文件）
     *
     * @param context       上下文
     * @param src           被操作的原文件
     * @param destAlbumDir 目标相册路径
     * @return 返回最新的目标文件 File 对象，失败 null
     */
    public final File getDesFile(Context context, File src, String destAlbumDir) {
        try (FileOperation fileOperation = FileOperation.begin("galleryAction_Method_GlobalBaseMoveCopyTask", "GlobalBaseMoveCopyTask_getDesFile")) {
            // The source's parent folder is turned into a storage-relative path so it can be
            // compared with the album's localPath; an empty result ends with null.
            String src2DesRelativePath = StorageUtils.getRelativePath(context, src.getParent());

            if (TextUtils.isEmpty(src2DesRelativePath)) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask", "Could't get relative path for %s",
                        src.getParent());
                return null;
            } else if (src2DesRelativePath.equalsIgnoreCase(destAlbumDir)) {
                // 不处理 src 与 dest 文件在相同位置的情况
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask",
                        "skip copy localFile(%s), album(%s)",
                        src2DesRelativePath, destAlbumDir);
                // Same folder, compared case-insensitively: the source file object itself becomes
                // the target. If its name equals the real source file's name, executeFile skips
                // the copy; otherwise the file is copied under the new name in that folder.
                return src;
            }

            String fileName = src.getName();
            // The album's relative path is resolved to an absolute folder on the preferred
            // storage; null means no location could be resolved and the method returns null.
            String destFolder = StorageUtils.getPathInPriorStorage(destAlbumDir);
            if (destFolder == null) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask",
                        "getDesFile => destFolder is null for %s",
                        destAlbumDir);
                return null;
            }

            // The destination folder must exist or be created before a target inside it is
            // returned; failure ends with null.
            if (!fileOperation.ensureDirAction(destFolder, false).run()) {
                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask",
                        "ensureDir fail for %s", destFolder);
                return null;
            }

            // The QUERY-permission document only serves to check existence, and a null document is
            // treated the same as a missing file, so the plain path is returned.
            DocumentFile desDoc = fileOperation.getDocumentFile(destFolder + File.separator + fileName, IStoragePermissionStrategy.Permission.QUERY);

            if (desDoc == null || !desDoc.exists()) {
                return new File(destFolder + File.separator + fileName);
            } else {
                if (desDoc.exists()) {
                    //文件已经存在
                    DefaultLogger.w("galleryAction_Method_GlobalBaseMoveCopyTask", "file system name conflict found for [%s].", destFolder + File.separator + fileName);
                    // On a name clash the target becomes whatever FileUtils.forceCreate returns
                    // for this folder and file name.
                    return FileUtils.forceCreate(destFolder, fileName, 0);
                }

                DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask",
                        "getDesFile fail for src[%s] and destAlbumDir[%s]",
                        src.getAbsoluteFile(), destAlbumDir);
                return null;
            }
        }
    }


    /**
     * 通过安全机制删除文件
     *
     * @param path 待删除的文件Path
     * @return 成功、失败
     */
    public final boolean deleteFile(String path) {
        try (FileOperation fileOperation = FileOperation.begin("galleryAction_Method_GlobalBaseMoveCopyTask", "deleteFile")) {
            DocumentFile file = fileOperation.getDocumentFile(path, IStoragePermissionStrategy.Permission.DELETE);

            // Deletion goes through a DocumentFile obtained with DELETE permission. The method
            // returns false without deleting when no document comes back or it does not exist, and
            // otherwise returns the result of DocumentFile.delete.
            if (file != null && file.exists()) {
                boolean result = file.delete();
                if (!result) {
                    DefaultLogger.e("galleryAction_Method_GlobalBaseMoveCopyTask",
                            "deleteFile => delete [%s] fail, check SAF", path);
                } else {
                    DefaultLogger.i("galleryAction_Method_GlobalBaseMoveCopyTask", "deleteFile => delete [%s] success !", path);
                }
                return result;
            } else {
                DefaultLogger.w("galleryAction_Method_GlobalBaseMoveCopyTask",
                        "deleteFile => delete [%s] fail ! not exist or has no permission, skip.", path);
                return false;
            }
        }
    }
}
