/*
 * Turns the engine's typed completion error into its integer value for the public listener, then
 * sets the owning engine's mState to 1.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class CompletionAdapter extends NexEditor.OnCompletionListener {
    final nexEngine engine;
    final nexEngine.OnCompletionListener completionListener;

    CompletionAdapter(nexEngine engine, nexEngine.OnCompletionListener listener) {
        this.engine = engine;
        this.completionListener = listener;
    }

    @Override
    public void onComplete(NexEditor.ErrorCode nReturn) {
        // The listener runs before mState changes, so during the callback the engine still reports
        // its earlier state.
        completionListener.onComplete(nReturn.getValue());
        engine.mState = 1;
    }
}
