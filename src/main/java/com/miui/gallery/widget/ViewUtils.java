package com.miui.gallery.widget;

import com.miui.gallery.util.BaseMiscUtil;

/**
 * View helpers of the widget package: whether views lay out right to left in the current locale.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    public static boolean isRtlLayout() {
        return BaseMiscUtil.isRTLDirection();
    }
}
