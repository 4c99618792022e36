package com.lanlaza.nexeditorsdk;

import android.util.Log;

import com.lanlaza.app.common.task.Task;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class ExportFailReporter implements Task.OnFailListener {
    final ExportStartListener2 owner;

    ExportFailReporter(ExportStartListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(Task task, Task.Event event, Task.TaskError e) {
        // A failure is logged and ends the export for the engine's listener; no retry follows. An
        // export that the editor already ended (state back at 1) is not told twice.
        Log.e("nexEngine", "export fail!=" + e);
        if (owner.engine.mState == 2) {
            new EngineEventAdapter(owner.engine).onEncodingDone((NexEditor.ErrorCode) e);
        }
    }
}
