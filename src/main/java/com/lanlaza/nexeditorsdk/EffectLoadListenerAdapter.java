/*
 * Forwards effect package load progress to the app-wide load listener in
 * nexApplicationConfig.sLoadListener: priority-load completion, full completion and each
 * per-package load go to the matching callback.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.kinemaster.kmpackage.EffectPackageManager;

final class EffectLoadListenerAdapter extends EffectPackageManager.LoadListener {
    @Override
    public void onPriorityLoadComplete() {
        // Each callback reads the static field at call time, so a listener set after this adapter
        // was created still gets events, and if none is set the event is dropped.
        if ( nexApplicationConfig.sLoadListener != null )
            nexApplicationConfig.sLoadListener.onEffectPriorityLoadComplete();
    }

    @Override
    public void onLoadComplete() {
        if ( nexApplicationConfig.sLoadListener != null )
            nexApplicationConfig.sLoadListener.onEffectLoadComplete();
    }

    @Override
    public void onLoad(String packageId, int count) {
        if ( nexApplicationConfig.sLoadListener != null )
            nexApplicationConfig.sLoadListener.onEffectLoad(packageId,count);
    }
}
