/*
 * Throttles the batch download executor's worker threads according to app foreground state, screen
 * state and device temperature. The singleton's init registers temperature, process lifecycle and
 * screen listeners; each one updates a shared field and calls processStateChange.
 * processStateChange turns those fields into a ControlState, then into a thread count chosen by
 * device tier, and applies it only when the state changes. release detaches the listeners and
 * clears isInitialized so that a later init can register them again.
 */
package com.miui.gallery.sdk;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.domain.DeviceFeature;
import com.miui.gallery.sdk.download.DownloadEngine;
import com.miui.gallery.sdk.download.executor.BatchThreadPoolExecutor;
import com.miui.gallery.util.MiscUtil;
import com.miui.gallery.util.ScreenMonitor;
import com.miui.gallery.util.TemperatureMonitor;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BatchDownLoadStrategy {
    // Rows: high-end, middle-end, other devices; columns indexed by ControlState ordinal
    public static final int[][] STATE_THREAD_COUNT_MAPPING = new int[][]{
            {3, 2, 1, 0},
            {3, 2, 1, 0},
            {2, 1, 0, 0}
    };
    public final int DEFAULT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT = 2;
    public final int DEFAULT_NOT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT = 3;
    public BatchThreadPoolExecutor downloadExecutor;
    /**
     * Volatile so the unlocked first check in init sees a flag set by another thread.
     */
    public volatile boolean isInitialized = false;
    public final Object initLock = new Object();
    public boolean currentAppForeground = true;
    public boolean currentScreenOn = false;
    public int currentTemperature;
    /**
     * Starts at HighSpeed, so a first evaluation that also yields HighSpeed leaves the initial
     * default thread count untouched.
     */
    public ControlState currentState = ControlState.HighSpeed;
    public ScreenMonitor screenMonitor;
    public Function1<Boolean, Unit> screenListener;
    public TemperatureMonitor.TemperatureListener temperatureListener;
    public DefaultLifecycleObserver lifecycleObserver;
    /**
     * Starting count before any state change: 2 on low-end devices, 3 otherwise; this value is not
     * taken from the mapping table.
     */
    public int batchDownloadThreadCount = DeviceFeature.isLowEndDevice() ?
            DEFAULT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT : DEFAULT_NOT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT;

    public BatchDownLoadStrategy() {
    }

    public static BatchDownLoadStrategy getInstance() {
        return BatchDownLoadStrategyHolder.INSTANCE;
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once initialized, and the locked
     * recheck stops two racing callers from both running doInit.
     */
    public void init() {
        if (isInitialized) {
            DefaultLogger.d("BatchDownLoadStrategy", "repeat init! do nothing");
        } else {
            synchronized (initLock) {
                if (isInitialized) {
                    return;
                }
                DefaultLogger.d("BatchDownLoadStrategy", "init");
                isInitialized = true;
                doInit();
            }
        }
    }

    public final void doInit() {
        // Takes the executor at index 3 of DownloadEngine.sExecutors; the cast fails if that slot
        // holds another executor type.
        downloadExecutor = (BatchThreadPoolExecutor) DownloadEngine.sExecutors[3];

        // Tracking starts before the current reading is stored as the baseline temperature.
        TemperatureMonitor.getInstance().startTrack();
        currentTemperature = TemperatureMonitor.getInstance().getCurrentTemp();

        currentAppForeground = MiscUtil.isAppProcessInForeground();
        currentScreenOn = ((PowerManager) GalleryApp.sGetAndroidContext().getSystemService(Context.POWER_SERVICE)).isInteractive();

        temperatureListener = new TemperatureMonitor.TemperatureListener() {
            @Override
            public void onTemperatureChanged(int temp) {
                DefaultLogger.d("BatchDownLoadStrategy", "onTemperatureChanged temp %d", temp);
                // Repeated identical readings are ignored, so they do not trigger a recomputation.
                if (currentTemperature != temp) {
                    currentTemperature = temp;
                    processStateChange();
                }
            }
        };

        TemperatureMonitor.getInstance().addTemperatureListener(temperatureListener);


        lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                // Only events from the process-wide owner count, so per-component lifecycles do
                // not flip the foreground flag.
                if (owner == ProcessLifecycleOwner.get()) {
                    DefaultLogger.d("BatchDownLoadStrategy", "lifecycle changed onStart");
                    currentAppForeground = true;
                    processStateChange();
                }
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                if (owner == ProcessLifecycleOwner.get()) {
                    DefaultLogger.d("BatchDownLoadStrategy", "lifecycle changed onStop");
                    currentAppForeground = false;
                    processStateChange();
                }
            }
        };

        // Lifecycle observers must be added on the main thread, so registration is posted there
        // instead of done on the caller's thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
            }
        });

        screenMonitor = ScreenMonitor.instance;
        // The lambda receives the new screen-on flag; returning null satisfies the Kotlin Unit
        // return type from Java.
        screenListener = b -> {
            DefaultLogger.d("BatchDownLoadStrategy", "Screen state changed " + b);
            currentScreenOn = b;
            processStateChange();
            return null;
        };
        screenMonitor.start(screenListener);
    }

    public final void processStateChange() {
        // Nothing happens until doInit has fetched the executor and it is active.
        if (null == downloadExecutor || !downloadExecutor.isActive()) {
            return;
        }

        // With no tasks the listeners are detached, but this call still computes and applies the
        // current state below.
        if (downloadExecutor.getTaskNum() <= 0) {
            DefaultLogger.d("BatchDownLoadStrategy", "downloadExecutor no task, release");
            release();
        }

        ControlState newControlState = determineControlState();
        DefaultLogger.d("BatchDownLoadStrategy", "processStateChange currentAppForeground=" + currentAppForeground + "  currentTemperature=" + currentTemperature + "  screenOn=" + currentScreenOn + "  ControlState=" + newControlState.name());
        // The executor is resized only on an actual state transition.
        if (!newControlState.equals(currentState)) {
            currentState = newControlState;
            int newThreadCount = getThreadByControlState(newControlState);
            batchDownloadThreadCount = newThreadCount;

            if (downloadExecutor != null) {
                downloadExecutor.setWorkThreadNum(newThreadCount);
            }
        }
    }

    /**
     * Background with the screen on is stricter than with it off. For example, at 35000 a
     * foreground app gets HighSpeed, a background app with the screen on gets Rigor, and one with
     * the screen off gets LowPower.
     */
    public final ControlState determineControlState() {
        if (currentAppForeground) {
            if (currentTemperature < 37000) {
                return ControlState.HighSpeed;
            }
            if (currentTemperature < 42000) {
                return ControlState.LowPower;
            }
            return ControlState.Rigor;
        } else if (currentScreenOn) {
            if (currentTemperature < 34000) {
                return ControlState.LowPower;
            } else if (currentTemperature < 37000) {
                return ControlState.Rigor;
            }
            return ControlState.Freeze;
        } else {
            if (currentTemperature < 37000) {
                return ControlState.LowPower;
            } else if (currentTemperature < 42000) {
                return ControlState.Rigor;
            }
            return ControlState.Freeze;
        }
    }

    /**
     * The tier picks the row: high-end is row 0, middle-end is row 1, anything else is row 2. An
     * other-tier device in LowPower gets 1 thread.
     */
    public final int getThreadByControlState(@NonNull ControlState state) {
        if (DeviceFeature.isHighEndDevice()) {
            return STATE_THREAD_COUNT_MAPPING[0][state.ordinal()];
        }
        if (DeviceFeature.isMiddleEndDevice()) {
            return STATE_THREAD_COUNT_MAPPING[1][state.ordinal()];
        }
        return STATE_THREAD_COUNT_MAPPING[2][state.ordinal()];
    }

    /**
     * Returns the last applied count, or the device default if no state change has happened yet.
     */
    public int getBatchDownloadThreadCount() {
        return batchDownloadThreadCount;
    }

    /**
     * Upper bound from the device class alone, independent of the current ControlState.
     */
    public int getMaxBatchDownloadThreadCount() {
        return DeviceFeature.isLowEndDevice() ? DEFAULT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT : DEFAULT_NOT_LOW_DEVICE_BATCH_DOWNLOAD_THREAD_COUNT;
    }

    /**
     * Resets isInitialized first, so init can register everything again afterwards.
     */
    public void release() {
        if (!isInitialized) {
            DefaultLogger.w("BatchDownLoadStrategy", "repeat release! do nothing");
        } else {
            DefaultLogger.d("BatchDownLoadStrategy", "release");
            isInitialized = false;
            TemperatureMonitor.getInstance().removeTemperatureListener(temperatureListener);
            // Captured in a local so the posted removal targets this observer even if a later init
            // replaces the field.
            final DefaultLifecycleObserver observer = lifecycleObserver;
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
                }
            });
            // Unlike lifecycle removal, the screen listener is detached synchronously.
            screenMonitor.end(screenListener);
        }
    }

    /**
     * Declaration order matters: ordinals index the columns of STATE_THREAD_COUNT_MAPPING.
     */
    public enum ControlState {
        HighSpeed, LowPower, Rigor, Freeze
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class.
     */
    public static class BatchDownLoadStrategyHolder {
        public static BatchDownLoadStrategy INSTANCE = new BatchDownLoadStrategy();
    }
}
