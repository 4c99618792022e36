/*
 * Watches device temperature and, unless the mode says otherwise, screen state, and reports
 * through a CallBack. It reports temperatures at or above TemperatureMonitor.TEMP_STOP_READ and
 * the screen turning on. start registers listeners held in static fields that every instance
 * shares. stop removes those listeners and sends onMonitorsStop.
 */
package com.miui.gallery.search.utils;

import com.miui.gallery.util.ScreenMonitor;
import com.miui.gallery.util.TemperatureMonitor;
import com.miui.gallery.util.logger.DefaultLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WriteBackMonitor {
    public static volatile WriteBackMonitor instance;

    /**
     * Lazy singleton with double-checked locking; the volatile field makes the fully built
     * instance visible to other threads.
     */
    public static WriteBackMonitor getInstance() {
        if (instance == null) {
            synchronized (WriteBackMonitor.class) {
                if (instance == null) {
                    instance = new WriteBackMonitor();
                }
            }
        }
        return instance;
    }

    public CallBack callBack;
    public static ScreenMonitor screenMonitor;
    public static Function1<Boolean, Unit> screenListener;
    public static TemperatureMonitor temperatureMonitor;
    public static TemperatureMonitor.TemperatureListener temperatureListener;

    public void start(final CallBack callBack, int monitorMode) {
        DefaultLogger.d("WriteBackMonitor", "WriteBackMonitor start !!");
        if (callBack == null) {
            DefaultLogger.e("WriteBackMonitor", "MonitorUtils callback is null");
            return;
        }
        this.callBack = callBack;
        temperatureMonitor = TemperatureMonitor.getInstance();
        if (temperatureMonitor == null) {
            DefaultLogger.e("WriteBackMonitor", "TemperatureMonitor instance is null");
            return;
        }
        temperatureMonitor.startTrack();
        int temp = temperatureMonitor.getCurrentTempAndUpdate();
        // If the device is already hot, reports once and returns before any temperature or screen
        // listener is registered, although tracking has already started.
        if (temp >= TemperatureMonitor.TEMP_STOP_READ) {
            callBack.onTemperatureHigh(temp);
            return;
        }
        temperatureListener = new TemperatureMonitor.TemperatureListener() {
            @Override
            public void onTemperatureChanged(int temperature) {
                // Fires on every change at or above the threshold, so the callback can be called
                // many times while the device stays hot.
                if (temperature >= TemperatureMonitor.TEMP_STOP_READ) {
                    callBack.onTemperatureHigh(temperature);
                }
            }
        };
        temperatureMonitor.addTemperatureListener(temperatureListener);

        // mode 4 skips screen monitoring
        if (monitorMode != 4) {
            screenMonitor = ScreenMonitor.instance;
            screenListener = screenon -> {
                // Screen-off events are ignored.
                if (screenon)
                    callBack.onScreenOn();
                return null;
            };
            screenMonitor.start(screenListener);
        }
    }

    /**
     * Each step checks for null, so stop can follow a start that returned early, and
     * onMonitorsStop is still sent whenever a callback was stored.
     */
    public void stop() {
        DefaultLogger.d("WriteBackMonitor", "WriteBackMonitor stop !!");
        if (temperatureListener != null && temperatureMonitor != null) {
            temperatureMonitor.removeTemperatureListener(temperatureListener);
            temperatureListener = null;
        }

        if (temperatureMonitor != null) {
            // Tracking ends only if no other listener remains on the shared monitor.
            temperatureMonitor.stopIfNonListener();
        }

        if (screenMonitor != null){
            screenMonitor.end(screenListener);
        }

        if (callBack != null) {
            callBack.onMonitorsStop();
        }
    }

    public interface CallBack {
        void onTemperatureHigh(int temperature);

        void onScreenOn();

        void onMonitorsStop();
    }


}
