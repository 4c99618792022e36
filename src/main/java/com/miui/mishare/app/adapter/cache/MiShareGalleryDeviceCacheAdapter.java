/*
 * A gallery device adapter whose add and remove calls pass through a FirstDeviceCacheStrategy. The
 * strategy calls back into doRealAdd and doRealRemove, which reach the parent adapter's own
 * methods. A listener is told when a device lands in an empty list.
 */
package com.miui.mishare.app.adapter.cache;

import android.content.Context;

import com.miui.mishare.app.adapter.MiShareGalleryDeviceAdapter;
import com.miui.mishare.app.model2.MiShareDevice;

public class MiShareGalleryDeviceCacheAdapter extends MiShareGalleryDeviceAdapter
        implements CachedCallBack {
    public final FirstDeviceCacheStrategy mCacheStrategy;
    public final Context mCtx;
    public OnFirstDeviceAddListener mListener = null;

    public interface OnFirstDeviceAddListener {
        void onFirstDeviceAdd();
    }

    public MiShareGalleryDeviceCacheAdapter(Context context) {
        this.mCtx = context;
        // Passing this as the callback is what lets the strategy's flushes reach doRealAdd and
        // doRealRemove.
        this.mCacheStrategy = new FirstDeviceCacheStrategy(this);
    }

    public void startCached() {
        this.mCacheStrategy.startCached();
    }

    public void addOnAddListener(OnFirstDeviceAddListener listener) {
        this.mListener = listener;
    }

    @Override
    public void addOrUpdateDevice(MiShareDevice device, Context ctx) {
        this.mCacheStrategy.addDevice(device);
    }

    @Override
    public void removeDevice(String deviceId) {
        this.mCacheStrategy.removeDevice(deviceId);
    }

    @Override
    public void clear() {
        // The strategy's buffers and timers are cleared before the list itself, so a later flush
        // cannot refill the cleared list with old devices.
        this.mCacheStrategy.clear();
        super.clear();
    }

    @Override // com.miui.mishare.app.adapter.cache.CachedCallBack
    public void doRealRemove(String deviceId) {
        // super is called directly because this.removeDevice would route back into the strategy.
        super.removeDevice(deviceId);
    }

    @Override // com.miui.mishare.app.adapter.cache.CachedCallBack
    public void doRealAdd(MiShareDevice device) {
        // The emptiness check runs before the add, so the listener fires for the device that makes
        // the list non-empty, including again after a clear.
        if (devicesEmpty()
                && this.mListener != null) {
            this.mListener.onFirstDeviceAdd();
        }
        super.addOrUpdateDevice(device, this.mCtx);
    }

    /**
     * Counts as empty only when no device is shown and the first 30 ms global window has passed,
     * since isCaching reports that window alone.
     */
    public boolean isEmpty() {
        return devicesEmpty() && !isCaching();
    }

    public final boolean isCaching() {
        return this.mCacheStrategy.isCaching();
    }
}
