/*
 * Builds one scan task per locally encrypted file found under the secret album folders on primary
 * and secondary storage, and streams the tasks through an RxJava Observable. On subscription,
 * dealWithPath first loads the localFile paths of Cloud rows with localGroupId -1000 into a set.
 * It then walks each existing secret album root and skips files whose path string is in that set.
 * The constructor's values and the counters live in static fields that the walk callbacks read.
 * When no file needed a task, a preference is set to mark the secret scan finished.
 */
package com.miui.gallery.scanner.core.task.convertor;

import android.content.Context;
import android.database.Cursor;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.scanpaths.TaskEmitter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.scansinglefile.ScanSingleLocalSecretFileTask;
import com.miui.gallery.scanner.core.task.semi.ScanLocalSecretTask;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 为本地私密相册目录中的文件创建扫描任务并交给后续流程
 * <p>
 * 在遍历路径文件之前，会先向Cloud表中查询所有已存在的私密文件路径，已存在的文件会被跳过
 *
 */
public class ScanLocalSecretTaskConverter implements IScanTaskConverter<EventualScanTask> {
    /**
     * All of these are static, so each new instance overwrites them. convertFlow and the visitor
     * read them when they run, so they see the values of the last constructed instance.
     */
    public static Context mContext;
    public static String mPath;
    public static ScanLocalSecretTask mTask;
    // Cloud表中已存在的私密文件数量
    public static int mTotalLocalSecretInCloud;
    /**
     * Counts files that got a task. It is static and only incremented in this class, so the zero
     * check after the walks reads the total over both roots.
     */
    public static int mTotalLocalSecretFileCountToScan;

    /**
     * Holds the constructor's lastDateToken, which is passed unchanged to each
     * ScanSingleLocalSecretFileTask.
     */
    public static long mDateTaken;

    public ScanLocalSecretTaskConverter(Context context, String path, ScanLocalSecretTask task, long lastDateToken) {
        mContext = context;
        mTask = task;
        mPath = path;
        mDateTaken = lastDateToken;
    }

    @Override
    public Observable<EventualScanTask> convertFlow(List<Throwable> errors) {
        return Observable.create(emitter -> convertToEventualScanTask(mContext, mTask.getConfig(), mPath, emitter, errors));
    }

    private void convertToEventualScanTask(Context context, ScanTaskConfig config, String path, ObservableEmitter<EventualScanTask> emitter, List<Throwable> errors) {
        try {
            TaskEmitter taskEmitter = new TaskEmitter(mTask, emitter);
            dealWithPath(context, path, config, taskEmitter);
        } catch (Exception exception) {
            // Failures are logged and added to the errors list. The stream is not errored.
            DefaultLogger.e("ScanLocalSecretTaskConverter", exception);
            errors.add(exception);
        }
        emitter.onComplete();
    }

    private static void dealWithPath(Context context, String path, ScanTaskConfig config, TaskEmitter emitter) throws IOException {
        // 查询sec 文件表
        Set<String> existSecPaths = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, new String[]{"localFile"},
                "localGroupId=-1000 AND localFile NOT NULL", null, null, new SafeDBUtil.QueryHandler<Set<String>>() {
                    @Override
                    public Set<String> handle(Cursor cursor) {
                        // A null or empty cursor gives an empty set, so every file found by the
                        // walk is then treated as new.
                        if (cursor != null && cursor.moveToFirst()) {
                            Set<String> paths = new HashSet<>();
                            do {
                                paths.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                            return paths;
                        }
                        return new HashSet<>();
                    }
                });


        // This count is used only for logging; it is not compared with what the walk finds.
        mTotalLocalSecretInCloud = existSecPaths.size();
        DefaultLogger.d("ScanLocalSecretTaskConverter", "existSecPaths %s", mTotalLocalSecretInCloud);

        String primarySecretFilePath = StorageUtils.getFilePathUnder(StorageUtils.getPrimaryStoragePath(),
                "MIUI/Gallery/cloud/secretAlbum");
        String secondSecretFilePath = StorageUtils.getFilePathUnder(StorageUtils.getSecondaryStoragePath(),
                "MIUI/Gallery/cloud/secretAlbum");
        // A root is walked only when its path resolved to a non-empty string that exists on disk.
        // Both roots share the same skip set and counter.
        if (!StringUtils.isEmpty(primarySecretFilePath) && (new File(primarySecretFilePath)).exists()) {
            walkFolderToRegisterScanTask(primarySecretFilePath, existSecPaths, emitter, config);
        }

        if (!StringUtils.isEmpty(secondSecretFilePath) && (new File(secondSecretFilePath)).exists()) {
            walkFolderToRegisterScanTask(secondSecretFilePath, existSecPaths, emitter, config);
        }

        // For example, if the set already holds all three encrypted files in the folder, none gets
        // a task, the counter stays 0 and the preference is set. One new encrypted file makes the
        // counter 1 and leaves the preference untouched.
        if (mTotalLocalSecretFileCountToScan == 0) { // 本地加密文件已经同步过云端了，或者扫描过了
            DefaultLogger.fd("ScanLocalSecretTaskConverter", "scan local secret finish, mark skip secretScan for cold launch");
            GalleryPreferences.MediaScanner.setIsScannerSecItemFinished(true);
        }
    }


    public static void walkFolderToRegisterScanTask(String path, Set<String> existSecPaths, TaskEmitter emitter, ScanTaskConfig config) throws IOException {
        Files.walkFileTree(Paths.get(path), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes ignored) {
                if (dir == null) {
                    return FileVisitResult.TERMINATE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes unused) {
                String mimeType = BaseFileMimeUtil.getMimeType(file.toString());
                DefaultLogger.d("ScanLocalSecretTaskConverter", "Start visit each media, file is [%s]. MimeType is [%s]. ", file.toString(), mimeType);
                // The match is on the exact full path string, so a skip relies on Path.toString
                // producing the same form Cloud stored in localFile.
                if (existSecPaths.contains(file.toString())) {
                    DefaultLogger.d("ScanLocalSecretTaskConverter", "file is already in sec db ");
                    return FileVisitResult.CONTINUE;
                }
                // Only files that the path check deems locally encrypted get a task; any other
                // file produces nothing.
                if (CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(file.toString())) {
                    mTotalLocalSecretFileCountToScan++;
                    // Uses the static mContext because this static method has no context
                    // parameter.
                    emitter.registerAndEmit(new ScanSingleLocalSecretFileTask(mContext, file, config, mDateTaken));
                }
                // On global builds, cloud-encrypted files missing from the set are only logged. No
                // task is emitted for them unless the local check above also matched.
                if (BuildUtil.isGlobal() && CloudUtils.SecretAlbumUtils.isCloudEncryptedByPath(file.toString())) {
                    DefaultLogger.fd("ScanLocalSecretTaskConverter", "%s is cloud encrypted but not in cloud", file.toString());
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path unused, IOException ignored) {
                // This runs after every directory, subdirectories included.
                DefaultLogger.fd("ScanLocalSecretTaskConverter", "walkFileTree Done => totalExistLocalSecretCount %s, totalLocalSecretToScanCount %s", mTotalLocalSecretInCloud, mTotalLocalSecretFileCountToScan);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
