/*
 * Adds an on/off duty cycle, driven by an AON service, to listener registration for one sensor
 * type, active only when a system property enables it. Registration, unregistration and sensor
 * events become messages to a handler on the main looper, so the listener set and the timers are
 * only touched on that thread. While listeners exist, the service listener is registered, dropped
 * after 5 s without sensor data, and registered again every 15 s. The service is bound lazily and
 * registration is retried once it connects. initialize must run first, because it creates
 * mHandler; dispatch is also offered to hover-mode interception.
 */
package android.hardware;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import com.xiaomi.aon.IMiAON;
import com.xiaomi.aon.IMiAONListener;

import java.util.HashSet;

import miui.thirdappadaptation.hovermode.MiuiHoverModeStub;

public class SystemSensorManagerImpl implements SystemSensorManagerStub {
    private static final String TAG = "SystemSensorManagerImpl";
    /**
     * Read once at class load; the property must be exactly "1" to enable debug logging.
     */
    private static final boolean DEBUG = "1".equals(SystemProperties.get("debug.sensor.aon_compatible", "0"));
    /**
     * Feature gate: when false, initialize creates no handler and the register, unregister and
     * event hooks do nothing.
     */
    private static final boolean SUPPORT_FACE_MTK_V3 = "1".equals(SystemProperties.get("ro.miui.support.aon.facemtkv3", "0"));

    /**
     * FPS_CHECK and ALWAYS_CHECK_TIMEOUT are passed unchanged as the second and third arguments of
     * the service's registerListener.
     */
    private static final int FPS_CHECK = 10;
    private static final int ALWAYS_CHECK_TIMEOUT = 4000;

    private static final String AON_SERVICE_PACKAGE = "com.xiaomi.aon";
    private static final String AON_SERVICE_CLASS = "com.xiaomi.aon.AONService";
    private static final int TYPE_FACEEYEGAZE = 4;
    /**
     * Sensor type value that isAonMtkEnabled matches; sensors of any other type are ignored by
     * this class.
     */
    private static final int VISUAL_SENSOR_TYPE = 33171128;

    // Delay interval 5 seconds to determine if sleep
    private static final int VISUAL_SENSOR_NO_DATA_TIMEOUT = 5 * 1000;
    // Aon awakening interval
    private static final int VISUAL_SENSOR_CHECK_DATA_INTERVAL = 15 * 1000;
    private static final int MSG_VISUAL_ON = 1;
    private static final int MSG_VISUAL_OFF = 2;
    private static final int MSG_VISUAL_DATA = 3;
    private static final int MSG_VISUAL_SLEEP = 4;
    private static final int MSG_VISUAL_WAKEUP = 5;

    /**
     * Null unless initialize ran with the feature enabled; every other use of it is guarded by the
     * same flag.
     */
    private Handler mHandler;
    private Context mContext;
    private Looper mMainLooper;
    /**
     * Set when the service connects; cleared on the handler thread on disconnect, binding death or
     * null binding. Null means calls to the service are skipped.
     */
    private IMiAON mAonService;
    /**
     * Mutated only inside handleMessage. As a set, a listener registered twice counts once, and a
     * single OFF removes it.
     */
    private HashSet<SensorEventListener> mWorkingVistualListeners = new HashSet<>();

    private final ServiceConnection mAonConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "Aon service connected success, service:" + service);
            mAonService = IMiAON.Stub.asInterface(Binder.allowBlocking(service));
            // Posted so the emptiness check and the registration run on the handler thread,
            // ordered after any ON or OFF messages already queued.
            mHandler.post(() -> {
                if (!mWorkingVistualListeners.isEmpty()) {
                    registerAonListener();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "Aon service connected failure");
            cleanupService();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            cleanupService();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            cleanupService();
        }

        public void cleanupService() {
            // Clearing through the handler keeps the write ordered with handler-side reads; a
            // later registerAonListener then sees null and binds again.
            mHandler.post(() -> { mAonService = null; });
        }
    };

    private final IMiAONListener mAonListener = new IMiAONListener.Stub() {
        @Override
        public void onImageAvailiable(int sensorType) {
        }

        @Override
        public void onCallbackListener(int sensorType, int[] result) {
            if (DEBUG) Log.d(TAG, "onCallbackListener: " + sensorType + ", data: " + result);
            if (result != null && result.length >= 2) {
                // TODO: handle sensor event.
            }
        }
    };

    @Override
    public void initialize(Context context, Looper mainLooper) {
        if (SUPPORT_FACE_MTK_V3) {
            // Kept only for bindServiceAsUser; the application context is stored rather than the
            // caller's context.
            mContext = context.getApplicationContext();
            mMainLooper = mainLooper;

            mHandler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    if (DEBUG) Log.d(TAG, "handleMessage: " + msg);
                    switch (msg.what) {
                        case MSG_VISUAL_ON:
                            if (DEBUG) Log.d(TAG, "MSG_VISUAL_ON, start data watch and wake up periodically.");
                            // Added before registering, so a connection that completes later still
                            // sees a non-empty set and registers from its callback.
                            mWorkingVistualListeners.add((SensorEventListener) msg.obj);
                            // Close sleep and wakeup watch, reset later.
                            removeMessages(MSG_VISUAL_SLEEP);
                            removeMessages(MSG_VISUAL_WAKEUP);
                            // Turn on aon sensor
                            registerAonListener();
                            // Send sleep message later.
                            sendEmptyMessageDelayed(MSG_VISUAL_SLEEP, VISUAL_SENSOR_NO_DATA_TIMEOUT);
                            // Schedule next wakeup message
                            sendEmptyMessageDelayed(MSG_VISUAL_WAKEUP, VISUAL_SENSOR_CHECK_DATA_INTERVAL);
                            break;
                        case MSG_VISUAL_OFF:
                            // Listeners never added are ignored. The service is shut down only
                            // when the last tracked listener leaves, and both timers are cancelled
                            // so no wakeup re-registers it.
                            if (mWorkingVistualListeners.contains((SensorEventListener) msg.obj)) {
                                mWorkingVistualListeners.remove((SensorEventListener) msg.obj);
                                if (mWorkingVistualListeners.isEmpty()) {
                                    if (DEBUG) Log.d(TAG, "MSG_VISUAL_OFF, no visual sensor register, shutdown Aon.");
                                    removeMessages(MSG_VISUAL_SLEEP);
                                    removeMessages(MSG_VISUAL_WAKEUP);
                                    unregisterAonListener();
                                }
                            }
                            break;
                        case MSG_VISUAL_DATA:
                            // Data pushes only the sleep deadline back; the wakeup schedule is
                            // unchanged. For example, data 4 s after a wakeup moves the sleep from
                            // 5 s to 9 s after that wakeup.
                            if (!mWorkingVistualListeners.isEmpty()) {
                                // If Aon has data, reset delay message.
                                if (DEBUG) Log.d(TAG, "MSG_VISUAL_DATA, Will sleep after no data for " + VISUAL_SENSOR_NO_DATA_TIMEOUT + "ms.");
                                removeMessages(MSG_VISUAL_SLEEP);
                                sendEmptyMessageDelayed(MSG_VISUAL_SLEEP, VISUAL_SENSOR_NO_DATA_TIMEOUT);
                            }
                            break;
                        case MSG_VISUAL_SLEEP:
                            if (DEBUG) Log.d(TAG, "MSG_VISUAL_SLEEP Aon.");
                            // Sleep unregisters from the service but keeps the listeners and the
                            // pending wakeup, so the next wakeup registers again.
                            unregisterAonListener();
                            break;
                        case MSG_VISUAL_WAKEUP:
                            // With no listeners, the wakeup is not rescheduled, which ends the
                            // periodic cycle.
                            if (!mWorkingVistualListeners.isEmpty()) {
                                if (DEBUG) Log.d(TAG, "MSG_VISUAL_WAKEUP Aon. Next wake up at " + VISUAL_SENSOR_CHECK_DATA_INTERVAL + "ms later.");
                                // Register aon if there are listeners.
                                registerAonListener();
                                // Send sleep message later.
                                removeMessages(MSG_VISUAL_SLEEP);
                                sendEmptyMessageDelayed(MSG_VISUAL_SLEEP, VISUAL_SENSOR_NO_DATA_TIMEOUT);
                                // Schedule next wakeup message
                                removeMessages(MSG_VISUAL_WAKEUP);
                                sendEmptyMessageDelayed(MSG_VISUAL_WAKEUP, VISUAL_SENSOR_CHECK_DATA_INTERVAL);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void registerListener(SensorEventListener listener, Sensor sensor,
                                 int rateUs, Handler handler, int maxBatchReportLatencyUs,
                                 int reservedFlags) {
        if (isAonMtkEnabled(sensor)) {
            if (DEBUG) Log.d(TAG, "registerListener AonMtk: " +
                    (sensor == null ? "null" : sensor.getName()));
            // The listener travels as msg.obj; rate, handler and latency arguments are not used
            // here.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_VISUAL_ON, listener));
        }
    }

    @Override
    public void unregisterListener(SensorEventListener listener, Sensor sensor) {
        if (SUPPORT_FACE_MTK_V3) {
            if (DEBUG) Log.d(TAG, "unregisterListener AonMtk?: " +
                    (sensor == null ? "null" : sensor.getName()));
            // Must turn off aon when unregister.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_VISUAL_OFF, listener));
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isAonMtkEnabled(event.sensor)) {
            if (DEBUG) Log.d(TAG, "onSensorChanged AonMtk: " + event);
            // Each event from the matching sensor resets the 5-second sleep timer through
            // MSG_VISUAL_DATA.
            mHandler.sendEmptyMessage(MSG_VISUAL_DATA);
        }
    }

    private void bindAonService() {
        // Guards only on a connected service; while a bind is pending, mAonService is still null
        // and another bind request is made.
        if (mAonService != null) {
            return;
        }
        Intent mIntent = new Intent(AON_SERVICE_CLASS)
                .setComponent(new ComponentName(AON_SERVICE_PACKAGE, AON_SERVICE_CLASS));
        // Binds explicitly by package and class as the current user, and the connection callbacks
        // above receive the result.
        mContext.bindServiceAsUser(mIntent, mAonConnection,
                67108865, UserHandle.CURRENT);
    }

    private void registerAonListener() {
        bindAonService();
        if (DEBUG) Log.d(TAG, "registerAonListener, aonService is " + mAonService);
        try {
            // If the service is not connected yet, nothing is registered now; onServiceConnected
            // performs the registration once binding completes.
            if (mAonService != null) {
                mAonService.registerListener(TYPE_FACEEYEGAZE, FPS_CHECK, ALWAYS_CHECK_TIMEOUT,
                    mAonListener);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "registerAonListener: error " + e);
        }
    }

    private void unregisterAonListener() {
        try {
            // No-op when the service is not connected.
            if (mAonService != null) {
                if (DEBUG) Log.d(TAG, "unregisterAonListener");
                mAonService.unregisterListener(TYPE_FACEEYEGAZE, mAonListener);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterAonListener: error " + e);
        }
    }

    @Override
    public boolean dispatchSensorEventForParticipant(SystemSensorManager instance, SensorEvent sensorEvent,
            SensorEventListener sensorEventListener) {
        // Requires sensorEvent.sensor to be non-null. A true result means hover mode intercepted
        // the event.
        int type = sensorEvent.sensor.getType();
        if (MiuiHoverModeStub.getInstance().shouldInterceptDispatchSensorEvent(type, sensorEvent, sensorEventListener)) {
            return true;
        }
        return false;
    }

    private boolean isAonMtkEnabled(Sensor sensor) {
        // A null sensor yields false instead of throwing, so registerListener accepts a null
        // sensor.
        return SUPPORT_FACE_MTK_V3 && sensor != null && sensor.getType() == VISUAL_SENSOR_TYPE;
    }
}
