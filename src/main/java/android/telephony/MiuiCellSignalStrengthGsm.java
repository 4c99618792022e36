/*
 * Turns a GSM RSSI into a bar count with the shared single-threshold search. The normal path
 * accepts RSSI in (-113, -51].
 */
package android.telephony;

import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthGsm extends MiuiCellSignalStrength {

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState, int rssi) {
        int miuiLevel = updateLevelBySingleDimension(rssi,
                MiuiSignalStrengthUtils.GSM_RSSI_DISPLAY_THRESHOLDS,
                -51, -113);
        logD("updateLevel GSM: rssi=" + rssi + ", miuiLevel=" + miuiLevel);
        return miuiLevel;
    }

    /**
     * Keeps the -51 upper bound, but swaps in the satellite threshold array and SATELLITE_RSSI_MIN
     * as the lower bound.
     */
    public static int updateLevelForNtnMode(PersistableBundle configs, ServiceState serviceState, int rssi) {
        int miuiLevel = updateLevelBySingleDimension(rssi,
                MiuiSignalStrengthUtils.SATELLITE_RSSI_DISPLAY_THRESHOLDS,
                -51, MiuiSignalStrengthUtils.SATELLITE_RSSI_MIN);
        logD("updateLevelForNtnMode: rssi=" + rssi + ", miuiLevel=" + miuiLevel);
        return miuiLevel;
    }
}
