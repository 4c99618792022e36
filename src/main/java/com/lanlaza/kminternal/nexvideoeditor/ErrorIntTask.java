/*
 * Runnable that hands a command result to the listener's editor: the int code becomes an ErrorCode
 * and is passed with the extra int. Without an editor, nothing happens.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class ErrorIntTask implements Runnable {
    final NexEditorEventListener listener;
    final int errorCode;
    final int arg;

    ErrorIntTask(NexEditorEventListener listener, int errorCode, int arg) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleCommandResult(NexEditor.ErrorCode.fromValue(this.errorCode), this.arg);
        }
    }
}
