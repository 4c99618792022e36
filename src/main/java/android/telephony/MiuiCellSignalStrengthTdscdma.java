/*
 * Gives the TD-SCDMA bar count from RSCP alone, which must lie in (-120, -25]; rssi does not
 * change the result.
 */
package android.telephony;

import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthTdscdma extends MiuiCellSignalStrength {

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState,
            int rssi, int rscp) {
        int miuiLevel = updateLevelBySingleDimension(rscp,
                MiuiSignalStrengthUtils.TDSCDMA_DISPLAY_THRESHOLDS,
                -25, -120);
        logD("updateLevel TDSCDMA: rscp = " + rscp + ", miuiLevel=" + miuiLevel);
        return miuiLevel;
    }
}
