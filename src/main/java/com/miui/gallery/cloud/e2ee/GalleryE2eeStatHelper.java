/*
 * Sends an E2EE decode failure to error tracking with a fixed tip and the given error text.
 */
package com.miui.gallery.cloud.e2ee;

import com.miui.gallery.analytics.TrackController;

import java.util.HashMap;
import java.util.Map;

public class GalleryE2eeStatHelper {
    public static void trackE2eeDecodeError(String error) {
        HashMap params = new HashMap();
        params.put("tip", "403.138.1.1.38358");
        params.put("exception", error);
        TrackController.trackError(params);
    }
}
