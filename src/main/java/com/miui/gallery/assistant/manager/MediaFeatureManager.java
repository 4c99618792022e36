package com.miui.gallery.assistant.manager;

import com.miui.gallery.util.BaseBuildUtil;

/**
 * The on-device media features (stories and the assistant page). Only what the home pager asks is here.
 */
public class MediaFeatureManager {

    private MediaFeatureManager() {
    }

    /**
     * Stories are made on the device from the scanned media: a phone or pad of this build does it, a device in
     * its low-memory mode does not.
     */
    public static boolean isDeviceSupportStoryFunction() {
        return !BaseBuildUtil.isLowRamDevice();
    }
}
