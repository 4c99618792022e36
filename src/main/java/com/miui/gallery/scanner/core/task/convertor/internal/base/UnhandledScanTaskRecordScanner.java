package com.miui.gallery.scanner.core.task.convertor.internal.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.semi.ScanFileToTrashTask;
import com.miui.gallery.scanner.core.task.semi.SemiScanTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The trash scans that other apps' deletes asked for and that did not end (the process went first): MediaScannerService
 * records each before it runs and drops it when it is done; the classical scan runs the ones left again (scene 23).
 */
public class UnhandledScanTaskRecordScanner implements IScanner {
    private static final String RECORDS = "unhandled_scan_task_record";

    private static SharedPreferences records(Context context) {
        return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    /** A trash scan of this file, asked for by this package, is about to run. */
    public static void record(Context context, String path, String operatorPackageName) {
        records(context).edit().putString(path, operatorPackageName).commit();
    }

    /** The trash scan of this file is done. */
    public static void remove(Context context, String path) {
        records(context).edit().remove(path).commit();
    }

    @Override
    public SemiScanTask[] createTasks(Context context) {
        List<SemiScanTask> tasks = new ArrayList<>();
        for (Map.Entry<String, ?> record : records(context).getAll().entrySet()) {
            String path = record.getKey();
            ScanTaskConfig config = new ScanTaskConfig.Builder().cloneFrom(ScanTaskConfigFactory.get(23))
                    .setOperatorPackageName((String) record.getValue()).build();
            ScanFileToTrashTask task = ScanFileToTrashTask.create(context, path, config, null);
            if (task != null) {
                task.addStateListener((done, reason) -> {
                    if (!done.isCancelled()) {
                        remove(context, path);
                    }
                });
                tasks.add(task);
            }
        }
        return tasks.toArray(new SemiScanTask[0]);
    }
}
