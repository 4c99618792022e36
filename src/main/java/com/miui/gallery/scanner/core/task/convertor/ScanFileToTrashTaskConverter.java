/*
 * Expands a trash scan task into eventual scan tasks delivered through an RxJava Observable. The
 * scene code of the task's config decides the shape. Code 23 emits one ScanTrashImageTask for the
 * given path, code 24 walks the file tree under the path and emits one task per file, and any
 * other code emits nothing. In each case the stream completes normally, and walk failures go into
 * the caller's errors list.
 */
package com.miui.gallery.scanner.core.task.convertor;

import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.convertor.scanpaths.TaskEmitter;
import com.miui.gallery.scanner.core.task.eventual.EventualScanTask;
import com.miui.gallery.scanner.core.task.eventual.ScanTrashImageTask;
import com.miui.gallery.scanner.core.task.semi.ScanFileToTrashTask;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

public class ScanFileToTrashTaskConverter implements IScanTaskConverter<EventualScanTask> {

    /**
     * This field is static, so the bundle from the most recently constructed converter is the one
     * passed to every ScanTrashImageTask, including those made inside the static dealWithPath.
     */
    public static Bundle mParams;

    public final ScanFileToTrashTask mTask;
    public final Context mContext;
    public final String mPath;

    public ScanFileToTrashTaskConverter(Context context, String path, ScanFileToTrashTask task, Bundle params) {
        mContext = context;
        mTask = task;
        mPath = path;
        mParams = params;
    }

    @Override
    public Observable<EventualScanTask> convertFlow(List<Throwable> errors) {
        // Nothing runs until subscription; the conversion then runs inside the Observable's
        // subscribe callback.
        return Observable.create(emitter -> convertToEventualScanTask(mContext, mTask.getConfig(), mPath, emitter, errors));
    }

    public final void convertToEventualScanTask(Context context, ScanTaskConfig config, String path, ObservableEmitter<EventualScanTask> emitter, List<Throwable> errors) {
        if (config.getSceneCode() == 23) {
            DefaultLogger.d("ScanFileToTrashTaskConverter", "Start ScanTrashImageTask , file is not in cloud.");
            emitter.onNext(new ScanTrashImageTask(context, config, Paths.get(path), mParams));
        } else if (config.getSceneCode() == 24) {
            // TaskEmitter pairs the semi task with the Rx emitter, and each file found is passed
            // through its registerAndEmit.
            TaskEmitter taskEmitter = new TaskEmitter(mTask, emitter);
            try {
                DefaultLogger.d("ScanFileToTrashTaskConverter", "Start walkFileTree.");
                dealWithPath(context, path, config, taskEmitter);
            } catch (Exception exception) {
                // visitFileFailed is not overridden, so SimpleFileVisitor rethrows the IOException
                // for an unreadable entry. That exception stops the walk and is collected here
                // instead of erroring the stream.
                errors.add(exception);
            }
        }
        emitter.onComplete();
    }

    public static void dealWithPath(Context context, String path, ScanTaskConfig config, TaskEmitter emitter) throws IOException {
        // If the path names a regular file rather than a directory, walkFileTree calls visitFile
        // once for that file.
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
                // The MIME type is computed only for the log line; it does not filter which files
                // get a task.
                String mimeType = BaseFileMimeUtil.getMimeType(file.toString());
                DefaultLogger.d("ScanFileToTrashTaskConverter", "Start visit each media, file is [%s]. MimeType is [%s]. ", file.toString(), mimeType);
                // Files named .nomedia are skipped; every other file, whatever its type, gets a
                // ScanTrashImageTask.
                if (file.getFileName().toString().equals(".nomedia")) {
                    return FileVisitResult.CONTINUE;
                }
                emitter.registerAndEmit(new ScanTrashImageTask(context, config, file, mParams));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path unused, IOException ignored) {
                DefaultLogger.d("ScanFileToTrashTaskConverter", "walkFileTree Done.");
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
