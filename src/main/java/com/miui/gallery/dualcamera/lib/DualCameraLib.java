/*
 * Reports dual-camera support from BuildUtil.isH3C(), while the other queries return fixed
 * results: no supported functions, no echo, no dual-camera photos and a depth of 0.
 */
package com.miui.gallery.dualcamera.lib;

import android.content.Context;
import android.net.Uri;

import com.miui.gallery.util.BuildUtil;

import java.util.ArrayList;
import java.util.List;

public class DualCameraLib {
    public static final String STEREO_SUFFIX = "_STEREO.jpg";

    public static boolean isDualCamera() {
        return BuildUtil.isH3C();
    }

    public static List<Integer> resolveSupportFunc() {
        // A new empty list is built on each call, so a caller that adds to it does not change
        // later results.
        return new ArrayList<>();
    }

    public static boolean needEcho(String parent) {
        return false;
    }

    public static boolean isDualCameraPhoto(String path) {
        return false;
    }

    public static int getDepth(Context context, Uri uri) {
        return 0;
    }
}
