package com.miui.mishare.app.adapter.cache;

import com.miui.mishare.app.model2.MiShareDevice;

/** What FirstDeviceCacheStrategy hands a device to once its first-discovery cache time is over. */
public interface CachedCallBack {
    void doRealAdd(MiShareDevice device);

    void doRealRemove(String deviceId);
}
