/*
 * Answers device and ROM questions from Android system properties and Build fields. Each property
 * goes through prop, which returns an empty string for an unset key, so the checks below compare
 * text and never see null. The global and tablet answers come straight from BaseBuildUtil.
 */
package com.miui.gallery.util;

import android.os.Build;
import android.os.SystemProperties;

/**
 * The app-level build questions on top of {@link BaseBuildUtil}: global ROM, tablet, the lite/middle
 * performance classes, the RSA channel levels and some product names, read from system properties.
 */
public class BuildUtil extends BaseBuildUtil {
    /**
     * The empty default makes every equals check below false for an unset property instead of
     * throwing.
     */
    private static String prop(String key) {
        return SystemProperties.get(key, "");
    }

    public static boolean isGlobal() {
        return isInternational();
    }

    public static boolean isTablet() {
        return isPad();
    }

    public static boolean isBlackShark() {
        return "blackshark".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMiuiLiteV2() {
        return "2".equals(prop("ro.config.miui_lite_version"));
    }

    public static boolean isMiuiMiddle() {
        return "true".equals(prop("ro.config.miui_middle"));
    }

    /**
     * True on either the lite version 2 or the middle class.
     */
    public static boolean isMiuiLiteAndOthers() {
        return isMiuiLiteV2() || isMiuiMiddle();
    }

    public static boolean isMiuiRsa3() {
        return "tier3".equals(prop("ro.com.miui.rsa"));
    }

    public static boolean isMiuiRsa4() {
        return "tier4".equals(prop("ro.com.miui.rsa"));
    }

    /**
     * The pep flag counts only on a tier4 device.
     */
    public static boolean isMiuiRsa4AndPEP() {
        return isMiuiRsa4() && "true".equals(prop("ro.com.miui.rsa.pep"));
    }

    public static boolean isH3C() {
        return "h3c".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isCotaOperatorChannelRom() {
        return !prop("ro.miui.cota_carrier").isEmpty();
    }

    /**
     * An unset version name falls back to the platform release string.
     */
    public static String getSystemVersion() {
        String version = prop("ro.miui.ui.version.name");
        return version.isEmpty() ? Build.VERSION.RELEASE : version;
    }

    /**
     * An unset market name falls back to Build.MODEL.
     */
    public static String getProductMarketName() {
        String name = prop("ro.product.marketname");
        return name.isEmpty() ? Build.MODEL : name;
    }
}
