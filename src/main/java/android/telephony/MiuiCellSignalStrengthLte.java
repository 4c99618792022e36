/*
 * Gives the LTE bar count by one of three paths. When the joint mode is enabled, it uses RSRP with
 * SINR. Otherwise it uses the boosted RSRP if that lies in [-140, -44], and RSSI on the GSM
 * thresholds if not.
 */
package android.telephony;

import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthLte extends MiuiCellSignalStrength {

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState,
            int rsrp, int rssi) {
        // Passes rssnr as 0.
        return updateLevel(configs, serviceState, rsrp, rssi, 0);
    }

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState,
            int rsrp, int rssi, int rssnr) {
        // A null serviceState means no boost.
        int rsrpBoost = serviceState != null ? serviceState.getArfcnRsrpBoost() : 0;
        int rsrpVal = rsrp + rsrpBoost;
        int miuiLevel;
        // This path passes the unboosted rsrp, so the ARFCN boost affects only the two fallback
        // paths.
        if (MiuiSignalStrengthUtils.isSupportUpdateLevelByRsrpAndSinr()) {
            miuiLevel = updateLevelByRsrpAndSinr(rsrp, rssnr,
                    MiuiSignalStrengthUtils.LTE_RSRP_DISPLAY_THRESHOLDS,
                    MiuiSignalStrengthUtils.LTE_RSSNR_THRESHOLDS,
                    -44, -140,
                    30, -20);
        } else if ((rsrpVal <= -44)
                && (rsrpVal >= -140)) {
            miuiLevel = updateLevelBySingleDimension(rsrpVal,
                    MiuiSignalStrengthUtils.LTE_RSRP_DISPLAY_THRESHOLDS,
                    -44, -140);
        } else {
            // Reached when the boosted RSRP lies outside [-140, -44]; the RSSI must then lie in
            // (-113, -51].
            miuiLevel = updateLevelBySingleDimension(rssi,
                    MiuiSignalStrengthUtils.GSM_RSSI_DISPLAY_THRESHOLDS,
                    -51, -113);
        }
        logD("updatelevel LTE: rsrpVal = " + rsrpVal + ", rssi = " + rssi + ", rssnr = " + rssnr
                + ", miuiLevel = " + miuiLevel);
        return miuiLevel;
    }
}
