/*
 * Answers the freeform-window stub contract by extending MiuiFreeformStub and handing nearly every
 * call's arguments unchanged to the static helpers MiuiMultiWindowUtils or MiuiMultiWindowAdapter,
 * then returning their result. The class has no fields, so its methods share no state here and
 * need no set order of calls. A few methods add logic of their own: a fixed activity match, a
 * haptic id lookup, a package-aware landscape check and exact aspect-ratio comparisons. Void
 * methods can only pass results back through the objects the caller supplies.
 */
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
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.MiuiMultiWindowAdapter;
import android.util.MiuiMultiWindowUtils;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import miui.util.HapticFeedbackUtil;

public class MiuiFreeformImpl extends MiuiFreeformStub {
    /**
     * Device-wide checks like this take no arguments, so the answer comes entirely from the helper
     * and cannot vary by caller.
     */
    public boolean isTablet() {
        return MiuiMultiWindowUtils.isTablet();
    }

    /**
     * Despite this method's name, the list returned is the adapter's freeform video white list
     * from getFreeformVideoWhiteListInSystem.
     */
    public List<String> getListAboutNoNeedInFreeform() {
        return MiuiMultiWindowAdapter.getFreeformVideoWhiteListInSystem();
    }

    public List getFixedRotationAppList() {
        return MiuiMultiWindowAdapter.getFixedRotationAppListInSystem();
    }

    /**
     * This wrapper adds no checks on null or empty arguments; any change to the configuration or
     * application is the adapter's doing.
     */
    public void updateFreeformConfiguration(Configuration configuration, String packageName, Application application) {
        MiuiMultiWindowAdapter.updateFreeformConfiguration(configuration, packageName, application);
    }

    public void updateApplicationContext(Context context, Application application, Configuration configuration) {
        MiuiMultiWindowAdapter.updateApplicationContext(context, application, configuration);
    }

    /**
     * The return type is void, so any result can only reach the caller through the DisplayMetrics
     * or Configuration it passes in.
     */
    public void getDisplayMetrics(DisplayMetrics displayMetrics, Configuration configuration) {
        MiuiMultiWindowAdapter.getDisplayMetrics(displayMetrics, configuration);
    }

    /**
     * outSize is the only way a result can come back, since nothing is returned.
     */
    public void getSize(Resources resources, Point outSize) {
        MiuiMultiWindowAdapter.getSize(resources, outSize);
    }

    /**
     * cachedWidth is forwarded unchanged; whether it is used or recomputed is decided by the
     * adapter, and getHeight below follows the same pattern.
     */
    public int getWidth(Resources resources, int cachedWidth) {
        return MiuiMultiWindowAdapter.getWidth(resources, cachedWidth);
    }

    public int getHeight(Resources resources, int cachedHeight) {
        return MiuiMultiWindowAdapter.getHeight(resources, cachedHeight);
    }

    public void getMetrics(Resources resources, DisplayMetrics displayMetrics) {
        MiuiMultiWindowAdapter.getMetrics(resources, displayMetrics);
    }

    /**
     * Despite the get prefix this returns nothing; all effects go through the view, transaction or
     * background control handed to the adapter.
     */
    public void getSurfaceViewBackgroundVisibility(SurfaceView surfaceView, SurfaceControl.Transaction transaction, SurfaceControl backgroundControl, Resources resources, int subLayer, boolean disableBackgroundLayer, String className) {
        MiuiMultiWindowAdapter.getSurfaceViewBackgroundVisibility(surfaceView, transaction, backgroundControl, resources, subLayer, disableBackgroundLayer, className);
    }

    public boolean isPrevent(View view, int visibility, ComponentName componentName, int windowMode) {
        return MiuiMultiWindowAdapter.isPrevent(view, visibility, componentName, windowMode);
    }

    public void getWindowVisibleDisplayFrame(Window window, Context context, Rect rect, ComponentName componentName) {
        MiuiMultiWindowAdapter.getWindowVisibleDisplayFrame(window, context, rect, componentName);
    }

    public List getRotationFromDisplayApp() {
        return MiuiMultiWindowAdapter.getRotationFromDisplayAppInSystem();
    }

    /**
     * The target method is named by a string, so renaming it elsewhere is not caught at compile
     * time; args is passed on as the same varargs array.
     */
    public Object invoke(Object receiver, String methodName, Object... args) {
        return MiuiMultiWindowUtils.invoke(receiver, methodName, args);
    }

    /**
     * parameterTypes lets the helper pick one overload by its parameter types, and returnType
     * binds T so callers get a typed result without casting.
     */
    public <T> T callStaticObjectMethod(Class<?> clazz, Class<T> returnType, String methodName, Class<?>[] parameterTypes, Object... args) {
        return MiuiMultiWindowUtils.callStaticObjectMethod(clazz, returnType, methodName, parameterTypes, args);
    }

    public List<String> getSensorDisableList() {
        return MiuiMultiWindowAdapter.getSensorDisableList();
    }

    public boolean supportFreeform() {
        return MiuiMultiWindowUtils.supportFreeform();
    }

    /**
     * The three getActivityOptions overloads differ only in their trailing arguments (a
     * mini-freeform flag, nothing, or a left/top position), each forwarded as given.
     */
    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, boolean isMiniFreeformMode) {
        return MiuiMultiWindowUtils.getActivityOptions(context, packageName, noCheck, isMiniFreeformMode);
    }

    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck) {
        return MiuiMultiWindowUtils.getActivityOptions(context, packageName, noCheck);
    }

    public ActivityOptions getActivityOptions(Context context, String packageName, boolean noCheck, int left, int top) {
        return MiuiMultiWindowUtils.getActivityOptions(context, packageName, noCheck, left, top);
    }

    public boolean checkReadyForDispatch(int sensorType, SensorEvent sensorEvent) {
        return MiuiMultiWindowAdapter.checkReadyForDispatch(sensorType, sensorEvent);
    }

    /**
     * Only one pair returns true: package com.android.chrome together with its FirstRunActivity;
     * the same package with any other activity returns false, as does any other package.
     */
    public boolean onSkipTouchActivity(String pkgName, String activityName) {
        // Each equals call is made on the constant, so a null pkgName or activityName simply
        // compares unequal instead of being dereferenced.
        if ("com.android.chrome".equals(pkgName) && "org.chromium.chrome.browser.firstrun.FirstRunActivity".equals(activityName)) {
            return true;
        }
        return false;
    }


    /**
     * vertical, isLandscape and isNormalFreeForm are forwarded as given, and the RectF is returned
     * without any copy made here.
     */
    public RectF getPossibleBounds(Context context, boolean vertical, boolean isLandscape, String packageName, boolean isNormalFreeForm) {
        return MiuiMultiWindowUtils.getPossibleBounds(context, vertical, isLandscape, packageName, isNormalFreeForm);
    }

    /**
     * This overload passes no package, while the next one adds packageName so the helper can take
     * the app into account.
     */
    public float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm) {
        return MiuiMultiWindowUtils.getOriFreeformScale(context, isLandscape, isNormalFreeForm);
    }

    public float getOriFreeformScale(Context context, boolean isLandscape, boolean isNormalFreeForm, String packageName) {
        return MiuiMultiWindowUtils.getOriFreeformScale(context, isLandscape, isNormalFreeForm, packageName);
    }

    /**
     * All three Rects go to the helper unchanged; with a void return, any adjustment can only show
     * up in the passed objects.
     */
    public void avoidAsPossible(Rect mobile, Rect fixed, Rect restriction) {
        MiuiMultiWindowUtils.avoidAsPossible(mobile, fixed, restriction);
    }

    /**
     * The maximum takes a Context but getScalingMinValue does not, so only the maximum can draw on
     * what the context provides.
     */
    public float getScalingMaxValue(Context context, boolean vertical, boolean landscape) {
        return MiuiMultiWindowUtils.getScalingMaxValue(context, vertical, landscape);
    }

    public float getScalingMinValue(boolean vertical, boolean landscape) {
        return MiuiMultiWindowUtils.getScalingMinValue(vertical, landscape);
    }

    /**
     * Reads the helper's HOT_SPACE_OFFSITE constant directly rather than calling a method.
     */
    public float getHotSpaceOffsite() {
        return MiuiMultiWindowUtils.HOT_SPACE_OFFSITE;
    }

    public List<String> getDesktopModeLaunchFullscreenNotHideOtherAppList() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenNotHideOtherAppList();
    }

    public boolean isPadScreen(Context context) {
        return MiuiMultiWindowUtils.isPadScreen(context);
    }

    public float getMiniFreeformScale(Context context, boolean isLandscape, Rect originBounds, String packageName) {
        return MiuiMultiWindowUtils.getMiniFreeformScale(context, isLandscape, originBounds, packageName);
    }

    public float getFreeFormScale(Context context, boolean vertical, boolean landscape, int screenType, boolean isNormalFreeForm) {
        return MiuiMultiWindowUtils.getFreeFormScale(context, vertical, landscape, screenType, isNormalFreeForm);
    }

    public int getScreenType(Context context) {
        return MiuiMultiWindowUtils.getScreenType(context);
    }

    public int getMaxNumFreeformDesktopMode() {
        return MiuiMultiWindowUtils.getMaxNumFreeformDesktopMode();
    }

    /**
     * Reads the static IS_FOLD_SCREEN_DEVICE field instead of computing anything per call.
     */
    public boolean isFoldScreenDevice() {
        return MiuiMultiWindowUtils.IS_FOLD_SCREEN_DEVICE;
    }

    public boolean isWideScreen(Configuration configuration) {
        return MiuiMultiWindowUtils.isWideScreen(configuration);
    }

    public boolean multiFreeFormSupported(Context context) {
        return MiuiMultiWindowUtils.multiFreeFormSupported(context);
    }
    /**
     * Looks up flag in PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID and plays the mapped id through a
     * HapticFeedbackUtil built on each call for the given context, with false as its second
     * argument. flag is expected to be a key of that map: a missing key yields null, and unboxing
     * it with intValue() throws NullPointerException.
     */
    public void performExtHapticFeedback(Context context, int flag) {
        java.util.Map<Integer, Integer> map = MiuiMultiWindowUtils.PREV_HAPTIC_FEEDBACK_ID_TO_NEW_ID;
        new HapticFeedbackUtil(context, false).performExtHapticFeedback(map.get(Integer.valueOf(flag)).intValue());
    }

    public float reviewFreeFormBounds(Rect currentBounds, Rect newBounds, float currentScale, Rect accessibleArea) {
        return MiuiMultiWindowUtils.reviewFreeFormBounds(currentBounds, newBounds, currentScale, accessibleArea);
    }

    public boolean isOrientationLandscape(int orientation) {
        return MiuiMultiWindowUtils.isOrientationLandscape(orientation);
    }

    /**
     * True when the orientation alone counts as landscape, or when packageName is in the system
     * force-landscape list; the || short-circuits, so the list is fetched only when the
     * orientation check fails. Example: a portrait orientation with a listed package still returns
     * true.
     */
    public boolean isOrientationLandscape(int orientation, String packageName) {
        return MiuiMultiWindowUtils.isOrientationLandscape(orientation)
                || MiuiMultiWindowAdapter.getForceLandscapeApplicationInSystem().contains(packageName);
    }

    /**
     * No package-aware portrait overload exists, so for a listed force-landscape package with a
     * portrait orientation, this method and the two-argument landscape check can both return true.
     */
    public boolean isOrientationPortrait(int orientation) {
        return MiuiMultiWindowUtils.isOrientationPortrait(orientation);
    }

    public boolean isNormalFreeForm(Context context, String packageName, TaskInfo taskInfo) {
        return MiuiMultiWindowUtils.isNormalFreeForm(context, packageName, taskInfo);
    }

    public List<String> getDesktopModeLaunchFullscreenAppList() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenAppList();
    }

    public List<String> getDesktopModeLaunchFullscreenAppListInSystem() {
        return MiuiMultiWindowUtils.getDesktopModeLaunchFullscreenAppListInSystem();
    }

    /**
     * fromSystem is passed to the helper for the black list here, and the white list and debug
     * value below take the same flag; isEnableAbnormalFreeform accepts lists and an int of those
     * same types.
     */
    public List<String> getAbnormalFreeformBlackList(boolean fromSystem) {
        return MiuiMultiWindowUtils.getAbnormalFreeformBlackList(fromSystem);
    }

    public List<String> getAbnormalFreeformWhiteList(boolean fromSystem) {
        return MiuiMultiWindowUtils.getAbnormalFreeformWhiteList(fromSystem);
    }

    public int getEnableAbnormalFreeFormDebug(boolean fromSystem) {
        return MiuiMultiWindowUtils.getEnableAbnormalFreeFormDebug(fromSystem);
    }

    public boolean isEnableAbnormalFreeform(String packageName, Context context, List<String> blackList, List<String> whiteList, int enableAbnormalFreeform) {
        return MiuiMultiWindowUtils.isEnableAbnormalFreeform(packageName, context, blackList, whiteList, enableAbnormalFreeform);
    }

    public int getTotalMem() {
        return MiuiMultiWindowUtils.getTotalMem();
    }

    public int getHapticNormal() {
        return MiuiMultiWindowUtils.getHapticNormal();
    }

    /**
     * outBounds belongs to the caller; since nothing is returned, any computed bounds can only
     * land in the passed Rects.
     */
    public void getAvoidFreeformBounds(Context context, Rect outBounds, String packageName, float scale, Rect accessibleArea) {
        MiuiMultiWindowUtils.getAvoidFreeformBounds(context, outBounds, packageName, scale, accessibleArea);
    }

    /**
     * Unlike getAvoidFreeformBounds, this returns a Rect, built by the helper from left, top,
     * orientation, package and both mode flags.
     */
    public Rect getCustomFreeformRect(Context context, int left, int top, boolean isLandscape, String packageName, boolean isNormalFreeForm, boolean desktopActive) {
        return MiuiMultiWindowUtils.getCustomFreeformRect(context, left, top, isLandscape, packageName, isNormalFreeForm, desktopActive);
    }

    /**
     * The two getFreeFormAccessibleArea overloads differ only in their second argument, an int
     * displayRotation here and a boolean ignoreVisibility below, so that argument's type alone
     * chooses which helper variant runs.
     */
    public Rect getFreeFormAccessibleArea(Context context, int displayRotation, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) {
        return MiuiMultiWindowUtils.getFreeFormAccessibleArea(context, displayRotation, statusBarHeight, navBarHeight, isDesktopModeActive);
    }

    public Rect getFreeFormAccessibleArea(Context context, boolean ignoreVisibility, int statusBarHeight, int navBarHeight, boolean isDesktopModeActive) {
        return MiuiMultiWindowUtils.getFreeFormAccessibleArea(context, ignoreVisibility, statusBarHeight, navBarHeight, isDesktopModeActive);
    }

    public List<String> getForceLandscapeApplicationInSystem() {
        return MiuiMultiWindowAdapter.getForceLandscapeApplicationInSystem();
    }

    public Uri getCloudDataNotifyUri() {
        return MiuiMultiWindowUtils.getCloudDataNotifyUri();
    }

    /**
     * defaultValue goes to the helper with module and key; when it is returned instead of cloud
     * data is the helper's choice.
     */
    public String getCloudDataString(Context context, String module, String key, String defaultValue) {
        return MiuiMultiWindowUtils.getCloudDataString(context, module, key, defaultValue);
    }

    /**
     * These four getters are declared as ArrayList rather than List, so callers can use
     * ArrayList-specific methods on the helper's result.
     */
    public ArrayList<String> getListAboutSupportCvwLevelHorizontal() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelHorizontal();
    }

    public ArrayList<String> getListAboutSupportCvwLevelVertical() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelVertical();
    }

    public ArrayList<String> getListAboutSupportCvwLevelFull() {
        return MiuiMultiWindowUtils.getListAboutSupportCvwLevelFull();
    }

    public ArrayList<String> getListAboutUnsupportCvwLevelFull() {
        return MiuiMultiWindowUtils.getListAboutUnsupportCvwLevelFull();
    }

    public String getMultiwindowNotSupportCvwString(Context context) {
        return MiuiMultiWindowUtils.getMultiwindowNotSupportCvwString(context);
    }

    /**
     * Uses exact float equality with 1.333333f and no tolerance, so only a ratio equal to that
     * exact float gives true. Since one value cannot equal both 1.333333f and 0.75f, a package
     * matches at most one of this check and isXlargeGeneralRatio.
     */
    public boolean isXlargeWideRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName) == 1.333333f;
    }

    /**
     * Calls getRequestedAspectRatio again instead of sharing a value, and compares the result
     * exactly with 0.75f.
     */
    public boolean isXlargeGeneralRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName) == 0.75f;
    }

    public List<String> getForceLandscapeApplication() {
        return MiuiMultiWindowAdapter.getForceLandscapeApplication();
    }

    public List<String> getCvwUnsupportedFreeformWhiteList() {
        return MiuiMultiWindowAdapter.getCvwUnsupportedFreeformWhiteList();
    }

    /**
     * The two top-game checks ask the adapter separately for the same packageName, with no caching
     * done here.
     */
    public boolean isInTopGameList(String packageName) {
        return MiuiMultiWindowAdapter.isInTopGameList(packageName);
    }

    public boolean isInTopGameListInSystem(String packageName) {
        return MiuiMultiWindowAdapter.isInTopGameListInSystem(packageName);
    }

    /**
     * Reads the Build.IS_MIUI flag directly, without going through either helper class.
     */
    public boolean isMIUIProduct() {
        return Build.IS_MIUI;
    }

    public boolean interceptedForFreeForm(View view) {
        return MiuiMultiWindowAdapter.interceptedForFreeForm(view);
    }

    public boolean setFreeformProperties(View view, MotionEvent motionEvent) {
        return MiuiMultiWindowAdapter.setFreeformProperties(view, motionEvent);
    }

    /**
     * key and cloudList go to the adapter unchanged, and its list is returned without any copy
     * made here.
     */
    public List<String> getListFromCloud(Context context, String key, List<String> cloudList) {
        return MiuiMultiWindowAdapter.getListFromCloud(context, key, cloudList);
    }

    public List<String> getTopGameListInSystem() {
        return MiuiMultiWindowAdapter.getTopGameListInSystem();
    }

    /**
     * A per-package check, unlike supportFreeform above, which takes no arguments at all.
     */
    public boolean packageSupportFreeform(Context context, String packageName) {
        return MiuiMultiWindowUtils.packageSupportFreeform(context, packageName);
    }

    /**
     * This is the same value the two ratio checks above compare, returned unrounded for callers
     * that need the number itself.
     */
    public float getRequestedAspectRatio(String packageName) {
        return MiuiMultiWindowUtils.getRequestedAspectRatio(packageName);
    }
}
