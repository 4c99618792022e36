/*
 * Completion listener that ignores the result; the engine reference is kept but never read.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class EmptyEventAdapter extends NexEditor.OnCompletionListener {
    final nexEngine engine;

    EmptyEventAdapter(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onComplete(NexEditor.ErrorCode nReturn) {

    }
}
