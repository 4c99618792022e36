/*
 * Turns the engine's typed completion error into its integer value for the public listener, then
 * sets the owning engine's mState to 1.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class CompletionAdapterAlt extends NexEditor.OnCompletionListener {
    final nexEngine engine;
    final nexEngine.OnCompletionListener completionListener;

    CompletionAdapterAlt(nexEngine engine, nexEngine.OnCompletionListener listener) {
        this.engine = engine;
        this.completionListener = listener;
    }

    @Override
    public void onComplete(NexEditor.ErrorCode nReturn) {
        completionListener.onComplete(nReturn.getValue());
        // The reset runs only after the listener returns, so an exception thrown by the listener
        // leaves mState unchanged.
        engine.mState = 1;
    }
}
