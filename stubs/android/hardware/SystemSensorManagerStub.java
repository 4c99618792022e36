package android.hardware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the host framework's stub SystemSensorManagerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface SystemSensorManagerStub {
    default boolean dispatchSensorEventForParticipant(SystemSensorManager instance, SensorEvent sensorEvent, SensorEventListener sensorEventListener) { return false; }
    default void initialize(Context context, Looper mainLooper) {}
    default void onSensorChanged(SensorEvent event) {}
    default void registerListener(SensorEventListener listener, Sensor sensor, int rateUs, Handler handler, int maxBatchReportLatencyUs, int reservedFlags) {}
    default void unregisterListener(SensorEventListener listener, Sensor sensor) {}
}
