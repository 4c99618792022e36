/*
 * Runnable that spreads an error to the editor and then to the UI listener, each only if set. The
 * editor's state is reset before handleError is called, and only the UI listener also receives the
 * extra int.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class ErrorNotifyTask implements Runnable {
    final NexEditorEventListener listener;
    final int errorCode;
    final int arg;

    ErrorNotifyTask(NexEditorEventListener listener, int errorCode, int arg) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.resetState();
            this.listener.editor.handleError(NexEditor.ErrorCode.fromValue(this.errorCode));
        }
        if (this.listener.uiListener != null) {
            this.listener.uiListener.onError(NexEditor.ErrorCode.fromValue(this.errorCode), this.arg);
        }
    }
}
