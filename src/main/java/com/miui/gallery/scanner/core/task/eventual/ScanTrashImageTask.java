/*
 * Records a scanned file in the trash bin table unless it is already there. The constructor reads
 * date taken and duration from an optional bundle and a first-install flag from the scene code,
 * and keeps them in per-task fields. doRun calls trashBinItemScanFile, which works out the file
 * name, album path and lookup path, and queries the trash bin for a match. If none is found, it
 * builds a TrashBinItem and hands it to FileHandleManager.
 */
package com.miui.gallery.scanner.core.task.eventual;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.handleFile.FileHandleManager;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.storage.constants.StorageConstants;
import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScanTrashImageTask extends EventualScanTask {
    /**
     * These are static, so each constructor overwrites them for every instance. Running tasks read
     * their own copies kept in the instance fields below.
     */
    public static long mDateTaken;
    public static int mDuration;
    public static String mSha1;
    public static boolean IS_FIRST_INSTALL_GALLERY;
    public static final String[] FIND_SAME_ITEM_PROJECTION = {"_id"};
    private final long mTaskDateTaken;
    private final int mTaskDuration;
    private final boolean mTaskFirstInstall;

    public ScanTrashImageTask(Context context, ScanTaskConfig config, Path path, Bundle bundle) {
        super(context, config, path);
        // A missing bundle or key leaves both values at 0; a zero date taken is replaced by the
        // current time when the item is built.
        mDateTaken = bundle != null ? bundle.getLong("dateTaken", 0) : 0;
        mDuration = bundle != null ? bundle.getInt("duration", 0) : 0;
        // Scene code 24 sets the flag that turns on the hidden-file and DCIM/Camera handling in
        // trashBinItemScanFile.
        IS_FIRST_INSTALL_GALLERY = config.getSceneCode() == 24;
        mTaskDateTaken = mDateTaken;
        mTaskDuration = mDuration;
        mTaskFirstInstall = IS_FIRST_INSTALL_GALLERY;
    }

    @Override
    public ScanResult doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        DefaultLogger.d("ScanTrashImageTask", "doRun ScanTrashImageTask path [%s], SceneCode [%s]", mPath.toString(), mConfig.getSceneCode());
        // Success with the default reason is returned whether the item was inserted or skipped as
        // already recorded.
        trashBinItemScanFile();
        return ScanResult.success(ScanContracts.ScanResultReason.DEFAULT).build();
    }

    /**
     * 扫描回收站中的item，未记录时插入回收站
     */
    public final void trashBinItemScanFile() {
        // 如果是首次安装相册，标记隐藏文件
        boolean isHiddenFile = mTaskFirstInstall && ".".equals(mPath.getFileName().toString().substring(0, 1));
        String mRelativePathInStorage = StorageUtils.getRelativePath(mContext, mPath.toString());
        String parentDirectory = Paths.get(mRelativePathInStorage).getParent().toString();
        String relativePathDirectory = parentDirectory;
        // On first install the album path is forced to DCIM/Camera, whatever folder the file is
        // actually in.
        if(mTaskFirstInstall){
            relativePathDirectory = "DCIM/Camera";
        }
        String fileName = mPath.getFileName().toString();
        // For example, on first install ".IMG_1.jpg" becomes "IMG_1.jpg", and newPath becomes that
        // name under DCIM/Camera on primary storage.
        if(isHiddenFile){
            fileName = fileName.substring(1);
        }
        // 隐藏文件对应主存储 DCIM/Camera 下去掉前缀点的路径
        String newPath = isHiddenFile
                ? StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(), StorageUtils.getFilePathUnder("DCIM/Camera", mPath.getFileName().toString().substring(1)))
                : mPath.toString();
        // A match on either the computed path or the file name in the same folder counts as
        // already recorded, and any match skips the insert.
        List<String> sameItem = SafeDBUtil.safeQuery(mContext,
                GalleryContract.TrashBin.TRASH_BIN_URI,
                FIND_SAME_ITEM_PROJECTION,
                "trashFilePath = ? or (fileName = ? and albumPath = ?)",
                new String[]{newPath, fileName, relativePathDirectory}, null, cursor -> {
                    // A null or empty cursor gives null, which the check below treats the same as
                    // no match.
                    if (cursor == null || cursor.getCount() <= 0) {
                        return null;
                    }
                    List<String> ids = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0));
                    }
                    return ids;
                });
        if (sameItem != null && sameItem.size() > 0) {
            return;
        }

        TrashBinItem item = new TrashBinItem(
                fileName,
                0L,
                null,
                mSha1,
                0L,
                null,
                null,
                relativePathDirectory,
                0L,
                0L
        );
        // Delete time is the moment of the scan, not anything read from the file.
        item.setDeleteTime(System.currentTimeMillis());
        item.setMimeType(BaseFileMimeUtil.getMimeType(mPath.toString()));
        // 没有创建时间时，使用当前时间
        item.setMixedDateTime(mTaskDateTaken == 0 ? System.currentTimeMillis() : mTaskDateTaken);
        item.setDuration(mTaskDuration);
        // The test uses the real parent folder, not the DCIM/Camera override, so size and trash
        // path are set only for files found in the global trash bin folder.
        if(StorageConstants.RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM.equals(parentDirectory)){
            // 全局回收站中的文件记录大小和所在路径
            item.setSize(new File(mPath.toString()).length());
            item.setTrashFilePath(mPath.toString());
        }
        // newPath, not mPath, is passed here, so for a hidden file the un-dotted DCIM/Camera path
        // is what gets handed over.
        FileHandleManager.deleteFileToTrashFromExternal(mContext, null, 0L, item, null, 7, newPath, null, 93, mConfig.getOperatorPackageName());
        DefaultLogger.d("ScanTrashImageTask", "insert TrashBinItem over, relativePath is [%s], Duration is [%s]", mRelativePathInStorage, item.getDuration());
    }

    @Override
    public boolean equals(Object o) {
        // Tasks are equal only with the same mHashCode and an equal path; since hashCode is
        // constant, this check alone separates trash tasks.
        return o instanceof ScanTrashImageTask && this.mHashCode == ((ScanTrashImageTask) o).mHashCode && Objects.equals(((ScanTrashImageTask) o).mPath, mPath);
    }

    @Override
    public int hashCode() {
        return -1566234331;
    }
}
