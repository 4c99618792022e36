/*
 * Runnable that ends a stop carrying an error code. The code becomes an ErrorCode for the UI
 * listener first and then the editor, each skipped if null. The play state is then always reported
 * as moving from its current value to IDLE.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class IdleErrorTask implements Runnable {
    final NexEditorEventListener listener;
    final int code;

    IdleErrorTask(NexEditorEventListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        if (this.listener.uiListener != null) {
            this.listener.uiListener.onStopDone(NexEditor.ErrorCode.fromValue(this.code));
        }
        if (this.listener.editor != null) {
            this.listener.editor.handleStopDone(NexEditor.ErrorCode.fromValue(this.code));
        }
        this.listener.notifyPlayStateChanged(this.listener.playState, NexEditor.PlayState.IDLE);
    }
}
