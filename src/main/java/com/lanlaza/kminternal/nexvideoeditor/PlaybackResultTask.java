/*
 * Runnable that reports either a completion or a progress step, chosen by kind, to the listener's
 * editor and then its UI listener.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class PlaybackResultTask implements Runnable {
    final NexEditorEventListener listener;
    final int kind;
    final int arg1;
    final int arg2;
    final int errorCode;

    PlaybackResultTask(NexEditorEventListener listener, int kind, int arg1, int arg2, int errorCode) {
        this.listener = listener;
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            // kind 1 means completion, and any other value is treated as progress carrying arg1
            // and arg2.
            if (this.kind == 1) {
                this.listener.editor.handleComplete();
            } else {
                this.listener.editor.handleProgress(this.arg1, this.arg2);
            }
        }
        if (this.listener.uiListener != null) {
            if (this.kind == 1) {
                this.listener.uiListener.onComplete();
            } else if (this.errorCode != 0) {
                this.listener.uiListener.onFailed(NexEditor.ErrorCode.fromValue(this.errorCode));
            } else {
                this.listener.uiListener.onProgress(this.arg1);
            }
        }
    }
}
