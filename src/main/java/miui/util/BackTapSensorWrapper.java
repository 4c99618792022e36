/*
 * Wraps a back-tap sensor as a process-wide singleton and passes its double-tap and triple-tap
 * events on to registered listeners. A sensor callback turns the first event value into a message
 * code and sends it to a Handler, whose handleMessage calls notifyListeners on the handler's
 * thread. The hardware listener is registered when the first app listener arrives and is
 * unregistered once the list is empty. The list itself is the lock for both registration and
 * dispatch. onSubScreenPowerStateChanged sets a flag that swallows the next tap event, and a
 * delayed task clears the flag after 500 ms if no tap comes.
 */
package miui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Slog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackTapSensorWrapper {
    private static final int BACKTAP_RESET_INTERVAL = 500;
    public static final int BACKTAP_SENSOR_TYPE = 33171045;
    /**
     * notifyListeners compares these against the int message code. A sensor value of 2.0 arrives
     * as what 2 and matches; a value such as 2.7 is truncated to 2 by the cast in onSensorChanged
     * and also counts as a double tap.
     */
    private static final float SENSOR_EVENT_DOUBLE_TAP = 2.0f;
    private static final float SENSOR_EVENT_TRIPLE_TAP = 3.0f;
    private static final String TAG = "BackTapSensorWrapper";
    private static volatile BackTapSensorWrapper sInstance = null;
    private Context mContext;
    /**
     * Set by onSubScreenPowerStateChanged. Cleared either by the next notifyListeners call, which
     * then drops its event, or by mResetTask.
     */
    private boolean mNeedSkipOnceBackTap = false;
    private final Runnable mResetTask = () -> {
        mNeedSkipOnceBackTap = false;
    };
    private Sensor mBackTapSensor;
    private List<BackTapSensorChangeListener> mBackTapSensorChangeListeners = new ArrayList();
    private Handler mHandler;
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float action = event.values[0];
            Slog.d(TAG, "onSensorChanged, action = " + action);
            // The first value, cast to int, becomes msg.what, and the whole values array becomes
            // the text passed to listeners. For example, values [3.0, 0.0] give what 3 and the
            // text "[3.0, 0.0]".
            Message message = mHandler.obtainMessage((int) action, Arrays.toString(event.values));
            mHandler.sendMessage(message);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private SensorManager mSensorManager;

    public interface BackTapSensorChangeListener {
        void onBackDoubleTap(String eventData);

        void onBackTripleTap(String eventData);
    }

    private BackTapSensorWrapper(Context context) {
        mContext = context;
        // A Handler built with no Looper argument binds to the looper of the thread running this
        // constructor, which is the first caller of getInstance. That thread must have a Looper,
        // or construction throws.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyListeners(msg.what, (String) msg.obj);
            }
        };
        mSensorManager = (SensorManager) mContext.getSystemService("sensor");
        mBackTapSensor = mSensorManager.getDefaultSensor(BACKTAP_SENSOR_TYPE);
    }

    /**
     * Double-checked locking on the volatile field builds one instance. It keeps the application
     * context, so only the context from the first call matters; later arguments are ignored.
     */
    public static BackTapSensorWrapper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BackTapSensorWrapper.class) {
                if (sInstance == null) {
                    sInstance = new BackTapSensorWrapper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void notifyListeners(int eventType, String eventDataString) {
        synchronized (mBackTapSensorChangeListeners) {
            // A pending skip swallows exactly one event of any code, even one that is neither a
            // double nor a triple tap.
            if (mNeedSkipOnceBackTap) {
                mNeedSkipOnceBackTap = false;
                Slog.d(TAG, "subscreen power state has changed, skip once back tap");
                return;
            }
            if (eventType == SENSOR_EVENT_DOUBLE_TAP) {
                // Iterates over a copy, so a listener may register or unregister from inside its
                // callback. Java monitors are reentrant, so the same thread can take the list lock
                // again without blocking.
                for (BackTapSensorChangeListener listener : new ArrayList<>(mBackTapSensorChangeListeners)) {
                    listener.onBackDoubleTap(eventDataString);
                }
            } else if (eventType == SENSOR_EVENT_TRIPLE_TAP) {
                for (BackTapSensorChangeListener listener : new ArrayList<>(mBackTapSensorChangeListeners)) {
                    listener.onBackTripleTap(eventDataString);
                }
            }
        }
    }

    public void registerListener(BackTapSensorChangeListener listener) {
        synchronized (mBackTapSensorChangeListeners) {
            // Adding a listener twice has no effect. The first addition also registers the sensor
            // at the fastest delivery rate.
            if (!mBackTapSensorChangeListeners.contains(listener)) {
                if (mBackTapSensorChangeListeners.size() == 0) {
                    mSensorManager.registerListener(mSensorListener, mBackTapSensor, SensorManager.SENSOR_DELAY_FASTEST);
                }
                mBackTapSensorChangeListeners.add(listener);
            }
        }
    }

    public void unregisterListener(BackTapSensorChangeListener listener) {
        synchronized (mBackTapSensorChangeListeners) {
            mBackTapSensorChangeListeners.remove(listener);
            // Removing a listener that is not present does no harm. The sensor is unregistered
            // only if the list is now empty.
            unregisterSensorListenerLocked();
        }
    }

    public void unregisterAllListeners() {
        synchronized (mBackTapSensorChangeListeners) {
            mBackTapSensorChangeListeners.clear();
            unregisterSensorListenerLocked();
        }
    }

    /**
     * The caller must already hold the list's monitor, as both callers do.
     */
    private void unregisterSensorListenerLocked() {
        if (mBackTapSensorChangeListeners.size() == 0) {
            mSensorManager.unregisterListener(mSensorListener, mBackTapSensor);
        }
    }

    public void onSubScreenPowerStateChanged() {
        mNeedSkipOnceBackTap = true;
        // Removing the task before posting it restarts the window. With calls at 0 ms and 300 ms,
        // the flag stays set until 800 ms unless a tap clears it first.
        mHandler.removeCallbacks(mResetTask);
        mHandler.postDelayed(mResetTask, 500);
    }
}
