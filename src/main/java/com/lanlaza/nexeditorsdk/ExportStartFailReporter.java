package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

class ExportStartFailReporter implements Task.OnFailListener {
    final ExportStartListener owner;

    ExportStartFailReporter(ExportStartListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // A failure to start the export is only logged, with no retry.
        Log.e("nexEngine", "export fail!=" + e);
    }
}
