package com.miui.gallery.scanner.core.task.eventual;

import android.content.Context;

import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.scanner.core.ScanContracts;
import com.miui.gallery.scanner.core.task.ScanTaskConfig;
import com.miui.gallery.trash.ClearMixTrashTask;

import java.util.List;

/**
 * Cleans the trash of the cloud table (ClearMixTrashTask): trashed rows whose file is gone, then those deleted more
 * than 30 days ago.
 */
public class CleanTrashFileTask extends EventualScanTask {
    public CleanTrashFileTask(Context context, ScanTaskConfig config) {
        super(context, config, null);
    }

    @Override
    public ScanResult doRun(ThreadPool.JobContext jc, List<Throwable> errors) {
        ClearMixTrashTask.cleanNoFileTrash();
        ClearMixTrashTask.clearExpireTrash();
        return ScanResult.success(ScanContracts.ScanResultReason.DEFAULT).build();
    }
}
