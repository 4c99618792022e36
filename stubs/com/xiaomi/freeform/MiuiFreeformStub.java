package com.xiaomi.freeform;

import android.app.ActivityOptions;
import android.app.Application;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework's stub MiuiFreeformStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MiuiFreeformStub {
    public static MiuiFreeformStub getInstance() { return com.miui.base.MiuiStubRegistry.get(MiuiFreeformStub.class); }
    public void avoidAsPossible(Rect mobile, Rect fixed, Rect restriction) {}
    public <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) { return null; }
    public boolean checkReadyForDispatch(int sensorType, SensorEvent sensorEvent) { return false; }
    public List<String> getAbnormalFreeformBlackList(boolean fromSystem) { return null; }
    public List<String> getAbnormalFreeformWhiteList(boolean fromSystem) { return null; }
    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck) { return null; }
    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, boolean isMiniFreeformMode) { return null; }
    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, int left, int top) { return null; }
    public void getAvoidFreeformBounds(Context context, Rect outBounds, String packageName, float scale, Rect accessibleArea) {}
    public Uri getCloudDataNotifyUri() { return null; }
    public String getCloudDataString(Context context, String module, String key, String defaultValue) { return null; }
    public Rect getCustomFreeformRect(Context context, int left, int top, boolean isLandscape, String packageName, boolean isNormalFreeForm, boolean desktopActive) { return null; }
    public List<String> getCvwUnsupportedFreeformWhiteList() { return null; }
    public List<String> getDesktopModeLaunchFullscreenAppList() { return null; }
    public List<String> getDesktopModeLaunchFullscreenAppListInSystem() { return null; }
    public List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() { return null; }
    public void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {}
    public int getEnableAbnormalFreeFormDebug(boolean fromSystem) { return 0; }
    public List getFixedRotationAppList() { return null; }
    public List<String> getForceLandscapeApplication() { return null; }
    public List<String> getForceLandscapeApplicationInSystem() { return null; }
    public Rect getFreeFormAccessibleArea(Context context, boolean ignoreVisibility, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) { return null; }
    public Rect getFreeFormAccessibleArea(Context context, int displayRotation, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) { return null; }
    public float getFreeFormScale(Context context, boolean vertical, boolean landscape, int screenType, boolean isNormalFreeForm) { return 0; }
    public int getHapticNormal() { return 0; }
    public int getHeight(Resources resources, int cachedHeight) { return 0; }
    public float getHotSpaceOffsite() { return 0; }
    public List<String> getListAboutNoNeedInFreeform() { return null; }
    public ArrayList<String> getListAboutSupportCvwLevelFull() { return null; }
    public ArrayList<String> getListAboutSupportCvwLevelHorizontal() { return null; }
    public ArrayList<String> getListAboutSupportCvwLevelVertical() { return null; }
    public ArrayList<String> getListAboutUnsupportCvwLevelFull() { return null; }
    public List<String> getListFromCloud(Context context, String key, List<String> cloudList) { return null; }
    public int getMaxNumFreeformDesktopMode() { return 0; }
    public void getMetrics(Resources resources, DisplayMetrics displayMetrics) {}
    public float getMiniFreeformScale(Context context, boolean isLandscape, Rect originBounds, String packageName) { return 0; }
    public String getMultiwindowNotSupportCvwString(Context context) { return null; }
    public float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm) { return 0; }
    public float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm, String packageName) { return 0; }
    public RectF getPossibleBounds(Context context, boolean vertical, boolean isLandscape, String packageName, boolean isNormalFreeForm) { return null; }
    public float getRequestedAspectRatio(String packageName) { return 0; }
    public List getRotationFromDisplayApp() { return null; }
    public float getScalingMaxValue(Context context, boolean vertical, boolean landscape) { return 0; }
    public float getScalingMinValue(boolean vertical, boolean landscape) { return 0; }
    public int getScreenType(Context context) { return 0; }
    public List<String> getSensorDisableList() { return null; }
    public void getSize(Resources resources, Point outSize) {}
    public void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView, SurfaceControl.Transaction transaction, SurfaceControl backgroundControl, Resources resources, int subLayer, boolean disableBackgroundLayer, String className) {}
    public List<String> getTopGameListInSystem() { return null; }
    public int getTotalMem() { return 0; }
    public int getWidth(Resources resources, int cachedWidth) { return 0; }
    public void getWindowVisibleDisplayFrame(Window window, Context context, Rect rect, ComponentName componentName) {}
    public boolean interceptedForFreeForm(View view) { return false; }
    public Object invoke(Object receiver, String methodName, Object... args) { return null; }
    public boolean isEnableAbnormalFreeform(String packageName, Context context, List<String> blackList, List<String> whiteList, int enableAbnormalFreeform) { return false; }
    public boolean isFoldScreenDevice() { return false; }
    public boolean isInTopGameList(String packageName) { return false; }
    public boolean isInTopGameListInSystem(String packageName) { return false; }
    public boolean isMIUIProduct() { return false; }
    public boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) { return false; }
    public boolean isOrientationLandscape(int orientation) { return false; }
    public boolean isOrientationLandscape(int orientation, String packageName) { return false; }
    public boolean isOrientationPortrait(int orientation) { return false; }
    public boolean isPadScreen(Context context) { return false; }
    public boolean isPrevent(View view, int visibility, ComponentName componentName, int windowMode) { return false; }
    public boolean isTablet() { return false; }
    public boolean isWideScreen(Configuration configuration) { return false; }
    public boolean isXlargeGeneralRatio(String packageName) { return false; }
    public boolean isXlargeWideRatio(String packageName) { return false; }
    public boolean multiFreeFormSupported(Context context) { return false; }
    public boolean onSkipTouchActivity(String pkgName, String activityName) { return false; }
    public boolean packageSupportFreeform(Context context, String packageName) { return false; }
    public void performExtHapticFeedback(Context context, int flag) {}
    public float reviewFreeFormBounds(Rect currentBounds, Rect newBounds, float currentScale, Rect accessibleArea) { return 0; }
    public boolean setFreeformProperties(View view, MotionEvent motionEvent) { return false; }
    public boolean supportFreeform() { return false; }
    public void updateApplicationContext(Context context, Application application, Configuration configuration) {}
    public void updateFreeformConfiguration(Configuration configuration, String packageName, Application application) {}
}
