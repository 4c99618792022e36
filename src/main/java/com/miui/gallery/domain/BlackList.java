package com.miui.gallery.domain;

/**
 * The device models (Build.DEVICE, as each list's caller names it) on which a gallery feature is off.
 * The first commit holds no device names, so every list is empty: {@link DeviceFeature} then takes each
 * feature from the device's own configuration key (see {@link DeviceTools}) or its default.
 */
public class BlackList {
    public static final String[] MIUI_LITE_DEVICES = {};
    public static final String[] MIUI_MIDDLE_DEVICES = {};
    public static final String[] PHOTO_MOVIE_UNSUPPORTED_DEVICES = {};
    public static final String[] VIDEO_FRAME_UNSUPPORTED_DEVICES = {};
}
