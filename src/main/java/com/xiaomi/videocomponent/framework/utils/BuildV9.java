/*
 * Classifies the running device and build once, at class load, into public static flags derived
 * from the inherited Build fields DEVICE, MODEL, HARDWARE and TYPE and from system properties read
 * through WLReflect. Static fields initialize in textual order, so combined values such as
 * IS_XIAOMI, IS_CDMA, CHIP_ABBR and USERDATA_IMAGE_VERSION_CODE sit below the flags they read.
 * Moving one above its inputs would make it see default false values. A few methods instead answer
 * at call time. They either read the region property again or ask DeviceUtils, DeviceHelper or
 * miuix.os.Build, using the application context where one is needed.
 */
package com.xiaomi.videocomponent.framework.utils;

import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.videocomponent.framework.ApplicationContextHolder;

import miuix.os.DeviceHelper;

/**
 * Extending android.os.Build is what lets the bare names DEVICE, MODEL, HARDWARE and TYPE below
 * resolve to the platform's static build fields.
 */
public class BuildV9 extends android.os.Build {
    public static final boolean IS_A8 = "lithium".equals(DEVICE);
    public static final boolean IS_D5 = "chiron".equals(DEVICE);
    public static final boolean IS_E7 = "vince".equals(DEVICE);
    public static final boolean IS_MIONE = "mione".equals(DEVICE) || "mione_plus".equals(DEVICE);
    public static final boolean IS_MI1S = "MI 1S".equals(MODEL) || "MI 1SC".equals(MODEL);
    public static final boolean IS_MITWO = "aries".equals(DEVICE)
            || "taurus".equals(DEVICE) || "taurus_td".equals(DEVICE);
    public static final boolean IS_MI2A = "MI 2A".equals(MODEL) || "MI 2A TD".equals(MODEL);
    /**
     * The "cancro" codename is split by MODEL prefix. MODEL "MI 3W" sets IS_MITHREE, MODEL "MI
     * 4LTE" sets IS_MIFOUR, and any other cancro model sets neither, while "pisces" sets
     * IS_MITHREE whatever its MODEL.
     */
    public static final boolean IS_MITHREE = "pisces".equals(DEVICE) || ("cancro".equals(DEVICE) && MODEL.startsWith("MI 3"));
    public static final boolean IS_MIFOUR = "cancro".equals(DEVICE) && MODEL.startsWith("MI 4");
    public static final boolean IS_MIFIVE = "virgo".equals(DEVICE);
    public static final boolean IS_MI_MAX2 = "MI MAX 2".equals(MODEL) || "oxygen".equals(DEVICE);
    public static final boolean IS_C10 = "meri".equals(DEVICE);
    public static final boolean IS_E1 = "dipper".equals(DEVICE);
    public static final boolean IS_F1 = "cepheus".equals(DEVICE);
    public static final boolean IS_F2 = "grus".equals(DEVICE);
    public static final boolean IS_F11 = "raphael".equals(DEVICE);
    public static final boolean IS_F10 = "davinci".equals(DEVICE);
    public static final boolean IS_F1X = "crux".equals(DEVICE);
    public static final boolean IS_MIX3 = "perseus".equals(DEVICE);
    public static final boolean IS_MIX2S = "polaris".equals(DEVICE);
    public static final boolean IS_6X = "wayne".equals(DEVICE);
    public static final boolean IS_J1_CMI = "cmi".equals(DEVICE);

    public static final boolean IS_J11_LMI = "lmi".equals(DEVICE);
    public static final boolean IS_J11_LMIIN = "lmiin".equals(DEVICE);
    public static final boolean IS_J2_UMI = "umi".equals(DEVICE);

    /**
     * Tests the same DEVICE value as IS_MIFIVE, so the two flags always hold the same value.
     */
    public static final boolean IS_XIAOMI_NOTE_X5 = "virgo".equals(DEVICE);

    public static final boolean IS_XIAOMI_CC9 = "vela".equals(DEVICE);
    public static final boolean IS_XIAOMI_CC9E = "laurus".equals(DEVICE);
    public static final boolean IS_XIAOMI_SHARK = "shark".equals(DEVICE);
    public static final boolean IS_XIAOMI_U2 = "draco".equals(DEVICE);

    /**
     * Combines only the five numbered-model flags; IS_MI1S, IS_MI2A and the single-codename flags
     * above do not feed into it.
     */
    public static final boolean IS_XIAOMI = IS_MIONE || IS_MITWO || IS_MITHREE || IS_MIFOUR || IS_MIFIVE;

    public static final boolean IS_MIPAD = "mocha".equals(DEVICE);

    public static final boolean IS_N7 = "flo".equals(DEVICE);
    public static final boolean IS_D9 = "clover".equals(DEVICE);

    public static final boolean IS_HONGMI_TWO_A = "armani".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO_S = "HM2014011".equals(DEVICE) || "HM2014012".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOS_LTE_MTK = "HM2014501".equals(DEVICE);
    public static final boolean IS_HONGMI_TWO = "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE) || IS_HONGMI_TWO_A || IS_HONGMI_TWO_S;
    public static final boolean IS_HONGMI_NOTE_TWO = "Redmi Note 2".equals(MODEL) || "hermes".equals(DEVICE);

    public static final boolean IS_HONGMI_THREE  = "lcsh92_wet_jb9".equals(DEVICE) || "lcsh92_wet_tdd".equals(DEVICE);
    public static final boolean IS_HONGMI_THREE_LTE = "dior".equals(DEVICE);
    /**
     * Both carrier variants need the "dior" device and then differ only by the exact ro.boot.modem
     * value, so a dior with any other modem value has IS_HONGMI_THREE_LTE true and both of these
     * false.
     */
    public static final boolean IS_HONGMI_THREE_LTE_CM = IS_HONGMI_THREE_LTE && "LTETD".equals(WLReflect.getSystemProperties("ro.boot.modem"));
    public static final boolean IS_HONGMI_THREE_LTE_CU = IS_HONGMI_THREE_LTE && "LTEW".equals(WLReflect.getSystemProperties("ro.boot.modem"));

    public static final boolean IS_HONGMI_TWOX_CU = "HM2014811".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CT = "HM2014812".equals(DEVICE) || "HM2014821".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_CM = "HM2014813".equals(DEVICE) || "HM2014112".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_IN = "HM2014818".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_SA = "HM2014817".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX_BR = "HM2014819".equals(DEVICE);
    public static final boolean IS_HONGMI_TWOX = IS_HONGMI_TWOX_CU
            || IS_HONGMI_TWOX_CT
            || IS_HONGMI_TWOX_CM
            || IS_HONGMI_TWOX_IN
            || IS_HONGMI_TWOX_SA
            || IS_HONGMI_TWOX_BR;


    public static final boolean IS_HONGMI_TWOX_LC = "lte26007".equals(DEVICE);

    public static final boolean IS_HONGMI_THREEX = "gucci".equals(DEVICE);
    public static final boolean IS_HONGMI_H3C_PRO = "omega".equals(DEVICE);
    /**
     * Same pattern keyed on persist.sys.modem; String.equals is case-sensitive, so a value "CM"
     * would match none of the three.
     */
    public static final boolean IS_HONGMI_THREEX_CM = IS_HONGMI_THREEX && "cm".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CU = IS_HONGMI_THREEX && "cu".equals(WLReflect.getSystemProperties("persist.sys.modem"));
    public static final boolean IS_HONGMI_THREEX_CT = IS_HONGMI_THREEX && "ct".equals(WLReflect.getSystemProperties("persist.sys.modem"));

    public static final boolean IS_HONGMI = IS_HONGMI_TWO || IS_HONGMI_THREE || IS_HONGMI_TWOX || IS_HONGMI_THREE_LTE || IS_HONGMI_TWOX_LC || IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREEX;

    /**
     * This CDMA flag checks the SoC name through hasMsm8660Property instead of
     * persist.radio.modem. The method reads no static fields, so calling it during initialization
     * gives the same result as later.
     */
    public static final boolean IS_MIONE_CDMA = IS_MIONE && hasMsm8660Property();
    public static final boolean IS_MITWO_CDMA = IS_MITWO && "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_CDMA = IS_MITHREE && "MI 3C".equals(MODEL);
    public static final boolean IS_MIFOUR_CDMA = IS_MIFOUR && "CDMA".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITWO_TDSCDMA = IS_MITWO && "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MITHREE_TDSCDMA = IS_MITHREE && "TD".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CM = IS_MIFOUR && "LTE-CMCC".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CU = IS_MIFOUR && "LTE-CU".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_CT = IS_MIFOUR && "LTE-CT".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_INDIA = IS_MIFOUR && "LTE-India".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_MIFOUR_LTE_SEASA = IS_MIFOUR && "LTE-SEAsa".equals(WLReflect.getSystemProperties("persist.radio.modem"));
    public static final boolean IS_HONGMI2_TDSCDMA = "HM2013022".equals(DEVICE);
    public static final boolean IS_A4 = "scorpio".equals(DEVICE);
    public static final boolean IS_C1 = "sagit".equals(DEVICE);
    public static final boolean IS_J18 = "cetus".equals(DEVICE);
    public static final boolean IS_N8 = "ruyi".equals(DEVICE);
    public static final boolean IS_L18 = "zizhan".equals(DEVICE);

    /**
     * IS_MIFOUR_LTE_CT counts as CDMA here, so a cancro "MI 4" with persist.radio.modem "LTE-CT"
     * has IS_CDMA true while IS_MIFOUR_CDMA stays false.
     */
    public static final boolean IS_CDMA = IS_MIONE_CDMA || IS_MITWO_CDMA || IS_MITHREE_CDMA || IS_MIFOUR_CDMA || IS_MIFOUR_LTE_CT;
    public static final boolean IS_TDS_CDMA = IS_MITHREE_TDSCDMA || IS_HONGMI2_TDSCDMA || IS_MITWO_TDSCDMA;

    public static final boolean IS_CU_CUSTOMIZATION = "cu".equals(WLReflect.getSystemProperties("ro.carrier.name"));
    public static final boolean IS_CM_CUSTOMIZATION = "cm".equals(WLReflect.getSystemProperties("ro.carrier.name"));
    public static final boolean IS_CT_CUSTOMIZATION = "ct".equals(WLReflect.getSystemProperties("ro.carrier.name"));

    public static final boolean IS_DEVELOPMENT_VERSION = !TextUtils.isEmpty(android.os.Build.VERSION.INCREMENTAL) && android.os.Build.VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    /**
     * A stable build needs TYPE "user" and an INCREMENTAL that fails the development pattern, so
     * the two flags never both hold and IS_OFFICIAL_VERSION is true when either one is.
     */
    public static final boolean IS_STABLE_VERSION = "user".equals(android.os.Build.TYPE) && !IS_DEVELOPMENT_VERSION;
    public static final boolean IS_OFFICIAL_VERSION = IS_DEVELOPMENT_VERSION || IS_STABLE_VERSION;
    /**
     * Only the suffix of ro.product.mod_device is tested; IS_INTERNATIONAL_BUILD below reads the
     * same property for "_global".
     */
    public static final boolean IS_ALPHA_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_alpha");

    public static final boolean IS_CM_CUSTOMIZATION_TEST = "cm".equals(WLReflect.getSystemProperties("ro.cust.test"));
    public static final boolean IS_CU_CUSTOMIZATION_TEST = "cu".equals(WLReflect.getSystemProperties("ro.cust.test"));

    public static final boolean FEATURE_WHOLE_ANIM = WLReflect.getSystemPropertiesBoolean("ro.sys.ft_whole_anim", true);

    /**
     * Besides a "qcom" HARDWARE prefix, the listed devices count as Qualcomm whatever their
     * HARDWARE. Both cancro models are included by codename alone, while "pisces" is not and
     * reaches IS_NVIDIA instead.
     */
    public static final boolean IS_QUALCOMM = HARDWARE.startsWith("qcom") || IS_MIONE || IS_MI1S ||
            IS_MITWO || "cancro".equals(DEVICE) || IS_MI2A || IS_MIFOUR || IS_MIFIVE || IS_HONGMI_TWO_A || IS_HONGMI_THREE_LTE;
    public static final boolean IS_NVIDIA = "pisces".equals(DEVICE) || IS_MIPAD;
    public static final boolean IS_MEDIATEK = HARDWARE.startsWith("mt") || "HM2013022".equals(DEVICE) || "HM2013023".equals(DEVICE) || IS_HONGMI_TWO_S ||
            IS_HONGMI_TWOS_LTE_MTK || IS_HONGMI_THREE;
    public static final boolean IS_LEADCORE = HARDWARE.startsWith("leadcore") || IS_HONGMI_TWOX_LC;

    /**
     * Must stay below IS_QUALCOMM, IS_NVIDIA, IS_MEDIATEK and IS_LEADCORE; if initialized earlier,
     * getChipAbbr would see them all false and return null.
     */
    public static final String CHIP_ABBR = getChipAbbr();

    /**
     * REGION and the IS_*_BUILD flags are not final, so other code can reassign them after load.
     * REGION falls back to "CN", but the flags below do not use it: checkRegion reads the property
     * again through getRegion, which passes no default.
     */
    public static String REGION = WLReflect.getSystemProperties("ro.miui.region", "CN");
    public static boolean IS_TW_BUILD = checkRegion("TW");
    public static boolean IS_HK_BUILD = checkRegion("HK");
    public static boolean IS_SG_BUILD = checkRegion("SG");
    public static boolean IS_MY_BUILD = checkRegion("MY");
    public static boolean IS_PH_BUILD = checkRegion("PH");
    public static boolean IS_ID_BUILD = checkRegion("ID");
    public static boolean IS_IN_BUILD = checkRegion("IN");
    public static boolean IS_TH_BUILD = checkRegion("TH");

    /**
     * Must stay above USERDATA_IMAGE_VERSION_CODE, whose getter reads this flag to choose "global"
     * or "cn".
     */
    public static final boolean IS_INTERNATIONAL_BUILD = WLReflect.getSystemProperties("ro.product.mod_device", "").endsWith("_global");
    public static final String USERDATA_IMAGE_VERSION_CODE = getUserdataImageVersionCode();

    public static final boolean IS_G7A = "picasso".equals(DEVICE);
    public static final boolean IS_MI5S = "capricorn".equals(DEVICE);

    /**
     * The comparison is exact and case-sensitive, so only the value "true" sets the flag; "TRUE"
     * or "1" leave it false.
     */
    public static final boolean IS_SUPPORT_DOLBY_DAX = WLReflect.getSystemProperties("ro.vendor.audio.dolby.dax.support", "false").equals("true");

    /**
     * Checks vendors in a fixed order, so a device in more than one vendor flag gets the first
     * match. A Qualcomm "taurus" or "taurus_td" returns null at once without reaching the later
     * checks, the same result as an unrecognized chip.
     */
    public static String getChipAbbr() {
        if (BuildV9.IS_QUALCOMM) {
            if (!"taurus".equals(DEVICE) && !"taurus_td".equals(DEVICE)) {
                return "qc";
            }
            return null;
        }
        if (BuildV9.IS_NVIDIA) {
            return "nv";
        }
        if (BuildV9.IS_MEDIATEK) {
            return "mt";
        }
        if (BuildV9.IS_LEADCORE) {
            return "lc";
        }
        return null;
    }

    /**
     * Reads ro.miui.region on each call, so it reflects the property rather than the REGION field.
     */
    public static String getRegion() {
        return WLReflect.getSystemProperties("ro.miui.region");
    }

    /**
     * Case-insensitive, so a property value "tw" satisfies checkRegion("TW").
     */
    public static boolean checkRegion(String region) {
        return getRegion().equalsIgnoreCase(region);
    }

    /**
     * Matches only the two exact strings "msm8660" and "unkown"; any other ro.soc.name value gives
     * false.
     */
    public static boolean hasMsm8660Property() {
        String soc = WLReflect.getSystemProperties("ro.soc.name");
        return "msm8660".equals(soc) || "unkown".equals(soc);
    }

    //version from ro.miui.userdata_version, followed by global/cn
    //and the carrier from ro.carrier.name, if any.
    public static String getUserdataImageVersionCode() {
        // Example: version "1.2" on a build that is not global, with ro.carrier.name "cm", gives
        // "1.2(cn_cm)", and with no carrier it gives "1.2(cn)". An empty version returns
        // "Unavailable" before region or carrier are read.
        String userdata_version = WLReflect.getSystemProperties("ro.miui.userdata_version", "");
        if ("".equals(userdata_version)) {
            return "Unavailable";
        }
        String region = IS_INTERNATIONAL_BUILD ? "global" : "cn";
        String carrier = WLReflect.getSystemProperties("ro.carrier.name", "");
        // The underscore is added only for a non-empty carrier, so an empty carrier leaves no
        // stray "_" before the closing parenthesis.
        carrier = "".equals(carrier) ? carrier : "_" + carrier;
        return String.format("%s(%s%s)", userdata_version, region, carrier);
    }

    /**
     * Asked on every call with the application context from ApplicationContextHolder, unlike the
     * flags above, which are fixed at class load.
     */
    public static boolean isTablet() {
        return DeviceUtils.isTablet(ApplicationContextHolder.getAppContext());
    }

    /**
     * Passes through the miuix foldable flag; isFlipType does the same for IS_FLIP.
     */
    public static boolean isFoldDevice() {
        return miuix.os.Build.IS_FOLDABLE;
    }

    public static final boolean isFlipType() {
        return miuix.os.Build.IS_FLIP;
    }

    /**
     * Asked on each call through DeviceHelper with the application context rather than stored in a
     * field.
     */
    public static boolean isFoldInternalScreen() {
        return DeviceHelper.isInternalScreen(ApplicationContextHolder.getAppContext());
    }
}
