/*
 * Shares one temperature sensor (Android type 7) among any number of TemperatureListener objects.
 * Adding the first listener creates the singleton, whose constructor finds the default sensor and
 * registers at a one-second rate. Every fifth reading is averaged and sent to a snapshot of the
 * listeners. The sensor is then unregistered and re-registered on the main thread after
 * TEMPERATURE_LISTEN_INTERVAL. Removing the last listener unregisters the sensor and drops the
 * singleton. The listener set is guarded by the class monitor, and the sensor fields by mLock.
 */
package com.miui.gallery.cloud.temperaturecontrol;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.common.collect.Sets;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.util.GalleryUtils;

import java.util.Set;

public class TemperatureChangedListener {
    private static final int SENSOR_TYPE = 7;
    private static TemperatureChangedListener mInstance = null;
    private static final Object mLock = new Object();
    private static Set<TemperatureListener> mTemperatureListeners = Sets.newHashSet();
    private static SensorEventListener mySensorEventListener = null;
    private static SensorManager mySensorManager = null;
    private static Sensor mySensor = null;

    /**
     * Averages every five readings, notifies listeners, then pauses listening
     * for the configured interval.
     */
    class TemperatureSensorListener implements SensorEventListener {
        /**
         * Holds a running sum of readings until the fifth one, when it becomes the average.
         */
        float averageTmp;
        int count;

        TemperatureSensorListener() {
            this.count = 0;
            this.averageTmp = 0.0f;
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == TemperatureChangedListener.SENSOR_TYPE) {
                this.count++;
                this.averageTmp += event.values[0];
                // For example, readings of 30, 31, 32, 33 and 34 sum to 160, so listeners get
                // 32.0, and then the sum and count restart from zero.
                if (this.count == 5) {
                    this.averageTmp /= 5.0f;
                    this.count = 0;
                    TemperatureChangedListener.this.notifyListener(this.averageTmp);
                    this.averageTmp = 0.0f;
                    // Unregistering right after posting the restart pauses sampling for the
                    // interval. If stopListen runs in the meantime, the posted restart finds null
                    // fields and does nothing.
                    GalleryUtils.runOnMainThreadPostDelay(new Runnable() {
                        public void run() {
                            TemperatureChangedListener.startListenInternal();
                        }
                    }, SyncConditionManager.sGetSyncConfig().TEMPERATURE_LISTEN_INTERVAL);
                    TemperatureChangedListener.stopListenInternal();
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public interface TemperatureListener {
        void notifyTemperatureChanged(float celsius);
    }

    /**
     * The constructor does the registration, so while an instance exists, later calls do nothing.
     */
    private static void startListen() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new TemperatureChangedListener();
            }
        }
    }

    /**
     * Clearing the fields makes any pending delayed restart a no-op, and the next addListener
     * builds a fresh instance.
     */
    private static void stopListen() {
        synchronized (mLock) {
            if (mySensorEventListener != null) {
                mySensorManager.unregisterListener(mySensorEventListener);
                mySensorEventListener = null;
                mySensorManager = null;
                mySensor = null;
            }
            mInstance = null;
        }
    }

    private static void startListenInternal() {
        synchronized (mLock) {
            // This does nothing when no sensor was found or after stopListen has cleared the
            // fields.
            if (mySensorEventListener == null || mySensorManager == null) {
            } else {
                // A sampling period of 1000000 microseconds is one reading per second.
                mySensorManager.registerListener(mySensorEventListener, mySensor, 1000000);
            }
        }
    }

    private static void stopListenInternal() {
        synchronized (mLock) {
            if (mySensorEventListener == null || mySensorManager == null) {
            } else {
                mySensorManager.unregisterListener(mySensorEventListener);
            }
        }
    }

    /**
     * The synchronized static method and the inner block lock the same class monitor, which is
     * also the one notifyListener uses.
     */
    public static synchronized void addListener(TemperatureListener listener) {
        synchronized (TemperatureChangedListener.class) {
            if (listener == null) {
            } else {
                // A duplicate listener is ignored by the set, and startListen only creates the
                // instance once.
                mTemperatureListeners.add(listener);
                startListen();
            }
        }
    }

    public static synchronized void removeListener(TemperatureListener listener) {
        synchronized (TemperatureChangedListener.class) {
            if (listener != null) {
                if (mTemperatureListeners.contains(listener)) {
                    mTemperatureListeners.remove(listener);
                    // Removing the last listener stops the sensor completely rather than just
                    // pausing it.
                    if (mTemperatureListeners.size() == 0) {
                        stopListen();
                    }
                }
            }
        }
    }

    private void notifyListener(float temperature) {
        Set<TemperatureListener> listeners;
        synchronized (TemperatureChangedListener.class) {
            // Copying under the lock lets callbacks run outside it, so a listener can add or
            // remove listeners without concurrent modification of the set.
            listeners = Sets.newHashSet(mTemperatureListeners);
        }
        for (TemperatureListener temperatureListener : listeners) {
            temperatureListener.notifyTemperatureChanged(temperature);
        }
    }

    /**
     * When the device has no such sensor, the manager is nulled and no listener is created. The
     * instance still exists, so later adds do not retry until stopListen clears it.
     */
    private TemperatureChangedListener() {
        mySensorManager = (SensorManager) GalleryApp.sGetAndroidContext().getSystemService(Context.SENSOR_SERVICE);
        mySensor = mySensorManager.getDefaultSensor(SENSOR_TYPE);
        if (mySensor == null) {
            mySensorManager = null;
            return;
        }
        mySensorEventListener = new TemperatureSensorListener();
        startListenInternal();
    }
}
