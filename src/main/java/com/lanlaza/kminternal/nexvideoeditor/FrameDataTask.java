/*
 * Runnable that forwards a frame-data event of eight ints and a byte array to the listener's
 * editor, and drops it when no editor is set at run time.
 */
package com.lanlaza.kminternal.nexvideoeditor;

class FrameDataTask implements Runnable {
    final NexEditorEventListener listener;
    final int arg1;
    final int arg2;
    final int arg3;
    final int arg4;
    final int arg5;
    final byte[] data;
    final int arg6;
    final int arg7;
    final int arg8;

    /**
     * The byte array sits between arg5 and arg6 here, and run passes every value to
     * handleFrameData in this same order, so any change to the order must be made in both places.
     */
    FrameDataTask(NexEditorEventListener listener, int arg1, int arg2, int arg3, int arg4, int arg5, byte[] data, int arg6, int arg7, int arg8) {
        this.listener = listener;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.data = data;
        this.arg6 = arg6;
        this.arg7 = arg7;
        this.arg8 = arg8;
    }

    @Override
    public void run() {
        if (this.listener.editor != null) {
            this.listener.editor.handleFrameData(this.arg1, this.arg2, this.arg3, this.arg4, this.arg5, this.data, this.arg6, this.arg7, this.arg8);
        }
    }
}
