package com.miui.gallery.scanner.core.task.semi;

import android.content.Context;

import com.miui.gallery.scanner.core.task.ScanTaskConfigFactory;
import com.miui.gallery.scanner.core.task.manager.BaseScanTaskManager;

/** The cancel-all scene's task: cancels every task that the manager runs, and has nothing to scan itself. */
public class CancelRunningTask extends SemiScanTask {
    public CancelRunningTask(Context context) {
        super(context, ScanTaskConfigFactory.get(1));
    }

    @Override
    public boolean beforeRun(BaseScanTaskManager taskManager) {
        taskManager.cancelAll();
        return false;
    }
}
