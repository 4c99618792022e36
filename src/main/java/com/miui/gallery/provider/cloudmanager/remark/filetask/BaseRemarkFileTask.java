/*
 * Base for remark file tasks: run() drives a fixed order of verify, prepare, execute and cleanup,
 * where subclasses check ids and load media parameters before acting on files. While a task
 * executes, the paths it touches sit in a static concurrent set that isFilePathInRemarkHandle
 * exposes to other code, so scanning can skip those files. initRemarkTaskParam builds a
 * RemarkFileTaskParam for a media id, from the cloud table or, for media shared by others, from
 * the share tables, and works out its album directory. getDesFile turns that album directory into
 * a destination file and moves aside any file already holding the name.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.provider.cloudmanager.Util;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy;
import com.miui.gallery.util.FileUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseRemarkFileTask {
    /**
     * Shared by every task instance and thread: onPreExecute and markFilePathSkipScan add to it,
     * and onPostExecute empties it as a whole rather than per task.
     */
    public static final Set<String> mExecutingFilePathSet = ConcurrentHashMap.newKeySet(2);

    /**
     * Both params stay null until a subclass prepare fills them, which is why
     * getExecutingFilePathSet checks each one for null.
     */
    public RemarkFileTaskParam mCloudParam; // 本项备注对应的媒体信息
    public RemarkFileTaskParam mParentCloudParam; // 该项备注对应的原图的媒体信息
    // 是否为copy方式添加到相册
    public final boolean mIsCopy;
    public final int mMethodType;
    public IRemarkInfo mRemarkInfo;

    public final long mCloudId; // 本项备注对应的媒体id

    // 该项备注对应的原图的媒体id，无效时使用mCloudId
    public final long mParentCloudId;

    /**
     * A parent id below 1 falls back to the media's own id, so with parent 0 and key 42,
     * mParentCloudId is 42 and prepare reuses one param for both.
     */
    public BaseRemarkFileTask(IRemarkInfo remarkInfo) {
        mIsCopy = remarkInfo.isCopy();
        mMethodType = remarkInfo.getMethodType();
        mRemarkInfo = remarkInfo;
        mCloudId = mRemarkInfo.getKey();
        if (remarkInfo.getParentCloudId() < 1) {
            mParentCloudId = mCloudId;
            DefaultLogger.e("RemarkFileTask", "parentCloudId is invalid, use cloudId instead");
        } else {
            mParentCloudId = remarkInfo.getParentCloudId();
        }
    }

    /**
     * run calls this only after verify and prepare succeed, because the paths come from the params
     * that prepare loads.
     */
    public final void onPreExecute() {
        // 根据子类需要，补充传入额外key
        mExecutingFilePathSet.addAll(getExecutingFilePathSet());
    }

    /**
     * run calls this in finally, so the set is emptied even when a step throws, including paths
     * added through markFilePathSkipScan.
     */
    public final void onPostExecute() {
        mExecutingFilePathSet.clear();
    }

    /**
     * The added path stays in the shared set until onPostExecute clears it.
     */
    public void markFilePathSkipScan(String filename) {
        mExecutingFilePathSet.add(filename);
    }

    /**
     * 根据子类需要进行相应扩展
     *
     * @return 需要跳过扫描的文件路径
     */
    public Set<String> getExecutingFilePathSet() {
        Set<String> set = new HashSet<>();

        // Null params and empty paths are skipped. When the parent param is the same object as
        // mCloudParam, the HashSet collapses the repeated paths.
        if (mCloudParam != null) {
            if (!TextUtils.isEmpty(mCloudParam.getLocalFile())) {
                set.add(mCloudParam.getLocalFile());
            }
            if (!TextUtils.isEmpty(mCloudParam.getThumbNailFile())) {
                set.add(mCloudParam.getThumbNailFile());
            }
        }
        if (mParentCloudParam != null) {
            if (!TextUtils.isEmpty(mParentCloudParam.getLocalFile())) {
                set.add(mParentCloudParam.getLocalFile());
            }
            if (!TextUtils.isEmpty(mParentCloudParam.getThumbNailFile())) {
                set.add(mParentCloudParam.getThumbNailFile());
            }
        }
        String fromPath = getRemarkInfo().getFromPath();
        if (!TextUtils.isEmpty(fromPath)) {
            set.add(fromPath);
        }
        String targetPath = getRemarkInfo().getTargetPath();
        if (!TextUtils.isEmpty(targetPath)) {
            set.add(targetPath);
        }
        return set;
    }

    /**
     * 通过这个方法对外获取正在处理的备注
     */
    public IRemarkInfo getRemarkInfo() {
        return mRemarkInfo;
    }

    /**
     * Any exception is logged and swallowed, so the caller sees only false and cannot tell a
     * verify failure from an execute failure.
     */
    public boolean run() {
        boolean handleSuccess = false;
        try {
            verify();
            prepare();
            // 在verify&prepare后，记录正在处理的文件路径
            onPreExecute();
            handleSuccess = execute(GalleryApp.sGetAndroidContext());
        } catch (Exception e) {
            DefaultLogger.e("RemarkFileTask", "run error: %s", e.getMessage());
            e.printStackTrace();
        } finally {
            onPostExecute();
        }
        return handleSuccess;
    }

    public abstract void verify() throws IllegalArgumentException;

    public abstract void prepare() throws IllegalArgumentException;

    public abstract boolean execute(Context context);

    public static boolean isFilePathInRemarkHandle(String filePath) {
        return mExecutingFilePathSet.contains(filePath);
    }

    /**
     * A missing media row throws IllegalArgumentException, which run turns into false. A missing
     * album row is tolerated and leaves the album fields unset.
     */
    public RemarkFileTaskParam initRemarkTaskParam(long galleryId) throws IllegalArgumentException {
        Cursor mediaCursor = null;
        Cursor albumCursor = null;
        Cursor shareAlbumCursor = null;
        try {
            // For media shared by others, the id is mapped back to the share table's own id before
            // the query.
            boolean isOtherShareMedia = ShareMediaManager.isOtherShareMediaId(galleryId);
            if (isOtherShareMedia) {
                mediaCursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                        GalleryContract.ShareImage.SHARE_URI,
                        RemarkFileTaskParam$Contract$MediaProjection.PROJECTION,
                        String.format("%s = %s", "_id", ShareMediaManager.getOriginalMediaId(galleryId)),
                        null, null);
                if (mediaCursor == null || !mediaCursor.moveToFirst() || mediaCursor.getCount() < 1) {
                    throw new IllegalArgumentException(String.format("mediaId[%s] not found to query cursor", galleryId));
                }

                RemarkFileTaskParam taskParam = RemarkFileTaskParam.fromCursor(mediaCursor, isOtherShareMedia);
                // 其他人分享的媒体，从分享相册中查询相册信息
                shareAlbumCursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                        GalleryContract.ShareAlbum.OTHER_SHARE_URI,
                        RemarkFileTaskParam$Contract$AlbumShareProjection.PROJECTION,
                        String.format("%s = %s", "_id", taskParam.getLocalGroupId()),
                        null, null, null);
                // The server album id is set only when the share album row exists; getDesFile
                // later uses it to build the destination name.
                if (shareAlbumCursor != null && shareAlbumCursor.moveToFirst()) {
                    taskParam.setServerAlbumId(shareAlbumCursor.getString(0));
                }
                // For media shared by others, the directory comes from Util.genRelativePath with
                // no album name, not from an album row.
                taskParam.setAlbumDirPath(Util.genRelativePath(null, true));
                return taskParam;
            } else {
                mediaCursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                        GalleryContract.Cloud.CLOUD_URI,
                        RemarkFileTaskParam$Contract$MediaProjection.PROJECTION,
                        String.format("%s = %s", "_id", galleryId),
                        null, null);
                if (mediaCursor == null || !mediaCursor.moveToFirst() || mediaCursor.getCount() < 1) {
                    throw new IllegalArgumentException(String.format("mediaId[%s] not found to query cursor", galleryId));
                }

                RemarkFileTaskParam taskParam = RemarkFileTaskParam.fromCursor(mediaCursor, isOtherShareMedia);
                if (taskParam.getLocalGroupId() == -1000L) {
                    // 隐私相册手动指定保存路径
                    taskParam.setAlbumDirPath("MIUI/Gallery/cloud/secretAlbum");
                } else {
                    // Columns are read by position (0 directory, 1 name, 2 attributes). An empty
                    // directory is then replaced by a path generated from the album name.
                    albumCursor = GalleryApp.sGetAndroidContext().getContentResolver().query(
                            GalleryContract.Album.URI,
                            RemarkFileTaskParam$Contract$AlbumOwnerProjection.PROJECTION,
                            String.format("%s = %s", "_id", taskParam.getLocalGroupId()),
                            null, null, null);
                    if (albumCursor != null && albumCursor.moveToFirst()) {
                        taskParam.setAlbumDirPath(albumCursor.getString(0));
                        taskParam.setAlbumName(albumCursor.getString(1));
                        taskParam.setAlbumAttributes(albumCursor.getLong(2));
                        if (TextUtils.isEmpty(taskParam.getAlbumDirPath())) {
                            taskParam.setAlbumDirPath(Util.genRelativePath(taskParam.getAlbumName(), false));
                        }
                    }
                }
                return taskParam;
            }
        } finally {
            // Closing in finally releases the cursors both on return and when the argument error
            // is thrown.
            if (mediaCursor != null) {
                mediaCursor.close();
            }
            if (albumCursor != null) {
                albumCursor.close();
            }
            if (shareAlbumCursor != null) {
                shareAlbumCursor.close();
            }
        }
    }

    /**
     * Codes 1, 2 and 7 share the add-to-album label, and any unlisted code yields no_invoker.
     */
    public String getInvoker() {
        switch (mMethodType) {
            case -1:
                return "galleryAction_Method_CleanLocal";
            case 1:
            case 2:
            case 7:
                return "galleryAction_Method_AddToAlbum";
            case 3:
                return "galleryAction_Method_DeleteMethod";
            case 8:
                return "galleryAction_Method_Recover";
            default:
                return "no_invoker";
        }
    }

    /**
     * Returns srcFile itself when it already lies in the album directory, and a new File when the
     * name is free or was freed. Returns null when the relative path, storage path or directory
     * cannot be resolved, or when the name stays taken.
     */
    public File getDesFile(RemarkFileTaskParam srcMediaParam, File srcFile) {
        // 采用SAF方式
        try (FileOperation operation = FileOperation.begin("RemarkFileTask", "getDesFile")) {
            // The storage-relative form of the source directory is compared with the album
            // directory path, ignoring case.
            String srcFileDirPath = StorageUtils.getRelativePath(GalleryApp.sGetAndroidContext(), srcFile.getParent());
            if (TextUtils.isEmpty(srcFileDirPath)) {
                DefaultLogger.e("RemarkFileTask", "Couldn't get relative path " + "for %s", srcFile.getParent());
                return null;
            }
            // 如果要拷贝到的目标相册是源文件所在相册，那么直接使用原始所在位置，不进行拷贝操作
            if (srcFileDirPath.equalsIgnoreCase(srcMediaParam.getAlbumDirPath())) {
                DefaultLogger.e("RemarkFileTask", "skip copy localFile(%s), album(%s)", srcFileDirPath, srcMediaParam.getAlbumDirPath());
                return srcFile;
            }
            String desFileName = srcFile.getName();
            if (srcMediaParam.isOtherShareMedia()) {
                // 其他人的分享，目标文件名需要进行变更
                desFileName = ShareMediaManager.getMediaFileName(srcFile.getName(), srcMediaParam.getServerAlbumId());
                DefaultLogger.d("RemarkFileTask", "Other shared dest filename %s", desFileName);
            }
            // Failure to resolve the directory in the prior storage, or to create it, returns
            // null.
            final String desPath = StorageUtils.getPathInPriorStorage(srcMediaParam.getAlbumDirPath());
            if (desPath == null) {
                return null;
            }
            if (!operation.ensureDirAction(desPath, false).run()) {
                return null;
            }

            DocumentFile desDocFile = operation.getDocumentFile(desPath + File.separator + desFileName,
                    IStoragePermissionStrategy.Permission.QUERY);
            if (desDocFile != null && desDocFile.exists()) {
                if (desDocFile.exists()) {
                    // On a name clash, the existing file is moved to a new name from
                    // FileUtils.forceCreate so the original name becomes free.
                    DefaultLogger.w("RemarkFileTask", "file system name conflict found for [%s].",
                            desPath + File.separator + desFileName);
                    // 重命名当前文件
                    // 1. 创建新文件名
                    File backupFile = FileUtils.forceCreate(desPath, desFileName, 0);
                    // 备份可能已经存在的文件名
                    if (operation.moveAction(desPath + File.separator + desFileName, backupFile.getAbsolutePath()).run()) {
                        // Rows whose thumbnailFile still holds the old path are pointed at the
                        // moved file, in the share or cloud table matching the media kind, so they
                        // keep finding it.
                        ContentValues conflicts = new ContentValues();
                        if (srcMediaParam.isOtherShareMedia()) {
                            conflicts.put("thumbnailFile", backupFile.getAbsolutePath());
                            GalleryApp.sGetAndroidContext().getContentResolver().update(
                                    GalleryContract.ShareImage.SHARE_URI,
                                    conflicts,
                                    "thumbnailFile=?",
                                    new String[] {desPath + File.separator + desFileName});
                        } else {
                            conflicts.put("thumbnailFile", backupFile.getAbsolutePath());
                            GalleryApp.sGetAndroidContext().getContentResolver().update(
                                    GalleryContract.Cloud.CLOUD_URI,
                                    conflicts,
                                    "thumbnailFile=?",
                                    new String[] {desPath + File.separator + desFileName});
                        }
                    }

                    // Asks the same DocumentFile again whether the name exists: if the move freed
                    // it, the plain destination path is returned, otherwise null.
                    return !desDocFile.exists()
                            ? new File(desPath + File.separator + desFileName)
                            : null;
                }
                return null;
            } else {
                return new File(desPath + File.separator + desFileName);
            }
        }
    }

    /**
     * srcFile和destFile是否在同目录下
     *
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @return true: 同目录, false: 不同目录
     */
    public boolean isInSameFileDir(File srcFile, File destFile) {
        // A null on either side counts as different directories. Parents are compared as exact
        // strings, so the same directory written differently counts as different.
        if (srcFile == null || destFile == null) {
            return false;
        }
        String srcDir = srcFile.getParent();
        String destDir = destFile.getParent();
        return TextUtils.equals(srcDir, destDir);
    }
}
