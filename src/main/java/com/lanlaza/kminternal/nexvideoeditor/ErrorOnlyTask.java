/*
 * Runnable that converts an int code to an ErrorCode and gives it to the listener's editor as a
 * result. It does nothing when the editor is null.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class ErrorOnlyTask implements Runnable {
    final NexEditorEventListener listener;
    final int errorCode;

    ErrorOnlyTask(NexEditorEventListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleResult(NexEditor.ErrorCode.fromValue(this.errorCode));
        }
    }
}
