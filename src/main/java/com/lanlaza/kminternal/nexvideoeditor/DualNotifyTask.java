/*
 * Runnable that reports a state change to the listener's editor first and then to its UI listener,
 * skipping whichever is null.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class DualNotifyTask implements Runnable {
    final NexEditorEventListener listener;

    DualNotifyTask(NexEditorEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleStateChanged();
        }
        if (this.listener.uiListener != null) {
            this.listener.uiListener.onStateChanged();
        }
    }
}
