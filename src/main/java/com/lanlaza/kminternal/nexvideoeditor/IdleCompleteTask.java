/*
 * Runnable that ends a stop with no error: the UI listener gets onStopDone before the editor does.
 * Then the play state change from its current value to IDLE is reported, even when both are null.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class IdleCompleteTask implements Runnable {
    final NexEditorEventListener listener;

    IdleCompleteTask(NexEditorEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.uiListener != null) {
            this.listener.uiListener.onStopDone(NexEditor.ErrorCode.NONE);
        }
        if (this.listener.editor != null) {
            this.listener.editor.handleStopDone(NexEditor.ErrorCode.NONE);
        }
        this.listener.notifyPlayStateChanged(this.listener.playState, NexEditor.PlayState.IDLE);
    }
}
