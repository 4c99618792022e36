package com.miui.gallery.domain;

/**
 * The device models (Build.DEVICE, as each list's caller names it) on which a gallery feature is on.
 * The first commit holds no device names, so every list is empty: {@link DeviceFeature} then takes each
 * feature from the device's own configuration key (see {@link DeviceTools}) or its default.
 */
public class WhiteList {
    public static final String[] ANALYTIC_FACE_AND_SCENE_DEVICES = {};
    public static final String[] ART_STILL_ENTRANCE_DEVICES = {};
    public static final String[] HDR_FUNCTION_DEVICES = {};
    public static final String[] HIGH_END_DEVICES = {};
    public static final String[] LOCAL_OCR_DEVICES = {};
    public static final String[] MAGIC_MATTING_ENTRANCE_DEVICES = {};
    public static final String[] MEDIA_FEATURE_DEVICES = {};
    public static final String[] MIDDLE_END_DEVICES = {};
    public static final String[] MOVIE_LOW_RESOLUTION_DEVICES = {};
    public static final String[] PORTRAIT_COLOR_DEVICES = {};
    public static final String[] REMOVER_DEVICES = {};
    public static final String[] SUPER_LOW_VLOG_ENTRANCE_DEVICES = {};
    public static final String[] SUPPORT_CINLOOK_HLG_LIST = {};
    public static final String[] SUPPORT_DOLBY_VISION_LIST = {};
    public static final String[] SUPPORT_HANDLE_SCROLL_DEVICES = {};
    public static final String[] SUPPORT_IMAGE_PRINT_DEVICES = {};
    public static final String[] SUPPORT_IMAGE_SEGMENT_DEVICES = {};
    public static final String[] SUPPORT_PERIPHERAL_DEVICES = {};
    public static final String[] SUPPORT_QUICK_SNAP_DEVICES = {};
    public static final String[] TIME_BURST_VIDEO_SUPPORTED_DEVICES = {};
    public static final String[] USE_XM_SDK_DEVICES = {};
    public static final String[] VIDEO_COMPRESS_DEVICES = {};
    public static final String[] VIDEO_EDITOR_ENTRANCE_DEVICES = {};
    public static final String[] VIDEO_POST_ENTRANCE_DEVICES = {};
    public static final String[] VLOG_ENTRANCE_DEVICES = {};
}
