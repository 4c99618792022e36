/*
 * Background task that fills an overlay preset from the overlay library for the given context,
 * registering one overlay image per library entry.
 */
package com.lanlaza.nexeditorsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.lanlaza.kminternal.kinemaster.kmpackage.OverlayLibrary;

class OverlayLoadTask extends AsyncTask {
    final nexOverlayPreset preset;

    @Override
    protected Object doInBackground(Object[] param) {
        return loadOverlayImages((Context[]) param);
    }

    OverlayLoadTask(nexOverlayPreset preset) {
        this.preset = preset;
    }

    /**
     * Only params[0] is used, and the library is stored on the preset before the loop. IDs start
     * at 500 and rise by 100 in library order, so three overlays get 500, 600 and 700. A null list
     * registers nothing.
     */
    protected Void loadOverlayImages(Context... params) {
        this.preset.mOverlayLibrary = OverlayLibrary.getInstance(params[0]);
        OverlayLibrary.OverlayInfo[] overlays = this.preset.mOverlayLibrary.getOverlays();
        if (overlays != null) {
            int id = 500;
            for (OverlayLibrary.OverlayInfo info : overlays) {
                nexOverlayImage overImage = this.preset.getOverlayImage(info, id);
                this.preset.registerOverlayImage(overImage);
                id += 100;
            }
        }
        return null;
    }
}
