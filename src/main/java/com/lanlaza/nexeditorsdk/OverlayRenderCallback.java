/*
 * Layer render listener that draws the engine's project overlays that are active at the current
 * render time. It holds the engine's layer render lock for the whole pass. It draws nothing while
 * the engine's layer lock flag is set or the list is empty. Each overlay's mShowRangemode records
 * whether it was in range on earlier passes.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.LayerRenderer;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

import java.util.Iterator;

class OverlayRenderCallback implements NexEditor.OnLayerRenderListener {
    final nexEngine engine;

    OverlayRenderCallback(nexEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onRenderLayers(LayerRenderer layerRenderer) {
        synchronized (this.engine.m_layerRenderLock) {
            if (!this.engine.m_layerLock && this.engine.mProjectOverlays.size() > 0) {
                int curTime = layerRenderer.getCurrentTime();
                Iterator it = this.engine.mProjectOverlays.iterator();
                while (it.hasNext()) {
                    nexOverlayItem overlayItem = (nexOverlayItem) it.next();
                    // An overlay is in range when start <= curTime < end, so the end time itself
                    // counts as out of range.
                    if (overlayItem.getStartTime() > curTime || overlayItem.getEndTime() <= curTime) {
                        // Keep drawing an overlay for up to one second after it has just left its range.
                        if (overlayItem.mShowRangemode == 1) {
                            // Moving from mode 1 to 2 allows one grace draw, made only when less
                            // than 1000 ms have passed since the end. For example, with end 5000,
                            // curTime 5400 draws and curTime 6200 does not.
                            overlayItem.mShowRangemode = 2;
                            if (curTime - overlayItem.getEndTime() < 1000) {
                                overlayItem.renderOverlay(layerRenderer, this.engine.mAppContext);
                            }
                        } else if (overlayItem.mShowRangemode == 2) {
                            // The next out-of-range pass resets the mode to 0 without drawing, so
                            // the grace draw happens at most once each time an overlay leaves its
                            // range.
                            overlayItem.mShowRangemode = 0;
                        }
                    } else {
                        overlayItem.mShowRangemode = 1;
                        overlayItem.renderOverlay(layerRenderer, this.engine.mAppContext);
                    }
                }
            }
        }
    }
}
