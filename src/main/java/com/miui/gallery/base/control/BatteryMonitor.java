package com.miui.gallery.base.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.preference.GalleryPreferences;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the battery while the app runs (started at its start), a sync runs (start/end) or a listener waits for
 * the charger to be pulled: keeps the "power can sync" and "plugged" preferences current and tells the listeners
 * when charging starts or stops.
 * Power can sync while the device is plugged in or the system does not report the battery low.
 */
public class BatteryMonitor {
    public interface ChargeStateChangedListener {
        void onChargeStateChanged(boolean isCharging);
    }

    private static final BatteryMonitor INSTANCE = new BatteryMonitor();

    private final CopyOnWriteArrayList<ChargeStateChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartCount;
    private Boolean mCharging;
    private BroadcastReceiver mReceiver;

    public static BatteryMonitor getInstance() {
        return INSTANCE;
    }

    public static boolean isPowerCanSync(Context context, Intent batteryIntent) {
        return isCharging(batteryIntent) || !batteryIntent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
    }

    private static boolean isCharging(Intent batteryIntent) {
        return batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public synchronized void start() {
        mStartCount++;
        updateReceiver();
    }

    public synchronized void end() {
        if (mStartCount > 0) {
            mStartCount--;
        }
        updateReceiver();
    }

    public synchronized void registerListener(ChargeStateChangedListener listener) {
        mListeners.addIfAbsent(listener);
        updateReceiver();
    }

    public synchronized void unRegisterListener(ChargeStateChangedListener listener) {
        mListeners.remove(listener);
        updateReceiver();
    }

    /** Listens to the battery while anyone needs it and stops when the last one is gone. */
    private void updateReceiver() {
        Context context = GalleryApp.sGetAndroidContext();
        boolean needed = mStartCount > 0 || !mListeners.isEmpty();
        if (needed && mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBatteryChanged(context, intent);
                }
            };
            context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } else if (!needed && mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
            mCharging = null;
        }
    }

    private void onBatteryChanged(Context context, Intent intent) {
        GalleryPreferences.Sync.setPowerCanSync(isPowerCanSync(context, intent));
        boolean charging = isCharging(intent);
        GalleryPreferences.Sync.setIsPlugged(charging);
        Boolean previous;
        synchronized (this) {
            previous = mCharging;
            mCharging = charging;
        }
        // The first broadcast (the sticky one) only sets the baseline; listeners hear of changes.
        if (previous != null && previous != charging) {
            for (ChargeStateChangedListener listener : mListeners) {
                listener.onChargeStateChanged(charging);
            }
        }
    }
}
