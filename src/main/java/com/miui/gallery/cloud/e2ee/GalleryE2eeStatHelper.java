package com.miui.gallery.cloud.e2ee;

import com.miui.gallery.analytics.TrackController;

import java.util.HashMap;
import java.util.Map;

public class GalleryE2eeStatHelper {
    /**
     * Sends the error text to analytics under a fixed tip code.
     */
    public static void trackE2eeDecodeError(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("tip", "403.138.1.1.38358");
        hashMap.put("exception", str);
        TrackController.trackError(hashMap);
    }
}
