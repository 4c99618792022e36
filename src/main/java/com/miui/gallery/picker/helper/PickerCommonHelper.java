/*
 * Layout and intent checks for the picker UI. The thumbnail column count comes from a container
 * width fed to a miuix grid strategy. That width is the PickerActivity modal width, or else the
 * window width capped at a bottom-sheet maximum, with floating mode fixing five columns first.
 * Floating mode is decided by device type, then by window mode and window size through the nested
 * fold and pad helpers.
 */
package com.miui.gallery.picker.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.miui.gallery.R;
import com.miui.gallery.picker.PickerActivity;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.core.util.EnvStateManager;
import miuix.core.util.IntentUtils;
import miuix.core.util.MiuixUIUtils;
import miuix.core.util.ScreenModeHelper;
import miuix.core.util.WindowBaseInfo;
import miuix.flexible.grid.strategy.DynamicColumnFixedSpacingGridStrategy;
import miuix.os.DeviceHelper;

public class PickerCommonHelper {
    private static final String TAG = "PickerCommonHelper";

    /**
     * Returns false whenever the intent carries the read or the write URI grant flag, and true for
     * a null intent or one with neither flag.
     */
    public static boolean checkUriPermissionFlagsValid(Intent intent) {
        if (intent != null && ((Intent.FLAG_GRANT_READ_URI_PERMISSION & intent.getFlags()) != 0 ||
                (Intent.FLAG_GRANT_WRITE_URI_PERMISSION & intent.getFlags()) != 0)) {
            DefaultLogger.w(TAG, "intent has no uri permission flags!");
            return false;
        }
        return true;
    }

    /**
     * A null activity falls back to 3 columns. A nonzero modal width from PickerActivity is used
     * as is, skipping both the floating check and the width cap.
     */
    public static int getPickerThumbColumns(
        Activity activity,
        Configuration configuration
    ) {
        if (activity == null) {
            return 3;
        }
        int containerWidth = 0;
        if (activity instanceof PickerActivity) {
            containerWidth = ((PickerActivity) activity).getModalWidth();
            if (containerWidth != 0) {
                Log.d(TAG, "getPickerThumbColumns modalWidth:" + containerWidth);
            }
        }
        if (containerWidth == 0) {
            // With no modal width, floating mode fixes the answer at 5 columns.
            if (supportFloatingMode(activity.getApplicationContext())) {
                Log.d(TAG, "getPickerThumbColumns supportFloatingMode");
                return 5;
            }
            WindowManager manager = activity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);
            // The current window bounds, not the display metrics, give the width used below.
            containerWidth = manager.getCurrentWindowMetrics().getBounds().width();
            Log.d(TAG, "getPickerThumbColumns from window size");

            // Capping keeps the grid no wider than the bottom sheet: a 2000 px window with a 1200
            // px maximum yields 1200.
            containerWidth = (int) Math.min(activity.getResources().getDimension(R.dimen.miuix_bottom_sheet_default_max_width), containerWidth);
        }
        // The strategy gets the width and a minimum item width of 108 dp on a pad or 97 dp
        // otherwise, converted to pixels, and its column count is returned.
        return DynamicColumnFixedSpacingGridStrategy.getConfiguration(
                        containerWidth, 0,
                        MiuixUIUtils.dp2px(activity, BaseBuildUtil.isPad() ? 108 : 97),
                        0, 0).columnCount;
    }

    /**
     * A null context gives 3; floating mode reads the landscape column resource, and every other
     * case reads the default one.
     */
    public static int getPickerAlbumColumns(Context context) {
        if (context == null) {
            return 3;
        }
        if (supportFloatingMode(context)) {
            return context.getResources().getInteger(R.integer.album_picker_columns_land);
        } else {
            return context.getResources().getInteger(R.integer.album_picker_columns);
        }
    }

    /**
     * Returns false when the intent came from a settings split. It checks the context itself and,
     * for a ContextWrapper, its base context, so a wrapped activity is caught too.
     */
    public static boolean supportFloatingMode(Context context) {
        int deviceType = DeviceHelper.detectType(context);
        boolean disable = false;
        if (context instanceof Activity) {
            disable = IntentUtils.isIntentFromSettingsSplit(((Activity) context).getIntent());
        }
        if (!disable && context instanceof ContextWrapper) {
            Context baseCtx = ((ContextWrapper) context).getBaseContext();
            if (baseCtx instanceof Activity) {
                disable = IntentUtils.isIntentFromSettingsSplit(((Activity) baseCtx).getIntent());
            }
        }
        if (disable) {
            return false;
        }
        // device types: 3 and 5 are foldables, 2 is a pad
        if (deviceType == 3
                || deviceType == 5) {
            return FoldFloatingHelper.isFloatingModeSupport(context);
        } else if (deviceType == 2) {
            return PadFloatingHelper.isFloatingModeSupport(context);
        }
        // Device types other than the foldable and pad values never use floating mode.
        return false;
    }

    public static class FoldFloatingHelper {
        /**
         * Requires a smallest screen width of at least 600 dp. After that, window mode 8195 or any
         * non-freeform mode allows floating, and a freeform window needs a height of at least 747
         * dp and a width above 670 dp, so 700×800 passes and 670×800 does not.
         */
        public static boolean isFloatingModeSupport(Context context) {
            WindowBaseInfo baseInfo = EnvStateManager.getWindowInfo(context);
            int smallestScreenWidth = EnvStateManager.getSmallestScreenWidthDp(context);
            if (smallestScreenWidth < 600) {
                return false;
            }
            if (baseInfo.windowMode == 8195) {
                return true;
            }
            if (!ScreenModeHelper.isInFreeFormMode(baseInfo.windowMode)) {
                return true;
            }
            return baseInfo.windowSizeDp.y >= 747 && baseInfo.windowSizeDp.x > 670;
        }
    }

    public static class PadFloatingHelper {
        public static boolean isFloatingModeSupport(Context context) {
            WindowBaseInfo baseInfo = EnvStateManager.getWindowInfo(context);
            // window modes that always allow the floating layout
            if (baseInfo.windowMode == 0) {
                return true;
            }
            if (baseInfo.windowMode == 8195) {
                return true;
            }
            if (baseInfo.windowMode == 4099) {
                return true;
            }
            // Any other mode uses the same size test as the fold helper: a height of at least 747
            // dp and a width strictly above 670 dp.
            return baseInfo.windowSizeDp.y >= 747 && baseInfo.windowSizeDp.x > 670;
        }
    }
}
