/*
 * Runnable that passes three ints and a byte array unchanged to the listener's editor. If no
 * editor is set when it runs, the event is dropped.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class DataEventTask implements Runnable {
    final NexEditorEventListener listener;
    final int arg1;
    final int arg2;
    final int arg3;
    final byte[] data;

    DataEventTask(NexEditorEventListener listener, int arg1, int arg2, int arg3, byte[] data) {
        this.listener = listener;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.data = data;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleDataEvent(this.arg1, this.arg2, this.arg3, this.data);
        }
    }
}
