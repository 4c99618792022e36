/*
 * Decides once, when the class is first loaded, which gallery features and performance tier apply
 * to the running device, and caches each answer in a public static flag that the getters return.
 * The static initializer resolves each flag from the device name, checked by white, black or
 * contains against string arrays from WhiteList and BlackList, with FeatureParser config read
 * through DeviceTools overriding the lists in the way each helper dictates. The tier flags fall
 * back from list to config to DeviceUtils, and quick snap falls back to a system property. The two
 * codec checks and isNeedHidePlayIcon are instead evaluated on every call.
 */
package com.miui.gallery.domain;

import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.ReflectUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.os.Rom;
import com.xiaomi.videocomponent.framework.utils.WLReflect;

import miuix.core.util.SystemProperties;
import miuix.device.DeviceUtils;

public abstract class DeviceFeature extends WhiteList {
    /**
     * Each flag starts false and is assigned in the static initializer below; the fields are
     * public and non-final, so a getter returns whatever value was last written to its field.
     */
    public static boolean isDeviceSupportTimeBurstVideo;
    public static boolean isDeviceSupportVideoCompress;
    public static boolean isDeviceSupportMediaFeatureSelection;
    public static boolean isDeviceSupportPeripheral;
    public static boolean isDeviceSupportHandleScroll;
    public static boolean isDeviceSupportAnalyticFaceAndScene;
    public static boolean isDeviceSupportVideoEditorEntrance;
    public static boolean isDeviceSuperLowVlogEntrance;
    public static boolean isDeviceSupportVlogEntrance;
    public static boolean isDeviceSupportArtStillEntrance;
    public static boolean isDeviceSupportVideoPostEntrance;
    public static boolean isDeviceSupportPortraitColor;
    public static boolean isDeviceSupportRemover;
    public static boolean isDeviceSupportMagicMattingEntrance;
    public static boolean isDeviceSupportVideoFrame;
    public static boolean isDeviceSupportPhotoMovie;
    public static boolean isDeviceMovieUseXmSDK;
    public static boolean isDeviceMovieUseLowResolution;
    public static boolean isHighEndDevice;
    public static boolean isMiddleEndDevice;
    public static boolean isSupportLocalOCR;
    public static boolean isSupportHDREnhance;
    public static boolean isSupportDolbyVideo;
    public static boolean isSupportPrint;
    public static boolean isSupportSegment;
    public static boolean isSupportCinlookHLG;
    public static boolean isHighComputilityLevel;
    public static boolean unKnownComputilityLevel;
    public static boolean isSupportUseNewScreenshots;
    public static boolean isDeviceSupportQuickSnap;
    public static boolean isSupportOpenGlRender;

    public static boolean isDeviceSupportTimeBurstVideo() {
        return isDeviceSupportTimeBurstVideo;
    }

    public static boolean isDeviceSupportVideoCompress() {
        return isDeviceSupportVideoCompress;
    }

    public static boolean isDeviceSupportMediaFeatureSelection() { return isDeviceSupportMediaFeatureSelection; }

    public static boolean isDeviceSupportAnalyticFaceAndScene() { return isDeviceSupportAnalyticFaceAndScene; }

    public static boolean isDeviceSupportVlogEntrance() { return  isDeviceSupportVlogEntrance; }

    public static boolean isDeviceSuperLowVlogEntrance() { return  isDeviceSuperLowVlogEntrance; }

    public static boolean isDeviceSupportVideoFrame() { return  isDeviceSupportVideoFrame; }

    public static boolean isDeviceSupportPhotoMovie() {
        return isDeviceSupportPhotoMovie;
    }

    public static boolean isHighEndDevice() { return isHighEndDevice; }

    public static boolean isHeighComputilityLevel() { return isHighComputilityLevel; }

    public static boolean unKnownComputilityLevel() { return unKnownComputilityLevel; }

    public static boolean isMiddleEndDevice() { return isMiddleEndDevice; }

    /**
     * Non-low-end means either tier flag is set; isLowEndDevice negates this, so a device left
     * with neither flag after the initializer's fallbacks counts as low end.
     */
    public static boolean isNonLowEndDevice() { return (isHighEndDevice || isMiddleEndDevice); }

    public static boolean isLowEndDevice() { return !isNonLowEndDevice(); }

    public static boolean isSupportLocalOCR() {
        // Both the MIUI ROM check and the cached flag must hold; the flag alone can be true from
        // the list or the config on any ROM.
        return Rom.IS_MIUI && isSupportLocalOCR;
    }

    public static boolean isSupportHDREnhance() {
        return isSupportHDREnhance;
    }

    public static boolean isSupportDolbyVideo() {
        return isSupportDolbyVideo;
    }

    public static boolean isSupportPrint() {
        return isSupportPrint;
    }

    public static boolean isDeviceSupportSegment() {
        return isSupportSegment;
    }

    public static boolean isNeedHidePlayIcon() {
        // Not cached: this scans two BlackList arrays on every call using the full device name
        // rather than the part before the first underscore, so each listed entry must match the
        // whole name, ignoring case.
        return contains(BlackList.MIUI_LITE_DEVICES, DeviceTools.getOriginDevice())
                || contains(BlackList.MIUI_MIDDLE_DEVICES, DeviceTools.getOriginDevice());
    }

    public static boolean isDeviceSupportCinlookHLG() {
        return isSupportCinlookHLG;
    }

    public static boolean isSupportPeripheral() {
        return isDeviceSupportPeripheral;
    }

    public static boolean isSupportHandleScroll() {
        return isDeviceSupportHandleScroll;
    }

    public static boolean isQuickSnapDevice() {
        return isDeviceSupportQuickSnap;
    }

    public static boolean isSupportUseNewScreenshots() {
        return isSupportUseNewScreenshots;
    }

    public static boolean isSupportOpenGlRender() {
        return isSupportOpenGlRender;
    }

    public static boolean contains(String[] whiteList, String currentName){
        // Linear, case-insensitive scan that returns on the first match, so duplicate entries are
        // harmless; an empty array returns false, and currentName must be non-null because
        // equalsIgnoreCase is called on it.
        for (String White : whiteList) {
            if (currentName.equalsIgnoreCase(White)) {
                return true;
            }
        }
        return false;
    }

    public static String getModel(){
        return BuildUtil.getProductMarketName();
    }

    public static boolean white(String[] whiteList, String currentName, DeviceTools.FeatureKey key) {
        // Config can only add support here: the feature turns on when the key is configured and
        // true, but a configured false still falls through to the list, so a listed device stays
        // enabled. Example: config absent and device listed gives true; config false and device
        // unlisted gives false.
        if(DeviceTools.hasConfig(key) && DeviceTools.hasFeature(key)){
            return true;
        }
        return contains(whiteList, currentName);
    }

    /**
     * CineLook视频传输方式
     */
    public static boolean isCineLookVideoCodecCapable() {
        // Both debug properties must be non-empty, the API level must parse to at least 1, and the
        // reflective getParameters call must return 1; any other outcome logs the unsupported
        // message and returns false.
        String support = SystemProperties.get("debug.video.codec.capability.support");
        if (support != null && !support.isEmpty()) {
            String apiLevel = SystemProperties.get("debug.video.codec.capability.apilevel");
            if (apiLevel != null && !apiLevel.isEmpty()) {
                try {
                    // The null second argument passes no instance, and the result is unboxed to
                    // int only after the null check below.
                    Object o = ReflectUtils.invoke(
                            "android.media.VideoCodecCapability",
                            null,
                            "getParameters",
                            "CineLook_Transfer");
                    // parseInt is reached only when o is non-null; a non-numeric apiLevel throws
                    // NumberFormatException and a non-Integer result throws ClassCastException,
                    // and both are caught so the method returns false instead of failing.
                    if (o != null && Integer.parseInt(apiLevel) >= 1
                            && ((int) o) == 1) {
                        DefaultLogger.d("DeviceFeature", "VideoCodec support CineLook Transfer");
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        DefaultLogger.d("DeviceFeature", "VideoCodec not support CineLook Transfer");
        return false;
    }

    /**
     * 杜比Vision视频传输方式
     */
    public static boolean isDolbyVideoCodecCapable() {
        // Same sequence as isCineLookVideoCodecCapable, querying the Dolby_Transfer parameter
        // instead, so a change to the checks in one usually belongs in both.
        String support = SystemProperties.get("debug.video.codec.capability.support");
        if (support != null && !support.isEmpty()) {
            String apiLevel = SystemProperties.get("debug.video.codec.capability.apilevel");
            if (apiLevel != null && !apiLevel.isEmpty()) {
                try {
                    Object o = ReflectUtils.invoke(
                            "android.media.VideoCodecCapability",
                            null,
                            "getParameters",
                            "Dolby_Transfer");
                    if (o != null && Integer.parseInt(apiLevel) >= 1
                            && ((int) o) == 1) {
                        DefaultLogger.d("DeviceFeature", "VideoCodec support Dolby Transfer");
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        DefaultLogger.d("DeviceFeature", "VideoCodec not support Dolby Transfer");
        return false;
    }

    public static boolean black(String[] blackList, String currentName, DeviceTools.FeatureKey key){
        // Unlike white, a configured key decides alone in either direction; only without config
        // does the list apply, where being listed disables the feature and any unlisted device is
        // enabled.
        if(DeviceTools.hasConfig(key)){
            return DeviceTools.hasFeature(key);
        }
        return !contains(blackList, currentName);
    }

    static {
        // Runs once at class load and computes every flag from two names: the full device name and
        // the part before the first underscore, so each list must hold names in the form its call
        // passes.
        final String originDeviceName = DeviceTools.getOriginDevice();
        final String fixDeviceName = DeviceTools.getFixDevice();

        isDeviceSupportTimeBurstVideo = white(WhiteList.TIME_BURST_VIDEO_SUPPORTED_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_TIME_BURST_VIDEO);
        isDeviceSupportVideoCompress = white(WhiteList.VIDEO_COMPRESS_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_VIDEO_COMPRESS);
        // OR with isBlackShark turns media feature selection on for that build regardless of list
        // or config; the video editor entrance and portrait color below do the same.
        isDeviceSupportMediaFeatureSelection = white(WhiteList.MEDIA_FEATURE_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_MEDIA_FEATURE) || BuildUtil.isBlackShark();
        // Peripheral and handle scroll come from the lists alone, so no FeatureParser key can
        // change them.
        isDeviceSupportPeripheral = contains(WhiteList.SUPPORT_PERIPHERAL_DEVICES, fixDeviceName);
        isDeviceSupportHandleScroll = contains(WhiteList.SUPPORT_HANDLE_SCROLL_DEVICES, fixDeviceName);
        isDeviceSupportAnalyticFaceAndScene = white(WhiteList.ANALYTIC_FACE_AND_SCENE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_ANALYTIC_FACE_AND_SCENE);
        isDeviceSupportVideoEditorEntrance = white(WhiteList.VIDEO_EDITOR_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_VIDEO_EDITOR_ENTRANCE) || BuildUtil.isBlackShark();
        // Must be assigned before the vlog entrance below, which ORs it in; a super-low vlog
        // device therefore also gets the vlog entrance unless isBlackShark vetoes it.
        isDeviceSuperLowVlogEntrance = white(WhiteList.SUPER_LOW_VLOG_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_SUPER_LOW_VLOG_ENTRANCE);
        isDeviceSupportVlogEntrance = (white(WhiteList.VLOG_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_VLOG_ENTRANCE) || isDeviceSuperLowVlogEntrance) && !BuildUtil.isBlackShark();
        isDeviceSupportArtStillEntrance = white(WhiteList.ART_STILL_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_ART_STILL_ENTRANCE);
        isDeviceSupportVideoPostEntrance = white(WhiteList.VIDEO_POST_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_VIDEO_POST_ENTRANCE);
        isDeviceSupportPortraitColor = white(WhiteList.PORTRAIT_COLOR_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_PORTRAIT_COLOR) || BuildUtil.isBlackShark();
        isDeviceSupportRemover = white(WhiteList.REMOVER_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_REMOVER);
        isDeviceSupportMagicMattingEntrance = white(WhiteList.MAGIC_MATTING_ENTRANCE_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_MAGIC_MATTING_ENTRANCE);
        // Video frame and photo movie use black, so they default to enabled for unlisted devices
        // without config; photo movie is additionally turned off for BlackShark builds.
        isDeviceSupportVideoFrame = black(BlackList.VIDEO_FRAME_UNSUPPORTED_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_VIDEO_FRAME);
        isDeviceSupportPhotoMovie = black(BlackList.PHOTO_MOVIE_UNSUPPORTED_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_PHOTO_MOVIE) && !BuildUtil.isBlackShark();
        isDeviceMovieUseXmSDK = white(WhiteList.USE_XM_SDK_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_USE_XM_SDK);
        isDeviceMovieUseLowResolution = white(WhiteList.MOVIE_LOW_RESOLUTION_DEVICES, fixDeviceName,
                DeviceTools.FeatureKey.KEY_USE_LOW_RESOLUTION);

        // Tier resolution runs in three stages, each able to replace the last: the name lists with
        // BlackShark forced high, then a configured device series, then DeviceUtils only if both
        // flags are still false.
        isHighEndDevice = contains(WhiteList.HIGH_END_DEVICES, fixDeviceName) || BuildUtil.isBlackShark();
        isMiddleEndDevice = contains(WhiteList.MIDDLE_END_DEVICES,fixDeviceName);

        // A configured series replaces the list result entirely: 1 marks high, 2 marks middle, and
        // any other value, including the default 3 passed to the read, clears both flags.
        if (DeviceTools.hasDeviceEnd(DeviceTools.FeatureKey.KEY_DEVICE_SERIES)) {
            isHighEndDevice = DeviceTools.getDeviceEnd(DeviceTools.FeatureKey.KEY_DEVICE_SERIES, 3) == 1;
            isMiddleEndDevice = DeviceTools.getDeviceEnd(DeviceTools.FeatureKey.KEY_DEVICE_SERIES, 3) == 2;
        }

        // Also reached when the config gave a value other than 1 or 2, so the config alone cannot
        // force low end. DeviceUtils level 2 maps to high and 1 to middle; for example a series of
        // 3 with DeviceUtils level 1 ends with isMiddleEndDevice true, while any other level
        // leaves the device low end.
        if (!isHighEndDevice && !isMiddleEndDevice) {
            isHighEndDevice = (DeviceUtils.getDeviceLevel() == 2);
            isMiddleEndDevice = (DeviceUtils.getDeviceLevel() == 1);
            DefaultLogger.w("DeviceFeature", "Get Device Level From MiuiX With %s - %s", isHighEndDevice, isMiddleEndDevice);
        }

        // Local OCR is cached from list or config here, but its getter additionally requires a
        // MIUI ROM.
        isSupportLocalOCR = white(WhiteList.LOCAL_OCR_DEVICES, fixDeviceName, DeviceTools.FeatureKey.KEY_SUPPORT_LOCAL_OCR);
        isSupportHDREnhance = white(WhiteList.HDR_FUNCTION_DEVICES, fixDeviceName, DeviceTools.FeatureKey.KEY_HDR_ENHANCE);
        isSupportDolbyVideo = white(WhiteList.SUPPORT_DOLBY_VISION_LIST, originDeviceName,
                DeviceTools.FeatureKey.KEY_SUPPORT_DOLBY);
        isSupportPrint = white(WhiteList.SUPPORT_IMAGE_PRINT_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_SUPPORT_PRINT);
        isSupportSegment = white(WhiteList.SUPPORT_IMAGE_SEGMENT_DEVICES, originDeviceName,
                DeviceTools.FeatureKey.KEY_SUPPORT_SEGMENT);
        isSupportCinlookHLG = white(WhiteList.SUPPORT_CINLOOK_HLG_LIST, originDeviceName,
                DeviceTools.FeatureKey.KEY_SUPPORT_CINLOOK_HLG);

        // A computility level of 5 or more counts as high and 0 or below as unknown; levels 1 to 4
        // set neither flag.
        isHighComputilityLevel = DeviceUtils.getComputilityLevel() >= 5;
        unKnownComputilityLevel = DeviceUtils.getComputilityLevel() <= 0;
        // Left false unless the screenshots version is configured; international builds accept
        // version 1 or 2 and others only 2, so version 1 enables it only internationally and the
        // default 0 never does.
        if (DeviceTools.hasScreenshotsVersion(DeviceTools.FeatureKey.KEY_SCREENSHOTS_VERSION)){
            int mScreenshotsVersion = DeviceTools.getScreenshotsVersion(DeviceTools.FeatureKey.KEY_SCREENSHOTS_VERSION, 0);
            isSupportUseNewScreenshots = BaseBuildUtil.isInternational() ? (mScreenshotsVersion == 1 || mScreenshotsVersion == 2) : (mScreenshotsVersion == 2);
        }
        // Listing the full device name wins outright; otherwise the vendor camera property must
        // equal exactly 1, with 0 used when it is absent.
        if(contains(WhiteList.SUPPORT_QUICK_SNAP_DEVICES, originDeviceName)){
            isDeviceSupportQuickSnap = true;
            DefaultLogger.w("DeviceFeature", "quick snap white list contain current device, support is true");
        } else {
            int supportValue = SystemProperties.getInt("vendor.camera.dsac.supported", 0);
            isDeviceSupportQuickSnap = (supportValue == 1);
            DefaultLogger.w("DeviceFeature", "quick snap property:vendor.camera.dsac.supported, value: " + supportValue);
        }
        // Assigned once here from a system property, so a later change to that property is not
        // seen by isSupportOpenGlRender.
        isSupportOpenGlRender = useOpenGlRender();
        DefaultLogger.d("DeviceFeature", "isDeviceSupportTimeBurstVideo: " + isDeviceSupportTimeBurstVideo
                + " isDeviceSupportVideoCompress: " + isDeviceSupportVideoCompress
                + " isDeviceSupportMediaFeatureSelection: " + isDeviceSupportMediaFeatureSelection
                + " isDeviceSupportAnalyticFaceAndScene: " + isDeviceSupportAnalyticFaceAndScene
                + " isDeviceSupportVideoEditorEntrance: " + isDeviceSupportVideoEditorEntrance
                + " isDeviceSupportVlogEntrance: " + isDeviceSupportVlogEntrance
                + " isDeviceSuperLowVlogEntrance: " + isDeviceSuperLowVlogEntrance
                + " isDeviceSupportArtStillEntrance: " + isDeviceSupportArtStillEntrance
                + " isDeviceSupportVideoPostEntrance: " + isDeviceSupportVideoPostEntrance
                + " isDeviceSupportPortraitColor: " + isDeviceSupportPortraitColor
                + " isDeviceSupportRemover: " + isDeviceSupportRemover
                + " isDeviceSupportMagicMattingEntrance: " + isDeviceSupportMagicMattingEntrance
                + " isDeviceSupportVideoFrame: " + isDeviceSupportVideoFrame
                + " isDeviceSupportPhotoMovie: " + isDeviceSupportPhotoMovie
                + " isDeviceMovieUseXmSDK: " + isDeviceMovieUseXmSDK
                + " isDeviceMovieUseLowResolution: " + isDeviceMovieUseLowResolution
                + " isHighEndDevice: " + isHighEndDevice
                + " isMiddleEndDevice: " + isMiddleEndDevice
                + " isSupportLocalOCR: " + isSupportLocalOCR
                + " isSupportHDREnhance: " + isSupportHDREnhance
                + " isSupportDolbyVideo: " + isSupportDolbyVideo
                + " isSupportPrint: " + isSupportPrint
                + " isSupportSegment: " + isSupportSegment
                + " isDeviceSupportQuickSnap: " + isDeviceSupportQuickSnap
                + " isSupportUseNewScreenshots: " + isSupportUseNewScreenshots
                + " isHighComputilityLevel" + isHighComputilityLevel
        );
    }

    /*
     * Use OpenGL rendering when the system HWUI texture allocation limit
     * is below the threshold.
     */
    public static boolean useOpenGlRender() {
        // The threshold equals 130 × 1024 × 1024 and the fallback for an unset property is 100 ×
        // 1024 × 1024, so an unset property yields true; a reported 256 × 1024 × 1024, or any
        // value at or above the threshold, yields false.
        final int minUseOpenGlRenderSize = 136314880;
        int systemHwuiMaxTextureSize = WLReflect.getSystemPropertiesInt("ro.hwui.max_texture_allocation_size", 100 * 1024 * 1024);
        return minUseOpenGlRenderSize > systemHwuiMaxTextureSize;
    }
}
