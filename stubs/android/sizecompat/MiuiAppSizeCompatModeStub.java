package android.sizecompat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.ArraySet;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the host framework's stub MiuiAppSizeCompatModeStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface MiuiAppSizeCompatModeStub {
    static MiuiAppSizeCompatModeStub get() { return com.miui.base.MiuiStubRegistry.get(MiuiAppSizeCompatModeStub.class); }
    default ArraySet<String> getMiuiCompatModeWhitelist() { return null; }
    default boolean isCompatPopup(WindowManager.LayoutParams windowAttributes, View view) { return false; }
    default boolean isEnabled() { return false; }
    default boolean isFlip() { return false; }
    default boolean isFlipFolded() { return false; }
    default boolean isFoldScreenDevice() { return false; }
    default boolean isMiuiCompatLogSwitch() { return false; }
    default boolean isMiuiMultiwinEnabled() { return false; }
    default boolean isTablet() { return false; }
    default boolean needAccSensor(String packageName, SensorEvent event) { return false; }
    default boolean notUpdateInfoRotation(String name) { return false; }
    default void setDeviceFolded(boolean deviceFolded) {}
    default boolean shouldDisableSensor(Sensor sensor, SensorEvent event, SensorEventListener mListener, Context mContext) { return false; }
    default boolean shouldUseMaxBoundsFullscreen(String name) { return false; }
    default boolean virtualDisplayNotUseSizeCompat(String name) { return false; }
}
