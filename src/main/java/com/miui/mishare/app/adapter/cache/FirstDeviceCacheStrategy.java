/*
 * Holds newly found devices back for short windows after a scan starts, then hands them to a
 * CachedCallBack in batches. startCached arms a main-looper handler: message 1 fires after 30 ms
 * and flushes the isGlobalDevice map, and message 2 fires after 600 ms and flushes the other map.
 * After that, message 3 flushes the other map again every 2000 ms. addDevice checks which of these
 * messages is still pending to decide whether to buffer a device or pass it straight to doRealAdd.
 * Devices with isFromOneHop set are never buffered.
 */
package com.miui.mishare.app.adapter.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miui.mishare.app.model2.MiShareDevice;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class FirstDeviceCacheStrategy {

    public final boolean DEBUG = true;
    /**
     * The caching state lives only in this handler's pending messages, so there is no separate
     * flag to keep in step with the timers.
     */
    public final CacheExpiredHandler mCacheExpiredHandler;
    public final CachedCallBack mCallBack;
    /**
     * Both buffers are keyed by deviceId, so a device reported twice inside one window is
     * delivered once, as its latest object.
     */
    public final HashMap<String, MiShareDevice> mCachedGlobalDevices;
    public final HashMap<String, MiShareDevice> mCachedNoGlobalDevices;

    /**
     * Holds the strategy through a WeakReference, so queued delayed messages do not keep it
     * reachable; once it is collected, handleMessage does nothing.
     */
    public static class CacheExpiredHandler extends Handler {
        public final WeakReference<FirstDeviceCacheStrategy> mFirstDeviceCacheStrategy;

        public CacheExpiredHandler(Looper looper, FirstDeviceCacheStrategy strategy) {
            super(looper);
            this.mFirstDeviceCacheStrategy = new WeakReference<>(strategy);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            FirstDeviceCacheStrategy cacheStrategy = this.mFirstDeviceCacheStrategy.get();
            if (cacheStrategy == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    handleGlobalAfterCache(cacheStrategy);
                    return;
                case 2:
                    handleNoGlobalAfterCache(cacheStrategy);
                    // The first flush of the other map starts a self-reposting 2 s loop; case 3
                    // reposts itself, so the loop runs until clear or startCache removes message
                    // 3.
                    sendEmptyMessageDelayed(3, 2000L);
                    return;
                case 3:
                    handleNoGlobalAfterCache(cacheStrategy);
                    sendEmptyMessageDelayed(3, 2000L);
                    return;
                default:
                    return;
            }
        }

        /**
         * isCaching(true) is true only until the 30 ms message fires; isCaching(false) stays true
         * until the 600 ms message fires.
         */
        public boolean isCaching(boolean isGlobal) {
            return hasMessages(isGlobal ? 1 : 2);
        }

        public boolean isInternalCaching() {
            return hasMessages(3);
        }

        /**
         * clear comes first so a restart drops the old 2 s loop and any earlier timers instead of
         * running two schedules at once.
         */
        public void startCache() {
            clear();
            sendEmptyMessageDelayed(1, 30L);
            sendEmptyMessageDelayed(2, 600L);
        }

        public void clear() {
            removeMessages(1);
            removeMessages(2);
            removeMessages(3);
        }

        public final void handleNoGlobalAfterCache(FirstDeviceCacheStrategy cacheStrategy) {
            Iterator<MiShareDevice> it = cacheStrategy.mCachedNoGlobalDevices.values().iterator();
            while (it.hasNext()) {
                MiShareDevice cachedDevice = it.next();
                cacheStrategy.afterCached(cachedDevice);
            }
            // The map is emptied after the loop rather than inside it, which keeps the values
            // iterator valid while afterCached runs.
            cacheStrategy.mCachedNoGlobalDevices.clear();
        }

        public final void handleGlobalAfterCache(FirstDeviceCacheStrategy cacheStrategy) {
            Iterator<MiShareDevice> it = cacheStrategy.mCachedGlobalDevices.values().iterator();
            while (it.hasNext()) {
                MiShareDevice cachedDevice = it.next();
                cacheStrategy.afterCached(cachedDevice);
            }
            cacheStrategy.mCachedGlobalDevices.clear();
        }
    }

    public FirstDeviceCacheStrategy(CachedCallBack callBack) {
        this.mCallBack = callBack;
        this.mCachedNoGlobalDevices = new HashMap<>();
        this.mCachedGlobalDevices = new HashMap<>();
        this.mCacheExpiredHandler = new CacheExpiredHandler(Looper.getMainLooper(), this);
    }

    public void startCached() {
        Log.d("DeviceCacheStrategy", "startCached");
        this.mCacheExpiredHandler.startCache();
    }

    /**
     * Reports only the first 30 ms global window, not the 600 ms window or the 2 s loop.
     */
    public boolean isCaching() {
        return this.mCacheExpiredHandler.isCaching(true);
    }

    /**
     * For example, a device without isGlobalDevice that arrives 200 ms after startCached finds
     * message 2 pending and waits for the 600 ms flush. One arriving at 1000 ms finds message 3
     * pending and waits for the next 2 s tick. There is no gap between the two, because message 3
     * is posted while message 2 is handled.
     */
    public void addDevice(MiShareDevice device) {
        if (device.isFromOneHop) {
            Log.i("DeviceCacheStrategy", "device from one hop, update now!");
            afterCached(device);
        } else if (device.isGlobalDevice) {
            if (this.mCacheExpiredHandler.isCaching(true)) {
                if (this.DEBUG) {
                    Log.d("DeviceCacheStrategy", "同账号----首次缓存----");
                }
                this.mCachedGlobalDevices.put(device.deviceId, device);
            } else {
                afterCached(device);
            }
        } else if (this.mCacheExpiredHandler.isCaching(false)) {
            if (this.DEBUG) {
                Log.d("DeviceCacheStrategy", "非同账号----首次缓存----");
            }
            this.mCachedNoGlobalDevices.put(device.deviceId, device);
        } else if (this.mCacheExpiredHandler.isInternalCaching()) {
            if (this.DEBUG) {
                Log.d("DeviceCacheStrategy", "非同账号----间隔2s缓存----");
            }
            this.mCachedNoGlobalDevices.put(device.deviceId, device);
        } else {
            afterCached(device);
        }
    }

    /**
     * If the id was still in the global buffer, dropping it there is all that happens and
     * doRealRemove is not called. Otherwise it is dropped from the other buffer and the real
     * removal is forwarded.
     */
    public void removeDevice(String deviceId) {
        boolean cacheGlobal = removeGlobal(deviceId);
        Log.i("DeviceCacheStrategy", "removeDevice|cacheGlobal=" + cacheGlobal);
        if (!cacheGlobal) {
            removeNoGlobal(deviceId);
            this.mCallBack.doRealRemove(deviceId);
        }
    }

    public final boolean removeGlobal(String deviceId) {
        return this.mCachedGlobalDevices.remove(deviceId) != null;
    }

    public final boolean removeNoGlobal(String deviceId) {
        return this.mCachedNoGlobalDevices.remove(deviceId) != null;
    }

    public void clear() {
        Log.d("DeviceCacheStrategy", "clear");
        this.mCachedGlobalDevices.clear();
        this.mCachedNoGlobalDevices.clear();
        this.mCacheExpiredHandler.clear();
    }

    /**
     * This is the single point where devices leave the strategy, whether delivered directly or
     * flushed from a buffer.
     */
    public final void afterCached(MiShareDevice device) {
        this.mCallBack.doRealAdd(device);
    }
}
