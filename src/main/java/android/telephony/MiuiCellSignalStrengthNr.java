/*
 * Gives the 5G NR bar count from CSI-RSRP in (-140, -44]. When the joint mode is enabled, CSI-SINR
 * in (-23, 40] must also meet the same bar's threshold.
 */
package android.telephony;

import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthNr extends MiuiCellSignalStrength {

    public static int updateLevel(PersistableBundle configs,
            ServiceState serviceState, int csiRsrp) {
        // Passes sinr as 0, which lies inside the accepted (-23, 40] range, so the joint path
        // still runs and the sinr threshold for each bar is compared against 0.
        return updateLevel(configs, serviceState, csiRsrp, 0);
    }

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState,
            int csiRsrp, int csiSinr) {
        int miuiLevel;
        if (MiuiSignalStrengthUtils.isSupportUpdateLevelByRsrpAndSinr()) {
            miuiLevel = updateLevelByRsrpAndSinr(csiRsrp, csiSinr,
                MiuiSignalStrengthUtils.NR_RSRP_DISPLAY_THRESHOLDS,
                MiuiSignalStrengthUtils.NR_SINR_THRESHOLDS,
                -44, -140,
                40, -23);
        } else {
            miuiLevel = updateLevelBySingleDimension(csiRsrp,
                MiuiSignalStrengthUtils.NR_RSRP_DISPLAY_THRESHOLDS,
                -44, -140);
        }
        logD("updateLevel NR: rsrp = " + csiRsrp + ", sinr = " + csiSinr
                + ", miuiLevel = " + miuiLevel);
        return miuiLevel;
    }
}
