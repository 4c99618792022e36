/*
 * Watches a board thermal sensor file through a FileObserver, keeps the latest reading and pushes
 * each new value to registered listeners. A lazily created singleton owns one observer. startTrack
 * and stopTrack toggle watching through a static flag, and stopTrack also drops every listener.
 * The observer reads the file once when it is built, to record a starting temperature and time,
 * then reads it again on each modify event or when getCurrentTempAndUpdate asks. A missing file or
 * text that does not parse leaves the last stored value in place.
 */
package com.miui.gallery.util;

import android.os.FileObserver;

import com.miui.gallery.util.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TemperatureMonitor {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public volatile static TemperatureMonitor INSTANCE;
    public TemperatureObserver mTemperatureObserver = new TemperatureObserver();

    public static int CALC_TEMP_THREADSHOULD = 43000;
    public static int TEMP_STOP_READ = 38000;

    /**
     * Static and shared. startTrack and stopTrack only act when the call flips it, so a repeated
     * call just logs a warning.
     */
    public static boolean isTrackStarted = false;

    public static TemperatureMonitor getInstance() {
        if (INSTANCE == null) {
            synchronized (TemperatureMonitor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TemperatureMonitor();
                }
            }
        }
        return INSTANCE;
    }

    public void startTrack() {
        if (isTrackStarted) {
            DefaultLogger.w("TemperatureMonitor", "repeat startTrack !!!");
        } else {
            isTrackStarted = true;
            mTemperatureObserver.startWatching();
        }
    }

    public final void stopTrack() {
        if (!isTrackStarted) {
            DefaultLogger.w("TemperatureMonitor", "repeat stopTrack !!!");
        } else {
            isTrackStarted = false;
            mTemperatureObserver.stopWatching();
            // Listeners are cleared on stop, so after a later startTrack every caller must
            // register again to get callbacks.
            mTemperatureObserver.mTemperatureListeners.clear();
        }
    }

    /**
     * Stops watching only when the listener set is empty, so the usual order is
     * removeTemperatureListener and then this call. Synchronized on the instance so that two such
     * callers run the check and stop one after the other.
     */
    public synchronized void stopIfNonListener() {
        if (mTemperatureObserver != null && mTemperatureObserver.mTemperatureListeners != null) {
            boolean isEmpty = mTemperatureObserver.mTemperatureListeners.isEmpty();
            if (isEmpty) {
                DefaultLogger.d("TemperatureMonitor", "mTemperatureObserver stop track because none listener.");
                stopTrack();
            }
        }
    }

    public void addTemperatureListener(TemperatureListener temperatureListener) {
        mTemperatureObserver.mTemperatureListeners.add(temperatureListener);
    }

    public void removeTemperatureListener(TemperatureListener temperatureListener) {
        mTemperatureObserver.mTemperatureListeners.remove(temperatureListener);
    }

    /**
     * Returns the last stored reading without touching the file. It is 0 until some read has
     * parsed successfully.
     */
    public int getCurrentTemp() {
        return mTemperatureObserver.mCurretTmp.get();
    }

    /**
     * Forces a fresh file read before returning, so listeners are also notified on the calling
     * thread. The logged value is the one from before the refresh. If the read fails, the older
     * stored value is returned.
     */
    public int getCurrentTempAndUpdate() {
        if (mTemperatureObserver != null && mTemperatureObserver.mCurretTmp != null) {
            DefaultLogger.d("TemperatureMonitor", "getCurrentTemp " + mTemperatureObserver.mCurretTmp.get());
            mTemperatureObserver.updateTempState();
            return mTemperatureObserver.mCurretTmp.get();
        }
        return 0;
    }

    /**
     * Fixed by the read done in the observer constructor, which runs when the singleton is created
     * rather than at startTrack.
     */
    public int getStartCurrentTemp() {
        return mTemperatureObserver.mStartCurretTmp;
    }

    /**
     * Also set in the observer constructor, so it marks when the singleton was created, not when
     * tracking last started.
     */
    public long getStartTime() {
        return mTemperatureObserver.startTime;
    }

    public boolean getTrackStatus() {
        return isTrackStarted;
    }

    public interface TemperatureListener {
        void onTemperatureChanged(int temperature);
    }

    public static class TemperatureObserver extends FileObserver {

        private static final String BOARD_THERMAL_TEMP_PATH = "/sys/class/thermal/thermal_message/board_sensor_temp";
        public Set<TemperatureListener> mTemperatureListeners;
        public boolean mBoardTempSupport;
        public AtomicInteger mCurretTmp;
        public long startTime;
        /**
         * Final, because it is taken from the first read and never updated afterwards.
         */
        public final int mStartCurretTmp;

        public TemperatureObserver() {
            super(BOARD_THERMAL_TEMP_PATH);
            mTemperatureListeners = new CopyOnWriteArraySet<>();
            // Starts true and is set to false when the file is missing or does not parse. Nothing
            // shown here sets it back to true.
            mBoardTempSupport = true;
            mCurretTmp = new AtomicInteger(0);
            startTime = System.currentTimeMillis();
            // The listener set and the counter must already exist at this point, because
            // updateTempState writes the counter and checks the set.
            updateTempState();
            mStartCurretTmp = mCurretTmp.get();
        }

        @Override
        public void onEvent(int event, String path) {
            // Only MODIFY events trigger a new read; every other event kind is ignored.
            if (event == MODIFY) {
                updateTempState();
            }
        }

        /**
         * Returns the parsed value, or 0 when the file is missing or does not parse. Only a
         * successful parse updates mCurretTmp and notifies listeners, so failures keep the
         * previous reading.
         */
        public final int updateTempState() {
            BufferedReader reader = null;
            int boardTemp = 0;

            try {
                File boardSensorTemp = new File(BOARD_THERMAL_TEMP_PATH);
                StringBuffer boardTempData = null;
                // 当前版本没有此节点
                if (boardSensorTemp.exists()) {
                    boardTempData = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(boardSensorTemp)));
                    String line = reader.readLine();
                    // Lines are joined with no separator, and readLine drops line endings. File
                    // text "41500\n" therefore becomes "41500" and parses to 41500.
                    while (line != null) {
                        boardTempData.append(line);
                        line = reader.readLine();
                    }
                } else {
                    mBoardTempSupport = false;
                }

                if (boardTempData != null) {
                    try {
                        // parseInt rejects any leftover whitespace or units. For example, "41500 "
                        // throws, which marks the sensor unsupported and returns 0.
                        boardTemp = Integer.parseInt(boardTempData.toString());
                    } catch (NumberFormatException e) {
                        mBoardTempSupport = false;
                        // The finally block still runs on this early return, so the reader is
                        // closed.
                        return 0;
                    }
                    mCurretTmp.set(boardTemp);
                    DefaultLogger.d("TemperatureMonitor", "thermal sensor board temp is " + boardTemp);
                    if (!mTemperatureListeners.isEmpty()) {
                        // Callbacks run on the calling thread, which is the FileObserver thread
                        // when triggered by onEvent. The iteration runs over a snapshot of the
                        // set, so listeners added or removed meanwhile take effect on the next
                        // reading.
                        mTemperatureListeners.forEach(listener -> listener.onTemperatureChanged(mCurretTmp.get()));
                    }
                }
            } catch (Exception e) {
                // Also catches a listener that throws. By then the value is already stored, so the
                // parsed reading is still returned below.
                DefaultLogger.e("TemperatureMonitor", "getBoardThermalTemp " + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        DefaultLogger.e("TemperatureMonitor", "getBoardThermalTemp " + ex);
                    }
                }
            }

            return boardTemp;
        }
    }
}
