/*
 * Converts between dp and pixels using the application context's display density, and reads the
 * navigator width dimension.
 */
package com.miui.gallery.util;

import miuix.navigator.R;

public class ConvertUtils {

    public static int dp2px(int dpVal) {
        return dp2px((float) dpVal);
    }

    public static int px2dp(int pxVal) {
        return px2dp((float) pxVal);
    }

    public static int dp2px(float dpVal) {
        final float scale = StaticContext.sGetAndroidContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int) (dpVal * scale + 0.5f);
    }

    public static int px2dp(float pxVal) {
        final float scale = StaticContext.sGetAndroidContext().getResources().getDisplayMetrics().density;
        return (int) (pxVal / scale + 0.5f);
    }

    public static int getNavigationWidth(){
        return StaticContext.sGetAndroidContext().getResources()
                .getDimensionPixelSize(R.dimen.miuix_navigator_navigation_width);
    }

}
