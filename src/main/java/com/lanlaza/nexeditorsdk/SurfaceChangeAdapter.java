/*
 * Forwards the editor's surface-changed notification to the engine's listener.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class SurfaceChangeAdapter extends NexEditor.SurfaceChangeListener {
    final nexEngine engine;

    SurfaceChangeAdapter(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onSurfaceChanged() {
        // The field is read on each event, so a listener set after construction is still called.
        if(engine.m_onSurfaceChangeListener!=null)
            engine.m_onSurfaceChangeListener.onSurfaceChanged();
    }
}
