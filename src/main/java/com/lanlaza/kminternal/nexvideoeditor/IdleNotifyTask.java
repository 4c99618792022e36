/*
 * Runnable for the end of playback: the UI listener, if any, gets onPlayEnd. The change of play
 * state to IDLE is then reported in every case.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class IdleNotifyTask implements Runnable {
    final NexEditorEventListener listener;

    IdleNotifyTask(NexEditorEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.uiListener != null) {
            this.listener.uiListener.onPlayEnd();
        }
        this.listener.notifyPlayStateChanged(this.listener.playState, NexEditor.PlayState.IDLE);
    }
}
