/*
 * Task listener that prepares the engine and starts an export when its task fires. It loads
 * effects into the editor and installs the editor listener. It then builds a flags word from the
 * rotation and a one-shot scaling request, and clears the video track UUID. Finally it starts the
 * export with the engine's stored path, size, bitrate and file size limit.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.Task;

class ExportStartListener implements Task.OnTaskEventListener {
    final nexEngine engine;
    final int rotation;

    ExportStartListener(nexEngine engine, int rotation) {
        this.engine = engine;
        this.rotation = rotation;
    }

    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        int flags = 0;
        this.engine.loadEffectsInEditor(true);
        this.engine.setEditorListener();
        // Rotation maps to a flag: 90→16, 180→32, 270→64. Any other value, 0 included, leaves flags
        // at 0.
        switch (this.rotation) {
            case 90:
                flags = 16;
                break;
            case 180:
                flags = 32;
                break;
            case 270:
                flags = 64;
                break;
        }
        // The scaling request is used up here: the engine flag is cleared, so only this export
        // gets 0x100000. For example, rotation 90 with scaling gives flags 0x100010.
        if (this.engine.bNeedScaling) {
            this.engine.bNeedScaling = false;
            flags |= 0x100000;
        }
        this.engine.mVideoEditor.setVideoTrackUUID(nexEngine.sExportVideoTrackUUIDMode, (byte[]) null);
        // A failed start goes to ExportStartFailReporter, which ends the export for the engine's
        // listener only while the engine state is still 2.
        this.engine.mVideoEditor.startExport(this.engine.mExportFilePath, this.engine.mEncodeWidth, this.engine.mEncodeHeight, this.engine.mEncodeBitrate, this.engine.mEncodeMaxFileSize, 0, false, 44100, flags).onFailure(new ExportStartFailReporter(this));
    }
}
