/*
 * Turns an external request to move a file to trash into semi scan tasks by handing it to an inner
 * converter chosen at construction. The outer convert forwards to that inner converter. The inner
 * one copies the given config with the operator package name set, then asks ScanFileToTrashTask to
 * create a single task for the path. Either step yields an empty list rather than null when no
 * task results.
 */
package com.miui.gallery.scanner.core.task.convertor;

import android.content.Context;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.semi.ScanFileToTrashTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Collections;
import java.util.List;

public class ExternalScanTrashTaskConverter implements IScanTaskConverter<SemiScanTask> {
    public final IScanTaskConverter<SemiScanTask> mInnerConverter;

    public ExternalScanTrashTaskConverter(Context context, String path, String operatorPackageName, Bundle param, ScanTaskConfig config) {
        // buildInnerConverter returns a new MediaStoreTrashScanTaskConverter in every case, so
        // this field is non-null for every instance built through this constructor.
        mInnerConverter = buildInnerConverter(context, path, operatorPackageName, param, config);
    }

    @Override
    public List<SemiScanTask> convert(List<Throwable> errors) {
        return mInnerConverter == null ? Collections.emptyList() : mInnerConverter.convert(errors);
    }

    public static IScanTaskConverter<SemiScanTask> buildInnerConverter(Context context, String path, String operatorPackageName, Bundle param, ScanTaskConfig config) {
        // Now we will only support one converter

        return new MediaStoreTrashScanTaskConverter(context, path, operatorPackageName, config, param);
    }

    public static class MediaStoreTrashScanTaskConverter implements IScanTaskConverter<SemiScanTask> {
        public final Context mContext;
        public final String mPath;
        public final ScanTaskConfig mConfig;
        public final Bundle mParams;

        public MediaStoreTrashScanTaskConverter(Context context, String path, String operatorPackageName, ScanTaskConfig config, Bundle param) {
            mContext = context;
            mPath = path;
            mParams = param;
            // The operator package name is kept in the copied config rather than in a field of its
            // own, so the task created in convert carries it.
            mConfig = new ScanTaskConfig.Builder().cloneFrom(config).setOperatorPackageName(operatorPackageName).build();
        }

        @Override
        public List<SemiScanTask> convert(List<Throwable> errors) {
            DefaultLogger.d("ExternalScanTrashTaskConverter", "Create ScanFileToTrashTask , File path [%s]", mPath);
            ScanFileToTrashTask task = ScanFileToTrashTask.create(mContext, mPath, mConfig, mParams);
            // A null from the factory becomes an empty list, so callers get a list on both paths.
            if (task == null) {
                return Collections.emptyList();
            }
            return Lists.newArrayList(task);
        }
    }
}
