/*
 * Wraps a public seek-completion listener, mapping success to result code 0 with the reached time
 * and request id. On failure it passes the error code with time and request id both 0.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class SeekAdapter extends NexEditor.SeekListener {
    final nexEngine engine;
    final nexEngine.OnSeekCompletionListener seekListener;

    SeekAdapter(nexEngine engine, nexEngine.OnSeekCompletionListener listener) {
        this.engine = engine;
        this.seekListener = listener;
    }

    @Override
    public void onSeekDone(int iCurrentTime, int requestId) {
        if (seekListener != null)
            seekListener.onSeekComplete(0, iCurrentTime, requestId);
    }

    @Override
    public void onSeekFail(NexEditor.ErrorCode nReturn) {
        if (seekListener != null)
            seekListener.onSeekComplete(nReturn.getValue(), 0, 0);
    }

    @Override
    public String getName() {
        // A fixed identifier returned to the engine.
        return "seekIDROnly";
    }
}
