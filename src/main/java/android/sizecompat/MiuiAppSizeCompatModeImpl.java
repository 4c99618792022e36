/*
 * Answers size-compat and foldable or flip questions for the framework, using device properties
 * that a static block reads once into static flags shared by every instance. Package-name lists
 * decide per-package behaviour: exact matches for display-info rotation and virtual displays, and
 * substring matches for fullscreen max bounds. For accelerometer events, shouldDisableSensor runs
 * checkDisableSensor, which may consult needAccSensor's tilt estimate. When the sensor is
 * disabled, it rewrites the event to an upright gravity reading and delivers it to the listener
 * itself. isFlipFolded returns the state recorded by setDeviceFolded, and only the system process
 * may ask for it.
 */
package android.sizecompat;

import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Slog;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import miui.util.MiuiMultiDisplayTypeInfo;

public class MiuiAppSizeCompatModeImpl implements MiuiAppSizeCompatModeStub {
    /**
     * List of activities requiring maxBounds to be set to fullscreen mode. Not used on flip devices.
     */
    private static final List<String> MAX_BOUNDS_FULLSCREEN_LIST = List.of(
        "com.tencent.mm/.plugin.voip.ui.VideoActivity");

    /**
     * The list of packages whose DisplayInfo.rotation should not be updated.
     */
    private static final List<String> SHOULD_NOT_UPDATED_DISPLAYINFO_ROTATION = List.of(
        "com.miui.weather2", "com.android.systemui", "com.benqu.wuta", "com.android.camera",
        "com.miui.fliphome", "com.tencent.weread", "tch.echoing.kuril", "com.baidu.homework",
        "com.xbxxhz.box", "com.google.android.inputmethod.latin", "com.miui.cit");

    /**
    * Virtual display packages that do not use size compat mode.
    */
    private static final List<String> VIRTUAL_DISPLAY_LIST = List.of("com.xiaomi.mirror",
        "com.xiaomi.ucar.minimap", "com.miui.car.launcher", "com.miui.carlink");

    // Creating Singleton Object MiuiAppSizeCompatModeImpl.
    private static volatile MiuiAppSizeCompatModeImpl sSingleInstance = null;
    /**
     * Guards only the creation of the fallback instance in getInstance.
     */
    private static final Object M_LOCK = new Object();

    // Common Attribute
    private static final String CHARACTERISTICS = "ro.build.characteristics";
    private static final String MIUI_COMPAT_ENABLE = "ro.config.miui_compat_enable";
    private static final String MIUI_COMPAT_LOG = "persist.config.miui_compat_log";
    private static final String TABLET = "tablet";
    // Special Attribute
    private static final String MIUI_CTS = "ro.miui.cts";
    private static final String GOOGLE_PACKAGE_NAME = "com.google.android";

    // Cache Attribute
    private static boolean mConfigUpdateFolded = false;
    private static boolean IS_FOLD_SCREEN_DEVICE = false;
    private static boolean ENABLED = false;
    private static boolean MIUI_COMPAT_LOG_SWITCH = false;
    private static boolean IS_TABLET = false;

    private static boolean MIUIMULTIWIN_ENABLED = false;
    private static final String MIUI_MULTIWINDOW_OPTIMIZATION = "ro.config.miui_multiwindow_optimization";

    private static final String TAG = "MiuiAppSizeCompatMode";

    private static final String MUILTDISPLAY_TYPE = "persist.sys.muiltdisplay_type";
    // 2：foldable devices
    private static final int FOLD_DEVICE_TYPE = 2;

    /**
     * Prefers the instance the stub registry returns; only when that is not this class does it
     * lazily build a separate fallback, double-checked on the volatile field under M_LOCK so that
     * at most one fallback is ever created.
     */
    public static MiuiAppSizeCompatModeImpl getInstance() {
        MiuiAppSizeCompatModeStub impl = MiuiAppSizeCompatModeStub.get();
        if (impl instanceof MiuiAppSizeCompatModeImpl) {
            return (MiuiAppSizeCompatModeImpl)impl;
        }
        if (sSingleInstance == null) {
            synchronized (M_LOCK) {
                if (sSingleInstance == null) {
                    Slog.e(TAG, "create an extra MiuiAppSizeCompatModeImpl, this is bad!!!");
                    sSingleInstance = new MiuiAppSizeCompatModeImpl();
                }
            }
        }
        return sSingleInstance;
    }

    MiuiAppSizeCompatModeImpl() {
    }

    /**
     * Uses a substring match, so a longer name that contains the listed component string also
     * matches; flip devices get false before the list is checked.
     */
    public boolean shouldUseMaxBoundsFullscreen(String name) {
        if (isFlip()) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String tmpName : MAX_BOUNDS_FULLSCREEN_LIST) {
            if (name.contains(tmpName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean notUpdateInfoRotation(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Uses an exact match against the list, so a name that only contains a listed package does
        // not match.
        return SHOULD_NOT_UPDATED_DISPLAYINFO_ROTATION.contains(name);
    }

    public boolean virtualDisplayNotUseSizeCompat(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return VIRTUAL_DISPLAY_LIST.contains(name);
    }

    @Override
    public boolean isFoldScreenDevice() {
        return IS_FOLD_SCREEN_DEVICE;
    }

    @Override
    public boolean isEnabled() {
        return ENABLED;
    }

    @Override
    public boolean isFlip() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    @Override
    public boolean isFlipFolded() {
        // Throws for any caller whose uid is not the system uid, even on devices that are not flip
        // devices.
        if (Process.myUid() != Process.SYSTEM_UID) {
            throw new RuntimeException(
                "Only System_Process Can Use, Other Process Please Use DisplayCutoutStub.get().isFlip(). ");
        }

        if (!isFlip()) {
            return false;
        }

        return mConfigUpdateFolded;
    }

    /**
     * Ignored while size compat is disabled, so in that case mConfigUpdateFolded stays false and
     * isFlipFolded reports unfolded.
     */
    public void setDeviceFolded(boolean deviceFolded) {
        if (ENABLED) {
            mConfigUpdateFolded = deviceFolded;
        }
    }

    @Override
    public boolean isMiuiCompatLogSwitch() {
        return MIUI_COMPAT_LOG_SWITCH;
    }

    private static final ArraySet<String> MIUI_COMPATMODE_WHITELIST = new ArraySet<>();
    /**
     * Packages whose names are matched exactly by needAccSensor to keep real accelerometer data;
     * the set is filled in the static block.
     */
    private static final ArraySet<String> MIUI_NEED_ACCSENSOR = new ArraySet<>();

    public boolean isTablet() {
        return IS_TABLET;
    }

    public boolean isMiuiMultiwinEnabled() {
        return MIUIMULTIWIN_ENABLED;
    }

    /**
     * Returns the live static set, filled with one entry at class load, so any change a caller
     * makes is seen by all users.
     */
    public ArraySet<String> getMiuiCompatModeWhitelist() {
        return MIUI_COMPATMODE_WHITELIST;
    }

    static {
        // Read configuration parameters
        IS_FOLD_SCREEN_DEVICE = SystemProperties.getInt(
            MUILTDISPLAY_TYPE, 0) == FOLD_DEVICE_TYPE;
        // The fold flag above is true only when the display-type property equals 2. Missing
        // properties leave compat disabled, the log switch on, the device not a tablet, and
        // multiwindow optimization off.
        ENABLED = SystemProperties.getBoolean(MIUI_COMPAT_ENABLE, false);
        MIUI_COMPAT_LOG_SWITCH = SystemProperties.getBoolean(MIUI_COMPAT_LOG, true);
        IS_TABLET = TABLET.equals(SystemProperties.get(CHARACTERISTICS, ""));
        MIUIMULTIWIN_ENABLED = SystemProperties.getBoolean(MIUI_MULTIWINDOW_OPTIMIZATION, false);

        // Fill the compat mode whitelist and the packages that need the accelerometer
        MIUI_COMPATMODE_WHITELIST.add("com.android.server.cts.device.statsdatom");
        MIUI_NEED_ACCSENSOR.add("android");
        MIUI_NEED_ACCSENSOR.add("com.android.camera");
        MIUI_NEED_ACCSENSOR.add("com.android.browser");
        MIUI_NEED_ACCSENSOR.add("com.android.calendar");
        MIUI_NEED_ACCSENSOR.add("com.android.deskclock");
        MIUI_NEED_ACCSENSOR.add("com.miui.mediaviewer");
        MIUI_NEED_ACCSENSOR.add("com.miui.cit");
        MIUI_NEED_ACCSENSOR.add("com.android.systemui");
        MIUI_NEED_ACCSENSOR.add("com.drariro.service");
        MIUI_NEED_ACCSENSOR.add("com.kwai.videoeditor");
        MIUI_NEED_ACCSENSOR.add("com.benqu.wuta");
    }

    public boolean shouldDisableSensor(Sensor sensor, SensorEvent event,
            SensorEventListener mListener,Context mContext) {
        // When the sensor is disabled, the real reading is replaced by 0 on x and z and standard
        // gravity on y, which is the reading of an upright device. The event is delivered to the
        // listener here, and true is returned so the caller knows it has been handled.
        if (checkDisableSensor(sensor, mContext, event)) {
            event.values[0] = 0;
            event.values[1] = SensorManager.GRAVITY_EARTH;
            event.values[2] = 0;
            mListener.onSensorChanged(event);
            return true;
        }
        return false;
    }

    private boolean checkDisableSensor(Sensor sensor,Context mContext,SensorEvent event) {
        if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return false;
        }
        final Configuration config = mContext.getResources().getConfiguration();
        // Reads the enabled flag through the registry stub rather than from this object, although
        // both come from the same static property.
        if ((MiuiAppSizeCompatModeStub.get().isEnabled())) {
            final ActivityThread at = ActivityThread.currentActivityThread();
            // First rule: the current process is in MIUI size-compat mode and its configuration is
            // non-landscape in a multi-window windowing mode.
            if (at != null && at.inMiuiSizeCompatMode()) {
                // Disable the sensor for non-landscape size compat apps in multi-window mode.
                if (config.orientation != Configuration.ORIENTATION_LANDSCAPE
                        && WindowConfiguration.inMultiWindowMode(
                                config.windowConfiguration.getWindowingMode())) {
                    return true;
                }
            }
        }
        if (isFlip()) {
            // Second rule, for flip devices only: screenType 1, a non-landscape orientation and a
            // display rotated 180 degrees. In that case the sensor is disabled unless
            // needAccSensor says the package needs it, and a null application info keeps the
            // sensor enabled.
            if ((config.screenType == 1
                    // Non-landscape config while the display is rotated by 180 degrees
                    && config.orientation != Configuration.ORIENTATION_LANDSCAPE
                    && config.windowConfiguration.getDisplayRotation() == Surface.ROTATION_180)) {
                return mContext.getApplicationInfo() != null
                        ? (!needAccSensor(
                                mContext.getApplicationInfo().packageName, event))
                        : false;
            }
        }
        return false;
    }

    /**
     * Packages in MIUI_NEED_ACCSENSOR, or any name containing the Google package prefix, always
     * need the sensor; any other package is judged from the current tilt of the device.
     */
    public boolean needAccSensor(String packageName, SensorEvent event) {
        if (MIUI_NEED_ACCSENSOR.contains(packageName) ||
                packageName.contains(GOOGLE_PACKAGE_NAME)) {
            return true;
        }
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // The tilt is stable when 4*(x²+y²) >= z², which means the device is tilted at least about
        // 26.6 degrees from flat; a flatter device leaves orientation at -1.
        float magnitude = x * x + y * y;
        float robustToFreefallNormSquared = 4 * magnitude;
        boolean hasStableTilt = robustToFreefallNormSquared >= z * z;
        int orientation = -1;
        if (hasStableTilt) {
            // This constant is 180/π, used to convert the radian result of atan2 to degrees.
            float OneEightyOverPi = 57.29577957855f;
            float atan2 = (float) Math.atan2(-y, x) * OneEightyOverPi;
            // Worked example: an upright reading (0, 9.81, 0) gives x=0 and y=-9.81, atan2 is 90°,
            // and the orientation is 0. An upside-down reading (0, -9.81, 0) gives atan2 of -90°
            // and an orientation of 180.
            orientation = 90 - Math.round(atan2);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // Upside-down orientations and an unknown tilt do not need the sensor
        if ((orientation >= 135 && orientation < 225)) {
            return false;
        }
        return orientation >= 0;
    }

    @Override
    public boolean isCompatPopup(WindowManager.LayoutParams windowAttributes, View view) {
        // Matches only a non-null view in the com.tencent.mm process on an enabled flip device,
        // where the window is an application overlay and the view's class simple name contains
        // FloatBallView.
        return view != null && isEnabled() && isFlip()
                && TextUtils.equals(ActivityThread.currentProcessName(), "com.tencent.mm")
                && windowAttributes.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                && view.getClass().getSimpleName().contains("FloatBallView");
    }
}
