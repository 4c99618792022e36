package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class ExportStartFailReporter implements Task.OnFailListener {
    final ExportStartListener owner;

    ExportStartFailReporter(ExportStartListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // A failure to start the export is logged and ends the export for the engine's listener, with
        // no retry. An export that the editor already ended (state back at 1) is not told twice.
        Log.e("nexEngine", "export fail!=" + e);
        if (owner.engine.mState == 2) {
            new EngineEventAdapter(owner.engine).onEncodingDone((NexEditor.ErrorCode) e);
        }
    }
}
