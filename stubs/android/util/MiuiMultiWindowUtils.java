package android.util;

import android.app.ActivityOptions;
import android.app.TaskInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Process;
import android.provider.MiuiSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor framework's multi-window (freeform) utilities. The freeform window
 * engine and its cloud-tuned lists belong to the vendor's window manager, which is not here: this
 * device reads as a phone without freeform support (no freeform, no app lists, scale 1, no launch
 * options). What needs no engine is done for real: orientation classes, wide-screen checks from
 * the configuration, the accessible area from the display size, reflection calls, total memory,
 * and the cloud data of {@link MiuiSettings.SettingsCloudData}.
 */
public class MiuiMultiWindowUtils {
    private static final String TAG = "MiuiMultiWindowUtils";

    public static final float HOT_SPACE_OFFSITE = 0f;
    public static final boolean IS_FOLD_SCREEN_DEVICE = false;
    public static final Map<Integer, Integer> PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID = Collections.emptyMap();

    private MiuiMultiWindowUtils() {
    }

    public static boolean isTablet() {
        return miui.os.Build.IS_TABLET;
    }

    public static Object invoke(Object obj, String methodName, Object... args) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(obj, args);
                    } catch (ReflectiveOperationException e) {
                        Log.w(TAG, "invoke " + methodName + " failed", e);
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Method m = clazz.getDeclaredMethod(methodName, parameterTypes);
            m.setAccessible(true);
            return returnType.cast(m.invoke(null, args));
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "call " + methodName + " failed", e);
            return null;
        }
    }

    public static boolean supportFreeform() {
        return false;
    }

    public static ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, boolean isMiniFreeformMode) {
        return null;
    }

    public static ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck) {
        return null;
    }

    public static ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, int left, int top) {
        return null;
    }

    public static RectF getPossibleBounds(Context context, boolean vertical, boolean isLandscape, String packageName, boolean isNormalFreeForm) {
        return new RectF();
    }

    public static float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm) {
        return 1f;
    }

    public static float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm, String packageName) {
        return 1f;
    }

    public static void avoidAsPossible(Rect mobile, Rect fixed, Rect restriction) {
    }

    public static float getScalingMaxValue(Context context, boolean vertical, boolean landscape) {
        return 1f;
    }

    public static float getScalingMinValue(boolean vertical, boolean landscape) {
        return 1f;
    }

    public static List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() {
        return new ArrayList<>();
    }

    public static boolean isPadScreen(Context context) {
        return isWideScreen(context.getResources().getConfiguration());
    }

    public static float getMiniFreeformScale(Context context, boolean isLandscape, Rect originBounds, String packageName) {
        return 1f;
    }

    public static float getFreeFormScale(Context context, boolean vertical, boolean landscape, int screenType, boolean isNormalFreeForm) {
        return 1f;
    }

    public static int getScreenType(Context context) {
        return 0;
    }

    public static int getMaxNumFreeformDesktopMode() {
        return 0;
    }

    public static boolean isWideScreen(Configuration configuration) {
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean multiFreeFormSupported(Context context) {
        return false;
    }

    public static float reviewFreeFormBounds(Rect currentBounds, Rect newBounds, float currentScale, Rect accessibleArea) {
        return currentScale;
    }

    public static boolean isOrientationLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public static boolean isOrientationPortrait(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    public static boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) {
        return false;
    }

    public static List<String> getDesktopModeLaunchFullscreenAppList() {
        return new ArrayList<>();
    }

    public static List<String> getDesktopModeLaunchFullscreenAppListInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getAbnormalFreeformBlackList(boolean fromSystem) {
        return new ArrayList<>();
    }

    public static List<String> getAbnormalFreeformWhiteList(boolean fromSystem) {
        return new ArrayList<>();
    }

    public static int getEnableAbnormalFreeFormDebug(boolean fromSystem) {
        return 0;
    }

    public static boolean isEnableAbnormalFreeform(String packageName, Context context, List<String> blackList, List<String> whiteList, int enableAbnormalFreeform) {
        return false;
    }

    public static int getTotalMem() {
        return (int) (Process.getTotalMemory() / (1024L * 1024L * 1024L));
    }

    public static int getHapticNormal() {
        return 0;
    }

    public static void getAvoidFreeformBounds(Context context, Rect outBounds, String packageName, float scale, Rect accessibleArea) {
    }

    public static Rect getCustomFreeformRect(Context context, int left, int top, boolean isLandscape, String packageName, boolean isNormalFreeForm, boolean desktopActive) {
        return new Rect();
    }

    public static Rect getFreeFormAccessibleArea(Context context, int displayRotation, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) {
        Rect area = new Rect(0, statusBarHeight, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        area.right = dm.widthPixels;
        area.bottom = dm.heightPixels - navBarHeight;
        return area;
    }

    public static Rect getFreeFormAccessibleArea(Context context, boolean ignoreVisibility, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) {
        Rect area = new Rect(0, statusBarHeight, 0, 0);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        area.right = dm.widthPixels;
        area.bottom = dm.heightPixels - navBarHeight;
        return area;
    }

    public static Uri getCloudDataNotifyUri() {
        return MiuiSettings.SettingsCloudData.getCloudDataNotifyUri();
    }

    public static String getCloudDataString(Context context, String module, String key, String defaultValue) {
        return MiuiSettings.SettingsCloudData.getCloudDataString(context.getContentResolver(), module, key, defaultValue);
    }

    public static ArrayList<String> getListAboutSupportCvwLevelHorizontal() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutSupportCvwLevelVertical() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutSupportCvwLevelFull() {
        return new ArrayList<>();
    }

    public static ArrayList<String> getListAboutUnsupportCvwLevelFull() {
        return new ArrayList<>();
    }

    public static String getMultiwindowNotSupportCvwString(Context context) {
        return null;
    }

    public static float getRequestedAspectRatio(String packageName) {
        return 0f;
    }

    public static boolean packageSupportFreeform(Context context, String packageName) {
        return false;
    }
}
