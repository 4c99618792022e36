/*
 * Supplies the device names and FeatureParser lookups that DeviceFeature combines with its name
 * lists. Each has* method asks FeatureParser whether a key is present, given a type argument, and
 * its matching get* method reads that key with a fallback, so callers check presence first to tell
 * a configured value from the default. FeatureKey maps each enum constant to the string key used
 * by both calls.
 */
package com.miui.gallery.domain;

import android.os.Build;

import miui.util.FeatureParser;

public abstract class DeviceTools {
    public static String getFixDevice(){
        // Keeps only the text before the first underscore, so a name like foo_bar becomes foo and
        // a name without an underscore is returned whole.
        return getOriginDevice().split("_")[0];
    }

    public static String getOriginDevice(){
        return Build.DEVICE;
    }

    public static boolean hasConfig(FeatureKey key) {
        // The second argument is 1 for keys later read as booleans (here and in hasUseMace), 2 for
        // keys read as integers (device series, screenshots version) and 3 for the CPU series read
        // as a string.
        return FeatureParser.hasFeature(key.value(), 1);
    }

    public static boolean hasFeature(FeatureKey key) {
        // Returns false both when the key is configured false and when it is absent, which is why
        // callers pair it with hasConfig.
        return FeatureParser.getBoolean(key.value(), false);
    }

    public static boolean hasCpuSeries(FeatureKey key) {
        return FeatureParser.hasFeature(key.value(), 3);
    }

    public static String getCpuSeries(FeatureKey key) {
        return FeatureParser.getString(key.value());
    }

    public static boolean hasDeviceEnd(FeatureKey key) {
        return FeatureParser.hasFeature(key.value(), 2);
    }

    public static int getDeviceEnd(FeatureKey key, int defaultValue) {
        // defaultValue is the fallback when the key cannot be read as an integer; DeviceFeature
        // passes 3, which its tier logic maps to neither high nor middle end.
        return FeatureParser.getInteger(key.value(), defaultValue);
    }

    public static boolean hasUseMace(FeatureKey key) {
        return FeatureParser.hasFeature(key.value(), 1);
    }

    public static boolean getUseMace(FeatureKey key) {
        return FeatureParser.getBoolean(key.value(), false);
    }

    public static boolean hasScreenshotsVersion(FeatureKey screenshotsVersion) {
        return FeatureParser.hasFeature(screenshotsVersion.value(), 2);
    }

    public static int getScreenshotsVersion(FeatureKey screenshotsVersion, int defaultValue) {
        return FeatureParser.getInteger(screenshotsVersion.value(), defaultValue);
    }

    public enum FeatureKey{
        KEY_CPU_SERIES("gallery_cpu_series"),
        KEY_ID_PHOTO_LIBRARY("gallery_id_photo_library"),
        KEY_SKY_LIBRARY("gallery_sky_library"),
        KEY_TIME_BURST_VIDEO("gallery_support_time_burst_video"),
        KEY_VIDEO_COMPRESS("gallery_support_video_compress"),
        KEY_MEDIA_FEATURE("gallery_support_media_feature"),
        KEY_ANALYTIC_FACE_AND_SCENE("gallery_support_analytic_face_and_scene"),
        KEY_VIDEO_EDITOR_ENTRANCE("gallery_video_editor_entrance"),
        KEY_VLOG_ENTRANCE("gallery_support_vlog_entrance"),
        KEY_SUPER_LOW_VLOG_ENTRANCE("gallery_super_low_vlog_entrance"),
        KEY_ART_STILL_ENTRANCE("gallery_support_art_still_entrance"),
        KEY_VIDEO_POST_ENTRANCE("gallery_support_video_post_entrance"),
        KEY_PORTRAIT_COLOR("gallery_support_portrait_color"),
        KEY_REMOVER("gallery_support_remover"),
        KEY_MAGIC_MATTING_ENTRANCE("gallery_support_magic_matting_entrance"),
        KEY_VIDEO_FRAME("gallery_support_video_frame"),
        KEY_PHOTO_MOVIE("gallery_support_photo_movie"),
        KEY_USE_XM_SDK("gallery_use_xm_sdk"),
        KEY_USE_LOW_RESOLUTION("gallery_use_low_resolution"),
        KEY_DEVICE_SERIES("gallery_device_series"),
        KEY_TRANS_CODE_SINGLE("gallery_trans_code_single"),
        KEY_TRANS_CODE("gallery_trans_code"),
        KEY_SUPPORT_LOCAL_OCR("support_local_ocr"),
        KEY_HDR_ENHANCE("support_hdr_enhance"),
        KEY_USE_MACE("gallery_use_mace"),
        KEY_SUPPORT_DOLBY("gallery_support_dolby"),
        KEY_SUPPORT_PRINT("gallery_support_print"),
        KEY_SUPPORT_SEGMENT("gallery_support_segment"),
        KEY_SUPPORT_CINLOOK_HLG("gallery_support_cinlook_hlg"),
        KEY_SCREENSHOTS_VERSION("gallery_screenshots_version");


        /**
         * Holds the FeatureParser key string, set only by the constructor and returned unchanged
         * by value().
         */
        private String mKey;

        FeatureKey(String key){
            mKey =key;
        }

        public String value(){
            return mKey;
        }
    }
}
