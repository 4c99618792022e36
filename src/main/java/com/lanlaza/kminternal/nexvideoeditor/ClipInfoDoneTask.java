/*
 * Runnable that delivers a clip-info completion result, logging each step. The editor gets arg1
 * converted to an ErrorCode, plus arg2 as is. The UI listener is only told that clip info is done,
 * with no values.
 */
package com.lanlaza.kminternal.nexvideoeditor;

import android.util.Log;

class ClipInfoDoneTask implements Runnable {
    final NexEditorEventListener listener;
    final int arg1;
    final int arg2;

    ClipInfoDoneTask(NexEditorEventListener listener, int arg1, int arg2) {
        this.listener = listener;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE delivery p1=" + this.arg1 + " p2=" + this.arg2);
        // The editor and the UI listener are null-checked separately, so a missing one does not
        // stop the other from being told.
        if (this.listener.editor != null) {
            Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE deliver to editor");
            this.listener.editor.handleClipInfoDone(NexEditor.ErrorCode.fromValue(this.arg1), this.arg2);
        }
        if (this.listener.uiListener != null) {
            Log.d("NexEditorEventHandler", "VIDEOEDITOR_EVENT_GETCLIPINFO_DONE deliver to UI listener");
            this.listener.uiListener.onClipInfoDone();
        }
    }
}
