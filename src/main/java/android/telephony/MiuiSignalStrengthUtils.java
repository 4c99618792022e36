/*
 * Builds, once at class load, signal-level threshold tables for NR, LTE, WCDMA, GSM, CDMA,
 * TD-SCDMA and satellite from HyperOS customization values. Each getter reads one or more
 * customization keys and passes the array to getValidThresholds with that technology's bounds,
 * which falls back to a built-in array when the value is missing or malformed. Tables checked as
 * the display type are computed into static fields in declaration order, so the bar count, bounds
 * and defaults must be declared above them. Report getters run on demand and fall back to the
 * matching display table. isHikingMode combines a capability read at class load with a global
 * setting read on each call.
 */
package android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;

import miui.os.Build;
import miui.os.HyperOSCustFeatureResolve;
import miui.telephony.TelephonyManagerEx;

public class MiuiSignalStrengthUtils {
    private static final String LOG_TAG = "MiuiSignalStrengthUtils";
    /**
     * Upper bound for satellite thresholds; its lower bound, SATELLITE_RSSI_MIN, comes from
     * customization instead of a constant.
     */
    protected static final int SATELLITE_RSSI_MAX = -51;

    /**
     * Inclusive bounds used by getValidThresholds: a table whose first entry is below the MIN
     * value, or whose last entry is above the MAX value, is rejected.
     */
    protected static final int NR_SINR_MIN = -23;
    protected static final int NR_RSRP_MIN = -140;
    protected static final int LTE_RSSNR_MIN = -20;
    protected static final int LTE_RSRP_MIN = -140;
    protected static final int WCDMA_RSCP_MIN = -120;
    protected static final int GSM_RSSI_MIN = -113;
    protected static final int CDMA_MIN = -120;
    protected static final int TDSCDMA_MIN = -120;

    protected static final int NR_SINR_MAX = 40;
    protected static final int NR_RSRP_MAX = -44;
    protected static final int LTE_RSRP_MAX = -44;
    protected static final int LTE_RSSNR_MAX = 30;
    protected static final int WCDMA_RSCP_MAX = -25;
    protected static final int GSM_RSSI_MAX = -51;
    protected static final int CDMA_MAX = 0;
    protected static final int TDSCDMA_MAX = -25;

    /**
     * Display tables need exactly MIUI_NUM_SIGNAL_STRENGTH_BARS entries and are logged when
     * absent; report tables need at least that many and fall back silently.
     */
    private static final int THRESHOLD_TYPE_DISPLAY = 0; // thresholds type for display
    private static final int THRESHOLD_TYPE_REPORT = 1; // thresholds type for report

    /**
     * The hiking_in bit of the network mode state.
     */
    public static final int STATE_HIKING_IN = 0x00000004;


    /**
     * Read once with a default of 4 and kept above every threshold field, because
     * getValidThresholds compares lengths against it during their initialization and would see 0
     * otherwise.
     */
    public static final int MIUI_NUM_SIGNAL_STRENGTH_BARS = getSignalBarNumber();
    /**
     * One more than the bar count, e.g. 4 bars give 5; it calls getSignalBarNumber again instead
     * of reading the field above.
     */
    public static final int MIUI_NUM_SIGNAL_STRENGTH_BINS = getSignalBarNumber() + 1;

    /**
     * Each default must be declared before the field that falls back to it, or the fallback would
     * still be null. Defaults are returned without length or bound checks, so they keep four
     * entries even if the bar count is customized.
     */
    protected static final int[] DEFAULT_NR_SINR_THRESHOLDS =
            new int[]{-5, 5, 15, 30};
    protected static final int[] NR_SINR_THRESHOLDS = getNrSinrThresholds();

    protected static final int[] DEFAULT_NR_RSRP_THRESHOLDS =
            new int[]{-125, -115, -110, -105};
    protected static final int[] NR_RSRP_DISPLAY_THRESHOLDS = getNrRsrpDisplayThresholds();

    protected static final int[] DEFAULT_LTE_RSSNR_THRESHOLDS =
            new int[]{-5, 5, 15, 30};
    protected static final int[] LTE_RSSNR_THRESHOLDS = getLteRssnrThresholds();

    protected static final int[] DEFAULT_LTE_RSRP_THRESHOLDS =
            new int[]{-125, -115, -110, -105};
    protected static final int[] LTE_RSRP_DISPLAY_THRESHOLDS = getLteRsrpDisplayThresholds();

    protected static final int[] DEFAULT_WCDMA_RSCP_THRESHOLDS =
            new int[]{-113, -105, -99, -91};
    protected static final int[] WCDMA_RSCP_DISPLAY_THRESHOLDS = getWcdmaRscpDisplayThresholds();

    protected static final int[] DEFAULT_GSM_RSSI_THRESHOLDS =
            new int[]{-113, -103, -97, -91};
    protected static final int[] GSM_RSSI_DISPLAY_THRESHOLDS = getGsmRssiDisplayThresholds();

    protected static final int[] DEFAULT_CDMA_THRESHOLDS =
            new int[]{-109, -101, -97, -93};
    protected static final int[] CDMA_DISPLAY_THRESHOLDS = getCdmaDisplayThresholds();

    protected static final int[] DEFAULT_TDSCDMA_THRESHOLDS =
            new int[]{-120, -110, -100, -90};
    protected static final int[] TDSCDMA_DISPLAY_THRESHOLDS = getTdscdmaDisplayThresholds();

    /**
     * Initialized before SATELLITE_RSSI_DISPLAY_THRESHOLDS, which uses it as its lower bound; the
     * default -127 equals the first default threshold.
     */
    protected static final int SATELLITE_RSSI_MIN = getSatelliteRssiMin();
    protected static final int[] DEFAULT_SATELLITE_RSSI_THRESHOLDS =
            new int[]{-127, -125, -123, -121};
    protected static final int[] SATELLITE_RSSI_DISPLAY_THRESHOLDS = getSatelliteThresholds();

    /**
     * Fixed at class load, after the threshold fields; the report getters that reach isHikingMode
     * are not called during static initialization, so they see this loaded value.
     */
    public static final boolean HIKING_MODE = TelephonyManagerEx.getDefault().isHikingOptimizationSupported();

    public static final int getSignalBarNumber() {
        return HyperOSCustFeatureResolve.getInt("signal_bar_number", 4);
    }

    protected static final boolean isSupportUpdateLevelByRsrpAndSinr() {
        return HyperOSCustFeatureResolve.getBoolean("support_update_level_by_rsrp_and_sinr", false);
    }

    protected static final int[] getNrSinrThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("nr_sinr_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, NR_SINR_MAX, NR_SINR_MIN, DEFAULT_NR_SINR_THRESHOLDS);
    }

    /**
     * On a CU customization test build the test key replaces the regular one outright; if it
     * yields null or an empty array, the default applies.
     */
    protected static final int[] getNrRsrpDisplayThresholds() {
        int[] thresholds = HyperOSCustFeatureResolve.getIntArray("nr_rsrp_display_thresholds");
        if (Build.IS_CU_CUSTOMIZATION_TEST) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("nr_rsrp_thresholds_for_cutest");
        }
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, NR_RSRP_MAX, NR_RSRP_MIN, DEFAULT_NR_RSRP_THRESHOLDS);
    }

    /**
     * Keys are taken in rising priority: the regular key, then the hiking key while isHikingMode
     * is true, then the CU test key, and the last assignment wins. A null or empty result falls
     * back to NR_RSRP_DISPLAY_THRESHOLDS rather than a built-in array.
     */
    protected static final int[] getNrRsrpReportThresholds() {
        int[] thresholds = HyperOSCustFeatureResolve.getIntArray("nr_rsrp_report_thresholds");
        if (isHikingMode()) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("nr_rsrp_report_thresholds_for_hiking_mode");
        }
        if (Build.IS_CU_CUSTOMIZATION_TEST) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("nr_rsrp_thresholds_for_cutest");
        }
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, NR_RSRP_MAX, NR_RSRP_MIN, NR_RSRP_DISPLAY_THRESHOLDS);
    }

    protected static final int[] getLteRssnrThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rssnr_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, LTE_RSSNR_MAX, LTE_RSSNR_MIN, DEFAULT_LTE_RSSNR_THRESHOLDS);
    }

    protected static final int[] getLteRsrpDisplayThresholds() {
        int[] thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rsrp_display_thresholds");
        if (Build.IS_CU_CUSTOMIZATION_TEST) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rsrp_thresholds_for_cutest");
        }
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, LTE_RSRP_MAX, LTE_RSRP_MIN, DEFAULT_LTE_RSRP_THRESHOLDS);
    }

    protected static final int[] getLteRsrpReportThresholds() {
        int[] thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rsrp_report_thresholds");
        if (isHikingMode()) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rsrp_report_thresholds_for_hiking_mode");
        }
        if (Build.IS_CU_CUSTOMIZATION_TEST) {
            thresholds = HyperOSCustFeatureResolve.getIntArray("lte_rsrp_thresholds_for_cutest");
        }
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, LTE_RSRP_MAX, LTE_RSRP_MIN, LTE_RSRP_DISPLAY_THRESHOLDS);
    }

    protected static final int[] getWcdmaRscpDisplayThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("wcdma_rscp_display_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, WCDMA_RSCP_MAX, WCDMA_RSCP_MIN, DEFAULT_WCDMA_RSCP_THRESHOLDS);
    }

    /**
     * A report table may be longer than the bar count; null, empty or invalid input yields the
     * WCDMA display table.
     */
    protected static final int[] getWcdmaRscpReportThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("wcdma_rscp_report_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, WCDMA_RSCP_MAX, WCDMA_RSCP_MIN, WCDMA_RSCP_DISPLAY_THRESHOLDS);
    }

    protected static final int[] getGsmRssiDisplayThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("gsm_rssi_display_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, GSM_RSSI_MAX, GSM_RSSI_MIN, DEFAULT_GSM_RSSI_THRESHOLDS);
    }

    protected static final int[] getGsmRssiReportThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("gsm_rssi_report_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, GSM_RSSI_MAX, GSM_RSSI_MIN, GSM_RSSI_DISPLAY_THRESHOLDS);
    }

    protected static final int[] getCdmaDisplayThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("cdma_display_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, CDMA_MAX, CDMA_MIN, DEFAULT_CDMA_THRESHOLDS);
    }

    protected static final int[] getCdmaReportThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("cdma_report_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, CDMA_MAX, CDMA_MIN, CDMA_DISPLAY_THRESHOLDS);
    }

    protected static final int[] getTdscdmaDisplayThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("tdscdma_display_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, TDSCDMA_MAX, TDSCDMA_MIN, DEFAULT_TDSCDMA_THRESHOLDS);
    }

    protected static final int[] getTdscdmaReportThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("tdscdma_report_thresholds");
        return getValidThresholds(THRESHOLD_TYPE_REPORT, thresholds, TDSCDMA_MAX, TDSCDMA_MIN, TDSCDMA_DISPLAY_THRESHOLDS);
    }

    protected static final int getSatelliteRssiMin() {
        return HyperOSCustFeatureResolve.getInt("satellite_rssi_min", -127);
    }
    /**
     * Checked against the customized minimum: with satellite_rssi_min at -125, a table starting at
     * -126 is rejected and the built-in default is returned unchecked.
     */
    protected static final int[] getSatelliteThresholds() {
        final int[] thresholds = HyperOSCustFeatureResolve.getIntArray("satellite_rssi_thresholds_for_cn");
        return getValidThresholds(THRESHOLD_TYPE_DISPLAY, thresholds, SATELLITE_RSSI_MAX, SATELLITE_RSSI_MIN, DEFAULT_SATELLITE_RSSI_THRESHOLDS);
    }

    /**
     * Returns the given array itself when it passes every check, otherwise defaultThresholds,
     * never a copy. Checks: max above min, length rules per type, first entry not below min, last
     * not above max, entries strictly rising. With 4 bars, {-125, -115, -110, -105} against
     * -140..-44 passes, while {-120, -110, -110, -100} fails on the repeated -110.
     */
    private static int[] getValidThresholds(int thresholdsType, final int[] thresholds, int max, int min, int[] defaultThresholds) {
        if (thresholds == null || thresholds.length < 1) {
            if (thresholdsType == THRESHOLD_TYPE_DISPLAY) {
                Rlog.w(LOG_TAG, "thresholds is null, use default thresholds: " + Arrays.toString(defaultThresholds));
            }
            return defaultThresholds;
        }
        boolean valid = max > min && (thresholdsType != THRESHOLD_TYPE_DISPLAY || thresholds.length == MIUI_NUM_SIGNAL_STRENGTH_BARS)
                && (thresholdsType != THRESHOLD_TYPE_REPORT || thresholds.length >= MIUI_NUM_SIGNAL_STRENGTH_BARS)
                && thresholds[0] >= min && thresholds[thresholds.length - 1] <= max;
        // Runs even after an earlier check failed; any equal or falling neighbour pair clears
        // valid.
        for (int i = 0; i < thresholds.length - 1; i++) {
            if (thresholds[i] >= thresholds[i + 1]) {
                valid = false;
                break;
            }
        }
        if (!valid) {
            Rlog.w(LOG_TAG, "thresholds is invalid: thresholds = " + Arrays.toString(thresholds) + ", max = " + max + ", min = " + min);
            return defaultThresholds;
        }
        return thresholds;
    }

    /**
     * True only when the device supports hiking optimization, an application context exists, and
     * the STATE_HIKING_IN bit is set in the global network_mode_state, which defaults to 0. A
     * state of 6 gives 6 & 4 = 4, true; a state of 3 gives 0, false.
     */
    public static boolean isHikingMode() {
        if (!HIKING_MODE) {
            return false;
        }
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return false;
        }
        final int networkModeState = Settings.Global
                .getInt(context.getContentResolver(), "network_mode_state", 0);
        Rlog.d(LOG_TAG, "networkModeState: " + networkModeState);
        return (networkModeState & STATE_HIKING_IN) == STATE_HIKING_IN;
    }
}
