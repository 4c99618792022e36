/*
 * Starts an export once a preceding task fires, ignoring which task or event triggered it. It
 * reloads effects into the editor and re-attaches the engine listener. It then turns the requested
 * rotation into orientation flag bits and calls export with the encode settings stored on the
 * engine. Export failures are routed to ExportFailReporter.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.app.common.task.Task;

class ExportStartListener2 implements Task.OnTaskEventListener {
    final nexEngine engine;
    final int rotation;
    final int exportFlag;
    ExportStartListener2(nexEngine engine, int rotation, int exportFlag) {
        this.engine = engine;
        this.rotation = rotation;
        this.exportFlag = exportFlag;
    }
    @Override
    public void onTaskEvent(Task task, Task.Event event) {
        engine.loadEffectsInEditor(true);
        engine.setEditorListener();

        // Only 90, 180 and 270 set a bit (0x10, 0x20, 0x40); any other value, including 0, leaves
        // no rotation bit.
        int orientation = 0;
        switch (rotation) {
            case 90:
                orientation = 0x10;
                break;
            case 180:
                orientation = 0x20;
                break;
            case 270:
                orientation = 0x40;
                break;
            default:
                orientation = 0;
                break;
        }
        // The scaling request is consumed here, so it applies to one export only. For example,
        // rotation 270 with scaling gives 0x00100040.
        if (engine.bNeedScaling) {
            engine.bNeedScaling = false;
            orientation |= 0x00100000;
        }
        engine.mVideoEditor.setExportVideoTrackUUID(nexEngine.sExportVideoTrackUUIDMode, (byte[]) null);
        engine.mVideoEditor.export(engine.mExportFilePath, engine.mEncodeWidth, engine.mEncodeHeight, engine.mEncodeBitrate, engine.mEncodeMaxFileSize, 0, false, exportFlag, orientation)
                .onFailure(new ExportFailReporter(this));
    }
}
