/*
 * Gives the CDMA bar count as the weaker of the 1x level and the EVDO level. If either level is 0,
 * the other one is used. Both levels come only from the dBm reading, which must lie in (-120, 0]
 * against the shared CDMA thresholds.
 */
package android.telephony;

import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthCdma extends MiuiCellSignalStrength {

    public static int updateLevel(PersistableBundle configs, ServiceState serviceState,
            int cdmaDbm, int cdmaEcio, int evdoDbm, int evdoEcio, int evdoSnr) {
        int cdmaLevel = getCdmaLevel(cdmaDbm, cdmaEcio);
        int evdoLevel = getEvdoLevel(evdoDbm, evdoEcio, evdoSnr);
        int miuiLevel;
        // Examples: cdma 3 and evdo 2 give 2; cdma 0 and evdo 2 give 2; evdo 0 gives the cdma
        // level, even if that is also 0.
        if (evdoLevel == 0) {
            miuiLevel = cdmaLevel;
        } else if (cdmaLevel == 0) {
            miuiLevel = evdoLevel;
        } else {
            miuiLevel = cdmaLevel < evdoLevel ? cdmaLevel : evdoLevel;
        }
        logD("updateLevel CDMA: cdmaLevel=" + cdmaLevel + ", evdoLevel=" + evdoLevel
                + ", miuiLevel=" + miuiLevel);
        return miuiLevel;
    }

    public static int getCdmaLevel(int dbm, int ecio) {
        // Integer.MAX_VALUE and -1 are treated as no reading and return 0 without the error log
        // from the range check.
        if (dbm == Integer.MAX_VALUE || dbm == -1) {
            return 0;
        }
        int level = updateLevelBySingleDimension(dbm,
                MiuiSignalStrengthUtils.CDMA_DISPLAY_THRESHOLDS,
                0, -120);
        logD("getCdmaLevel=" + level);
        return level;
    }

    /**
     * EVDO reuses the 1x thresholds and range, so equal dBm values give equal levels.
     */
    public static int getEvdoLevel(int dbm, int ecio, int snr) {
        if (dbm == Integer.MAX_VALUE || dbm == -1) {
            return 0;
        }
        int levelEvdoDbm = updateLevelBySingleDimension(dbm,
                MiuiSignalStrengthUtils.CDMA_DISPLAY_THRESHOLDS,
                0, -120);
        logD("getEvdoLevel=" + levelEvdoDbm);
        return levelEvdoDbm;
    }
}
