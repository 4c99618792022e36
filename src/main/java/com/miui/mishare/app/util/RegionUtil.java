/*
 * Decides whether tap share is offered in the device's region; non-international builds always
 * answer true, and the result is logged before it is returned.
 */
package com.miui.mishare.app.util;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import miui.os.Build;

public class RegionUtil {

    public static final List<String> NOT_SUPPORT_TAP_SHARE_REGIONS = Arrays.asList("JP", "HK", "MO");

    public static boolean isRegionSupportTapShare() {
        boolean isRegionSupport = true;
        if (Build.IS_INTERNATIONAL_BUILD) {
            isRegionSupport = !NOT_SUPPORT_TAP_SHARE_REGIONS.contains(getCountryCode());
        }

        Log.i("MiShareSDK:RegionUtil", "is region support tap share: " + isRegionSupport);
        return isRegionSupport;
    }

    public static String getCountryCode() {
        String region = Build.getRegion();
        // Upper-casing with Locale.ROOT keeps the result independent of the user's locale, so a
        // region of "jp" still matches "JP" in the exclusion list.
        return region.toUpperCase(Locale.ROOT);
    }

}
