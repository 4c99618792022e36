/*
 * Classifies the current window as one third, half, two thirds or full screen by comparing the
 * window size to the real display size. detectScreenMode fills the shared static points
 * sScreenRealSize and sWindowSize on every call. isLandscape only reads the real size left by the
 * last detection, so it must run after a detectScreenMode call. isLandScape(Context) is a separate
 * check based on display rotation. The is* helpers each run a fresh detection and compare the
 * result to one mode code.
 */
package com.xiaomi.videocomponent.galleryvideo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.xiaomi.videocomponent.framework.utils.SDKUtils;

/**
 * 屏幕模式侦测工具
 */
public class ScreenModeUtils {
    public static final int ONE_THIRD_SCREEN = 1101;
    public static final int HALF_SCREEN = 1102;
    public static final int TWO_THIRD_SCREEN = 1103;
    public static final int FULL_SCREEN = 1100;

    public static Point sScreenRealSize = new Point();
    public static Point sWindowSize = new Point();
    /**
     * Cached on first use from the application context, so later calls ignore the context they are
     * given.
     */
    public static WindowManager sWindowManager;

    public static WindowManager getWindowManager(Context context) {
        if (sWindowManager == null) {
            sWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return sWindowManager;
    }

    public static boolean isLandscape() {
        // Until detectScreenMode has run, both sizes are zero and this returns false.
        return sScreenRealSize.x > sScreenRealSize.y;
    }

    /**
     * 根据屏幕大小侦测返回屏幕模式
     *
     * @param context mContext
     * @return 模式参数
     */
    public static int detectScreenMode(Context context) {
        getWindowManager(context).getDefaultDisplay().getRealSize(sScreenRealSize);

        // When SDKUtils.equalAPI_30_R() is true, the window size comes from the context's own
        // display; otherwise it comes from the default display.
        if (SDKUtils.equalAPI_30_R()) {
            context.getDisplay().getSize(sWindowSize);
        } else {
            getWindowManager(context).getDefaultDisplay().getSize(sWindowSize);
        }

        float ratio;
        if (isLandscape()) {
            ratio = sWindowSize.x / (sScreenRealSize.x + 0f);
        } else {
            // In portrait a split window usually keeps the full width, so a width ratio of exactly
            // 1.0 falls back to heights: a real size of 1080x2400 with a 1080x1200 window gives
            // 0.5.
            ratio = sWindowSize.x / (sScreenRealSize.x + 0f);
            if (ratio == 1.0f) {
                ratio = sWindowSize.y / (sScreenRealSize.y + 0f);
            }
        }
        int result;
        // Bands are [0, 0.4), [0.4, 0.6) and [0.6, 0.8); anything from 0.8 up, and any ratio above
        // 1, counts as full screen, so 540 of 1080 (0.5) is HALF_SCREEN.
        if (isInRegion(ratio, 0.0f, 0.4f)) {
            result = ONE_THIRD_SCREEN;
        } else if (isInRegion(ratio, 0.4f, 0.6f)) {
            result = HALF_SCREEN;
        } else if (isInRegion(ratio, 0.6f, 0.8f)) {
            result = TWO_THIRD_SCREEN;
        } else {
            result = FULL_SCREEN;
        }
        return result;
    }

    /**
     * 判断是否是1/3分屏
     *
     * @param context mContext
     * @return true 是 ，false 否
     */
    public static boolean isOneThird(Context context) {
        return detectScreenMode(context) == ONE_THIRD_SCREEN;
    }

    /**
     * 判断是否是1/2分屏
     *
     * @param context mContext
     * @return true 是 ，false 否
     */
    public static boolean isHalf(Context context) {
        return detectScreenMode(context) == HALF_SCREEN;
    }

    /**
     * 判断是否是2/3分屏
     *
     * @param context mContext
     * @return true 是 ，false 否
     */
    public static boolean isTwoThird(Context context) {
        return detectScreenMode(context) == TWO_THIRD_SCREEN;
    }

    /**
     * 判断是否是横屏1/2分屏
     *
     * @param context mContext
     * @return true 是 ，false 否
     */
    public static boolean isLandAndHalf(Context context) {
        // If the rotation check fails, the size detection is skipped.
        return isLandScape(context) && isHalf(context);
    }

    /**
     * 判断是否为横屏
     *
     * @param context mContext
     * @return true：横屏  false:竖屏
     */
    public static boolean isLandScape(Context context) {
        if (context == null) {
            Log.e("ScreenModeUtils", "LandScape return false, because context is null");
            return false;
        }

        try {
            // Rotation of 90 or 270 degrees counts as landscape; if the lookup throws, the
            // configuration orientation is used instead.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotate = windowManager.getDefaultDisplay().getRotation();
            return rotate == Surface.ROTATION_90 || rotate == Surface.ROTATION_270;
        } catch (Exception e) {
            Log.e("ScreenModeUtils", "isLandScape: " + e);
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

    }

    /**
     * 判断是否为竖屏1/2分屏
     *
     * @param context mContext
     * @return true：1/2竖屏  false:
     */
    public static boolean isPortHalf(Context context) {
        // isHalf must come first: it runs detectScreenMode, which refreshes the real size that
        // isLandscape reads.
        return isHalf(context) && !isLandscape();
    }

    /**
     * 判断是否介于[left, right), 左边包括, 右边不包括
     *
     * @param value value
     * @param left  left boundary
     * @param right right boundary
     * @return is(true) or not (false)
     */
    public static boolean isInRegion(float value, float left, float right) {
        return (value >= left) && (value < right);
    }
}
