/*
 * Sorts the running build into device types A to D and decides whether OneDrive support is
 * offered. A static initializer checks the build region against a block list and the device
 * codename against an allow list once, at class load. isSupportOneDrive then reads isSupport
 * through a LazyValue, and isSupport combines those flags with international, channel, region,
 * customization and pad checks.
 */
package com.miui.gallery.util;

import android.os.Build;

import com.miui.gallery.ui.globalbackup.GlobalStockUserHelper;
import com.miui.gallery.util.logger.DefaultLogger;

public class PhotoModelTypeUtil {
    public static final String[] SUPPORT_ONE_DRIVE_REGION_BLACK_LIST = {"MO", "HK", "ru", "by", "bv", "Io", "cu", "atf",
            "hm", "ir", "im", "xk", "lb", "mff", "gs", "ve", "um"};
    public static final String[] SUPPORT_ONE_DRIVE_REGION_WRITE_LIST = {"ingres", "ziyi", "xaga", "biloba", "fog",
            "frost", "evergo", "viva", "vida", "secret", "maltose", "rosemary", "spes", "spesn", "renoir", "courbet",
            "zeus", "cupid", "vili", "venus", "star", "haydn", "taoyao", "lisa", "light", "thunder", "rock", "selene",
            "sweet_k6a", "rosemary", "dandelion"};
    /**
     * Holds the isSupport result. onInit ignores its Void parameter, so get is called with null.
     */
    public static final LazyValue<Void, Boolean> SUPPORT_VALUE;
    /**
     * Set in the static block when Build.DEVICE contains any allow-list entry as a substring, so
     * "spes" also matches a device named "spesn".
     */
    public static boolean mIsDevicesSupport;
    /**
     * Starts true and is cleared when the region equals any block-list entry ignoring case, so a
     * region of "hk" matches "HK".
     */
    public static boolean mIsRegionSupport;

    public static boolean isMiCloudStockMachine() {
        return GlobalStockUserHelper.getInstance().isStockUser();
    }

    static {
        mIsRegionSupport = true;
        SUPPORT_VALUE = new LazyValue<Void, Boolean>() {
            @Override
            public Boolean onInit(Void param) {
                return Boolean.valueOf(PhotoModelTypeUtil.isSupport());
            }
        };
        String region = BaseBuildUtil.getRegion();
        DefaultLogger.fi("PhotoModelTypeUtil", "current region = " + region);
        for (String blockedRegion : SUPPORT_ONE_DRIVE_REGION_BLACK_LIST) {
            if (blockedRegion.equalsIgnoreCase(region)) {
                mIsRegionSupport = false;
                break;
            }
        }
        String device = Build.DEVICE;
        DefaultLogger.fi("PhotoModelTypeUtil", "current device = " + device);
        for (String supportedDevice : SUPPORT_ONE_DRIVE_REGION_WRITE_LIST) {
            if (device.contains(supportedDevice)) {
                mIsDevicesSupport = true;
                break;
            }
        }
    }

    public static boolean isTypeA() {
        // Type A needs RSA3 or RSA4, not RSA4 with PEP, and a stock cloud user. Type B is RSA3
        // without RSA4, so A and B can both be true on an RSA3 build.
        return BaseBuildUtil.isInternational() && (BuildUtil.isMiuiRsa3() || BuildUtil.isMiuiRsa4()) && !BuildUtil.isMiuiRsa4AndPEP() && isMiCloudStockMachine();
    }

    public static boolean isTypeB() {
        return BaseBuildUtil.isInternational() && BuildUtil.isMiuiRsa3() && !BuildUtil.isMiuiRsa4();
    }

    public static boolean isTypeC() {
        return BaseBuildUtil.isInternational() && BuildUtil.isMiuiRsa4();
    }

    public static boolean isTypeD() {
        return BaseBuildUtil.isInternational() && BuildUtil.isMiuiRsa4AndPEP();
    }

    public static boolean isSupportOneDrive() {
        return SUPPORT_VALUE.get(null).booleanValue();
    }

    public static boolean isSupport() {
        // The checks run in order, and the first one that fails logs its own line and returns
        // false; only a build that passes all eight is supported.
        if (!BaseBuildUtil.isInternational() || !BuildUtil.isGlobal()) {
            DefaultLogger.fd("PhotoModelTypeUtil", "is not International");
            return false;
        } else if (!mIsDevicesSupport) {
            DefaultLogger.fd("PhotoModelTypeUtil", "mIsDevicesSupport = false");
            return false;
        } else if (BuildUtil.isCotaOperatorChannelRom()) {
            DefaultLogger.fd("PhotoModelTypeUtil", "isCotaOperatorChannelRom = true");
            return false;
        } else if (!mIsRegionSupport) {
            DefaultLogger.fd("PhotoModelTypeUtil", "mIsRegionSupport false");
            return false;
        } else if (StringUtils.equalsIgnoreCase("ru", BaseBuildUtil.getRomBuildRegion())) {
            DefaultLogger.fd("PhotoModelTypeUtil", "RU not support");
            return false;
        } else if (isCustomizeDevice()) {
            DefaultLogger.fd("PhotoModelTypeUtil", "CustomizeDevice not support");
            return false;
        } else if (isTypeD()) {
            DefaultLogger.fd("PhotoModelTypeUtil", "isTypeD");
            return false;
        } else if (BaseBuildUtil.isPad()) {
            DefaultLogger.fd("PhotoModelTypeUtil", "isPad");
            return false;
        } else {
            return true;
        }
    }

    public static boolean isCustomizeDevice() {
        String customizeRegion;
        try {
            customizeRegion = BaseBuildUtil.getRomCustomizeRegion();
        } catch (Exception unused) {
            DefaultLogger.e("PhotoModelTypeUtil", "getCustomDevice fail");
            customizeRegion = null;
        }
        return !StringUtils.isEmpty(customizeRegion);
    }

    public static boolean isAorBorC() {
        // Short-circuits, so isTypeA's stock-user lookup runs first, and B and C are checked only
        // when A is false.
        return isTypeA() || isTypeB() || isTypeC();
    }
}
