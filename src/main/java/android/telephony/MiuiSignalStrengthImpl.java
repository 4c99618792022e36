/*
 * Computes signal bars and modem reporting thresholds for Android cellular signal strength.
 * updateLevel reads the raw values of the primary CellSignalStrength and hands them to a
 * per-technology helper. The threshold methods substitute alternative tables for LTE and NR RSRP
 * and SINR/RSSNR reporting and display. The two criteria builders append SignalThresholdInfo
 * entries to a caller-supplied list: one draws on carrier config and falls back per entry to the
 * nested default tables, the other uses those default tables alone. None of the methods keep state
 * between calls.
 */
package android.telephony;

import android.os.PersistableBundle;

import com.android.telephony.Rlog;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import miui.os.Build;

/**
 * Holds no instance fields, so every method depends only on its arguments, the build flag and the
 * shared threshold tables.
 */
public class MiuiSignalStrengthImpl implements MiuiSignalStrengthStub.IMiuiSignalStrength {
    private static final String TAG = "MiuiSignalStrengthImpl";

    public int updateLevel(PersistableBundle cc, ServiceState ss, CellSignalStrength primary) {
        int level = 0;
        // A missing input yields level 0. A CellSignalStrength subclass not matched below also
        // falls through with level 0.
        if (cc == null || ss == null || primary == null) {
            return 0;
        }
        if (primary instanceof CellSignalStrengthCdma) {
            CellSignalStrengthCdma cdmaPrimary = (CellSignalStrengthCdma) primary;
            level = MiuiCellSignalStrengthCdma.updateLevel(cc, ss, cdmaPrimary.getCdmaDbm(), cdmaPrimary.getCdmaEcio(), cdmaPrimary.getEvdoDbm(), cdmaPrimary.getEvdoEcio(), cdmaPrimary.getEvdoSnr());
        } else if (primary instanceof CellSignalStrengthGsm) {
            CellSignalStrengthGsm gsmPrimary = (CellSignalStrengthGsm) primary;
            // A GSM signal in NTN mode is scored by a separate helper. Both helpers receive only
            // the RSSI.
            level = gsmPrimary.isNtnMode() ? MiuiCellSignalStrengthGsm.updateLevelForNtnMode(cc, ss, gsmPrimary.getRssi()) : MiuiCellSignalStrengthGsm.updateLevel(cc, ss, gsmPrimary.getRssi());
        } else if (primary instanceof CellSignalStrengthLte) {
            CellSignalStrengthLte ltePrimary = (CellSignalStrengthLte) primary;
            level = MiuiCellSignalStrengthLte.updateLevel(cc, ss, ltePrimary.getRsrp(), ltePrimary.getRssi(), ltePrimary.getRssnr());
        } else if (primary instanceof CellSignalStrengthNr) {
            CellSignalStrengthNr nrPrimary = (CellSignalStrengthNr) primary;
            level = MiuiCellSignalStrengthNr.updateLevel(cc, ss, nrPrimary.getSsRsrp(), nrPrimary.getSsSinr());
        } else if (primary instanceof CellSignalStrengthWcdma) {
            CellSignalStrengthWcdma wcdmaPrimary = (CellSignalStrengthWcdma) primary;
            level = MiuiCellSignalStrengthWcdma.updateLevel(cc, ss, wcdmaPrimary.getRssi(), wcdmaPrimary.getRscp());
        } else if (primary instanceof CellSignalStrengthTdscdma) {
            CellSignalStrengthTdscdma tdscdmaPrimary = (CellSignalStrengthTdscdma) primary;
            level = MiuiCellSignalStrengthTdscdma.updateLevel(cc, ss, tdscdmaPrimary.getRssi(), tdscdmaPrimary.getRscp());
        }
        return level;
    }

    public int[] getOptimizedThresholds(int hysteresisDb, int measurementType, int[] thresholds) {
        // Non-international builds, and arrays shorter than two entries, get their thresholds back
        // untouched. The hysteresis check below reads thresholds[1], so the length test has to
        // come first.
        if (!Build.IS_INTERNATIONAL_BUILD || thresholds.length < 2) {
            return thresholds;
        }
        // The array is shifted if either the lowered first threshold stays in range or the
        // hysteresis is smaller than the first gap. For example, {-125, -115, -110, -105} with
        // hysteresis 2 and type 3 passes because -127 lies in range.
        if (!isValidThreshold(measurementType, thresholds[0] - hysteresisDb) && !isValidHysteresisDb(hysteresisDb, thresholds)) {
            return thresholds;
        }
        // Lowers each threshold by the hysteresis in place, where the result stays in range
        int[] optimizedThresholds = thresholds;
        // Continuing the example, the array becomes {-127, -117, -112, -107}. A value whose
        // lowered form would fall below -140 keeps its old value, which can break the ascending
        // order. The returned array is the caller's own array.
        for (int i = 0; i < optimizedThresholds.length; i++) {
            if (isValidThreshold(measurementType, optimizedThresholds[i] - hysteresisDb)) {
                optimizedThresholds[i] = optimizedThresholds[i] - hysteresisDb;
            }
        }
        return optimizedThresholds;
    }

    /**
     * Only types 3 and 6 (LTE RSRP and NR SS-RSRP) have a range, -140 to -44 dBm inclusive. Every
     * other type is reported invalid, so the loop above never changes its values.
     */
    private boolean isValidThreshold(int measurementType, int threshold) {
        switch (measurementType) {
            case 3:
                if (threshold >= -140 && threshold <= -44) {
                    return true;
                }
                return false;
            case 6:
                if (threshold >= -140 && threshold <= -44) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isValidHysteresisDb(int hysteresisDb, int[] thresholds) {
        // For example, {-125, -115} has a gap of 10, so a hysteresis of 9 passes and 10 does not.
        return hysteresisDb < thresholds[1] - thresholds[0];
    }

    public int getSignalBarNumber() {
        return MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS;
    }

    /**
     * Matches the RAN and measurement pair, such as 6 with 6 for NR SS-RSRP, or 3 with 5 for LTE
     * RSSNR. It returns the table used to ask the modem for reports. Any other pair returns the
     * caller's thresholds as given.
     */
    public int[] getSignalReportThresholds(int ran, int measurementType, int[] thresholds) {
        int[] tempThresholds = null;
        if (ran == 6 && measurementType == 6) {
            tempThresholds = MiuiSignalStrengthUtils.getNrRsrpReportThresholds();
        } else if (ran == 6 && measurementType == 8) {
            tempThresholds = MiuiSignalStrengthUtils.NR_SINR_THRESHOLDS;
        } else if (ran == 3 && measurementType == 3) {
            tempThresholds = MiuiSignalStrengthUtils.getLteRsrpReportThresholds();
        } else if (ran == 3 && measurementType == 5) {
            tempThresholds = MiuiSignalStrengthUtils.LTE_RSSNR_THRESHOLDS;
        }
        return tempThresholds != null ? tempThresholds : thresholds;
    }

    /**
     * Differs from the reporting lookup only for RSRP, where fixed display tables replace the
     * report tables. The SINR and RSSNR entries return the same arrays in both methods.
     */
    public int[] getSignalDisplayThresholds(int ran, int measurementType, int[] thresholds) {
        int[] tempThresholds = null;
        if (ran == 6 && measurementType == 6) {
            tempThresholds = MiuiSignalStrengthUtils.NR_RSRP_DISPLAY_THRESHOLDS;
        } else if (ran == 6 && measurementType == 8) {
            tempThresholds = MiuiSignalStrengthUtils.NR_SINR_THRESHOLDS;
        } else if (ran == 3 && measurementType == 3) {
            tempThresholds = MiuiSignalStrengthUtils.LTE_RSRP_DISPLAY_THRESHOLDS;
        } else if (ran == 3 && measurementType == 5) {
            tempThresholds = MiuiSignalStrengthUtils.LTE_RSSNR_THRESHOLDS;
        }
        return tempThresholds != null ? tempThresholds : thresholds;
    }

    /**
     * Appends to the list without clearing it, so calling twice duplicates entries. It always
     * returns true. GSM RSSI and WCDMA RSCP are always added and enabled.
     */
    public boolean updateReportingCriteria(boolean isValidRadioHalVersion, PersistableBundle carrierConfig, List<SignalThresholdInfo> signalThresholdInfos) {
        signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(1, MiuiSignalStrengthUtils.getGsmRssiReportThresholds(), AccessNetworkThresholds.GERAN, 1, true));
        signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(2, MiuiSignalStrengthUtils.getWcdmaRscpReportThresholds(), AccessNetworkThresholds.UTRAN, 2, true));
        // Bit mask of enabled LTE measurements: 1 = RSRP, 2 = RSRQ, 4 = RSSNR
        int lteMeasurementDefined = carrierConfig.getInt("parameters_used_for_lte_signal_bar_int");
        signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(3, MiuiSignalStrengthUtils.getLteRsrpReportThresholds(), AccessNetworkThresholds.EUTRAN_RSRP, 3, (lteMeasurementDefined & 1) != 0));
        // Without a valid radio HAL version, only the GSM, WCDMA and LTE RSRP entries are added.
        if (isValidRadioHalVersion) {
            int[] lteRsrqThresholds = carrierConfig.getIntArray("lte_rsrq_thresholds_int_array");
            // RSRQ thresholds come only from carrier config. The entry is skipped when the key is
            // absent, not defaulted.
            if (lteRsrqThresholds != null) {
                signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(4, lteRsrqThresholds, AccessNetworkThresholds.EUTRAN_RSRQ, 3, (lteMeasurementDefined & 2) != 0));
            }
            signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(5, MiuiSignalStrengthUtils.LTE_RSSNR_THRESHOLDS, AccessNetworkThresholds.EUTRAN_RSSNR, 3, (lteMeasurementDefined & 4) != 0));
            // Bit mask of enabled NR measurements: 1 = SS-RSRP, 2 = SS-RSRQ, 4 = SS-SINR
            int nrMeasurementDefined = carrierConfig.getInt("parameters_use_for_5g_nr_signal_bar_int", 1);
            signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(6, MiuiSignalStrengthUtils.getNrRsrpReportThresholds(), AccessNetworkThresholds.NGRAN_SSRSRP, 6, (nrMeasurementDefined & 1) != 0));
            int[] nrRsrqThresholds = carrierConfig.getIntArray("5g_nr_ssrsrq_thresholds_int_array");
            if (nrRsrqThresholds != null) {
                signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(7, nrRsrqThresholds, AccessNetworkThresholds.NGRAN_SSRSRQ, 6, (nrMeasurementDefined & 2) != 0));
            }
            signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(8, MiuiSignalStrengthUtils.NR_SINR_THRESHOLDS, AccessNetworkThresholds.NGRAN_SSSINR, 6, (nrMeasurementDefined & 4) != 0));
            int[] wcdmaEcnoThresholds = carrierConfig.getIntArray("wcdma_ecno_thresholds_int_array");
            if (wcdmaEcnoThresholds != null) {
                // ECNO is added disabled whenever carrier config supplies it.
                signalThresholdInfos.add(validateAndCreateSignalThresholdInfo(9, wcdmaEcnoThresholds, AccessNetworkThresholds.UTRAN_ECNO, 2, false));
            }
        }
        Rlog.i(TAG, "updateReportingCriteria: signalThresholdInfos: " + signalThresholdInfos.toString());
        return true;
    }

    /**
     * Builds an entry from the given thresholds. If the builder throws any Exception, for instance
     * on a null or invalid array, it rebuilds with the default table. The fallback keeps the same
     * type, RAN and enabled flag, and records an anomaly under a fixed UUID. An exception from the
     * fallback build itself is not caught.
     */
    private static SignalThresholdInfo validateAndCreateSignalThresholdInfo(int measurementType, int[] thresholds, int[] defaultThresholds, int ran, boolean isEnabled) {
        SignalThresholdInfo signalThresholdInfo;
        try {
            signalThresholdInfo = new SignalThresholdInfo.Builder().setSignalMeasurementType(measurementType).setThresholds(thresholds, true).setRadioAccessNetworkType(ran).setIsEnabled(isEnabled).build();
        } catch (Exception e) {
            SignalThresholdInfo defaultSignalThresholdInfo = new SignalThresholdInfo.Builder().setSignalMeasurementType(measurementType).setThresholds(defaultThresholds).setRadioAccessNetworkType(ran).setIsEnabled(isEnabled).build();
            AnomalyReporter.reportAnomaly(UUID.fromString("28232bc4-78ff-447e-b597-7c054c802407"), "Invalid parameter to generate SignalThresholdInfo: measurementType=" + measurementType + ", thresholds=" + Arrays.toString(thresholds) + ", RAN=" + ran + ", isEnabled=" + isEnabled + ". Replaced with default thresholds: " + Arrays.toString(defaultThresholds));
            signalThresholdInfo = defaultSignalThresholdInfo;
        }
        return signalThresholdInfo;
    }

    /**
     * Takes every threshold from the nested default tables, with no carrier config and no
     * try/catch. Enabled by default are GSM, WCDMA, LTE RSRP, CDMA, LTE RSSNR and NR SS-RSRP. LTE
     * RSRQ, NR SS-RSRQ, NR SS-SINR and WCDMA ECNO are added disabled.
     */
    public boolean setDefaultSignalStrengthReportingCriteria(boolean isValidRadioHalVersion, List<SignalThresholdInfo> signalThresholdInfos) {
        signalThresholdInfos.add(createSignalThresholdsInfo(1, AccessNetworkThresholds.GERAN, 1, true));
        signalThresholdInfos.add(createSignalThresholdsInfo(2, AccessNetworkThresholds.UTRAN, 2, true));
        signalThresholdInfos.add(createSignalThresholdsInfo(3, AccessNetworkThresholds.EUTRAN_RSRP, 3, true));
        // CDMA reuses measurement type 1 and pairs it with RAN 4.
        signalThresholdInfos.add(createSignalThresholdsInfo(1, AccessNetworkThresholds.CDMA2000, 4, true));
        if (isValidRadioHalVersion) {
            signalThresholdInfos.add(createSignalThresholdsInfo(4, AccessNetworkThresholds.EUTRAN_RSRQ, 3, false));
            signalThresholdInfos.add(createSignalThresholdsInfo(5, AccessNetworkThresholds.EUTRAN_RSSNR, 3, true));
            signalThresholdInfos.add(createSignalThresholdsInfo(6, AccessNetworkThresholds.NGRAN_SSRSRP, 6, true));
            signalThresholdInfos.add(createSignalThresholdsInfo(7, AccessNetworkThresholds.NGRAN_SSRSRQ, 6, false));
            signalThresholdInfos.add(createSignalThresholdsInfo(8, AccessNetworkThresholds.NGRAN_SSSINR, 6, false));
            signalThresholdInfos.add(createSignalThresholdsInfo(9, AccessNetworkThresholds.UTRAN_ECNO, 2, false));
        }
        Rlog.i(TAG, "setDefaultSignalStrengthReportingCriteria: signalThresholdInfos: " + signalThresholdInfos.toString());
        return true;
    }

    private static SignalThresholdInfo createSignalThresholdsInfo(int measurementType, int[] thresholds, int ran, boolean isEnabled) {
        return new SignalThresholdInfo.Builder().setSignalMeasurementType(measurementType).setThresholds(thresholds, true).setRadioAccessNetworkType(ran).setIsEnabled(isEnabled).build();
    }

    /**
     * Default tables used by both criteria builders. Each holds four ascending values, and the
     * error path of validateAndCreateSignalThresholdInfo falls back to them.
     */
    private static final class AccessNetworkThresholds {
        public static final int[] GERAN = {-113, -103, -97, -91};
        public static final int[] UTRAN = {-113, -105, -99, -91};
        public static final int[] EUTRAN_RSRP = {-125, -115, -110, -105};
        public static final int[] EUTRAN_RSRQ = {-20, -17, -14, -11};
        public static final int[] EUTRAN_RSSNR = {-3, 1, 5, 13};
        public static final int[] CDMA2000 = {-105, -90, -75, -65};
        public static final int[] NGRAN_SSRSRP = {-125, -115, -110, -105};
        public static final int[] NGRAN_SSRSRQ = {-31, -19, -7, 6};
        public static final int[] NGRAN_SSSINR = {-5, 5, 15, 30};
        public static final int[] UTRAN_ECNO = {-24, -14, -6, 1};
    }
}
