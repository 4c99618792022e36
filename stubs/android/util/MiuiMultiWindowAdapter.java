package android.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor framework's adapter between apps and the freeform window engine (not
 * here): no app runs in a freeform window, so configurations, metrics and frames stay the stock
 * ones, no view or sensor event is held back and the engine's app lists are empty; sizes and
 * metrics are the resources' own.
 */
public class MiuiMultiWindowAdapter {
    private MiuiMultiWindowAdapter() {
    }

    public static List<String> getFreeformVideoWhiteListInSystem() {
        return new ArrayList<>();
    }

    public static List getFixedRotationAppListInSystem() {
        return new ArrayList<>();
    }

    public static void updateFreeformConfiguration(Configuration configuration, String packageName, Application application) {
    }

    public static void updateApplicationContext(Context context, Application application, Configuration configuration) {
    }

    public static void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {
    }

    public static void getSize(Resources resources, Point outSize) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        outSize.set(dm.widthPixels, dm.heightPixels);
    }

    public static int getWidth(Resources resources, int cachedWidth) {
        return cachedWidth;
    }

    public static int getHeight(Resources resources, int cachedHeight) {
        return cachedHeight;
    }

    public static void getMetrics(Resources resources, DisplayMetrics displayMetrics) {
        displayMetrics.setTo(resources.getDisplayMetrics());
    }

    public static void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView, SurfaceControl.Transaction transaction, SurfaceControl backgroundControl, Resources resources, int subLayer, boolean disableBackgroundLayer, String className) {
    }

    public static boolean isPrevent(View view, int visibility, ComponentName componentName, int windowMode) {
        return false;
    }

    public static void getWindowVisibleDisplayFrame(Window window, Context context, Rect rect, ComponentName componentName) {
    }

    public static List getRotationFromDisplayAppInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getSensorDisableList() {
        return new ArrayList<>();
    }

    public static boolean checkReadyForDispatch(int sensorType, SensorEvent sensorEvent) {
        return true;
    }

    public static List<String> getForceLandscapeApplicationInSystem() {
        return new ArrayList<>();
    }

    public static List<String> getForceLandscapeApplication() {
        return new ArrayList<>();
    }

    public static List<String> getCvwUnsupportedFreeformWhiteList() {
        return new ArrayList<>();
    }

    public static boolean isInTopGameList(String packageName) {
        return false;
    }

    public static boolean isInTopGameListInSystem(String packageName) {
        return false;
    }

    public static boolean interceptedForFreeForm(View view) {
        return false;
    }

    public static boolean setFreeformProperties(View view, MotionEvent motionEvent) {
        return false;
    }

    public static List<String> getListFromCloud(Context context, String key, List<String> cloudList) {
        return cloudList;
    }

    public static List<String> getTopGameListInSystem() {
        return new ArrayList<>();
    }
}
