/*
 * Runnable that passes three ints unchanged to the listener's editor as a generic event. If the
 * editor is null at run time, the event is lost.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class TripleIntTask implements Runnable {
    final NexEditorEventListener listener;
    final int arg1;
    final int arg2;
    final int arg3;

    TripleIntTask(NexEditorEventListener listener, int arg1, int arg2, int arg3) {
        this.listener = listener;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleEvent(this.arg1, this.arg2, this.arg3);
        }
    }
}
