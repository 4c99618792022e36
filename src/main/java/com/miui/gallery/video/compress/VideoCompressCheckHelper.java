package com.miui.gallery.video.compress;

import com.miui.gallery.domain.DeviceFeature;

/**
 * Whether this device may compress videos: the device feature list's video compress devices.
 */
public class VideoCompressCheckHelper {
    private VideoCompressCheckHelper() {
    }

    public static boolean isDeviceSupport() {
        return DeviceFeature.isDeviceSupportVideoCompress();
    }
}
