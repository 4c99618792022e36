package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;

class ExportFailReporter implements Task.OnFailListener {
    final ExportStartListener2 owner;

    ExportFailReporter(ExportStartListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // A failure is only logged; no retry or further callback follows.
        Log.e("nexEngine", "export fail!=" + e);
    }
}
