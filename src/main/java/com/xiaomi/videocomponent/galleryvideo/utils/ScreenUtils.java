/*
 * Maps the screen to an orientation code, and on an extra screen also to a split-size code.
 * Orientation comes from ScreenModeUtils.isLandScape. Without an extra screen only 1 (portrait) or
 * 2 (landscape) is returned. With one, the display metrics are compared to the real display size
 * to pick a one third, half or two thirds code, or the plain orientation code from 0.8 up.
 */
package com.xiaomi.videocomponent.galleryvideo.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import miuix.core.util.WindowUtils;

public final class ScreenUtils {
    private static final int SCREEN_ORIENTATION_PORT = 1;
    private static final int SCREEN_ORIENTATION_LAND = 2;
    private static final int SCREEN_ORIENTATION_PORT_ROBOT_ONE_THIRD = 13;
    private static final int SCREEN_ORIENTATION_PORT_ROBOT_HALF = 15;
    private static final int SCREEN_ORIENTATION_PORT_ROBOT_TWO_THIRD = 17;
    private static final int SCREEN_ORIENTATION_LAND_ROBOT_ONE_THIRD = 23;
    private static final int SCREEN_ORIENTATION_LAND_ROBOT_HALF = 25;
    private static final int SCREEN_ORIENTATION_LAND_ROBOT_TWO_THIRD = 27;

    public static int getScreenMode(Context context, boolean isExtraScreen) {
        boolean isLand = ScreenModeUtils.isLandScape(context);
        if (!isExtraScreen) {
            return isLand ? SCREEN_ORIENTATION_LAND : SCREEN_ORIENTATION_PORT;
        }
        float ratio = 0;
        DisplayMetrics dm = new DisplayMetrics();
        Point sScreenRealSize = new Point();
        WindowUtils.getWindowManager(context).getDefaultDisplay().
                getRealSize(sScreenRealSize);
        WindowUtils.getWindowManager(context).getDefaultDisplay().getMetrics(dm);

        if (isLand) {
            // Landscape compares widths and portrait compares heights, for example a metrics
            // height of 800 against a real height of 2400 gives 0.33, which returns 13.
            ratio = dm.widthPixels / (sScreenRealSize.x + 0f);
        } else {
            ratio = dm.heightPixels / (sScreenRealSize.y + 0f);
        }

        int result;
        if (isInRegion(ratio, 0.0f, 0.4f)) {
            result = isLand ? SCREEN_ORIENTATION_LAND_ROBOT_ONE_THIRD : SCREEN_ORIENTATION_PORT_ROBOT_ONE_THIRD;
        } else if (isInRegion(ratio, 0.4f, 0.6f)) {
            result = isLand ? SCREEN_ORIENTATION_LAND_ROBOT_HALF : SCREEN_ORIENTATION_PORT_ROBOT_HALF;
        } else if (isInRegion(ratio, 0.6f, 0.8f)) {
            result = isLand ? SCREEN_ORIENTATION_LAND_ROBOT_TWO_THIRD : SCREEN_ORIENTATION_PORT_ROBOT_TWO_THIRD;
        } else {
            result = isLand ? SCREEN_ORIENTATION_LAND : SCREEN_ORIENTATION_PORT;
        }
        return result;
    }

    /**
     * Left bound included, right bound excluded, so 0.4 falls into the half band.
     */
    public static boolean isInRegion(float value, float left, float right) {
        return (value >= left) && (value < right);
    }
}
