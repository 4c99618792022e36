/*
 * Converts a raw radio measurement into a signal bar count for the per-technology subclasses. Each
 * input is checked against a half-open range (min, max] and threshold arrays that must have
 * exactly MIUI_NUM_SIGNAL_STRENGTH_BARS entries. Any null array, wrong length or out-of-range
 * input logs an error and gives level 0. Otherwise the search starts at the top bar and steps down
 * to the first bar whose threshold the input meets.
 */
package android.telephony;

import java.util.Arrays;

public class MiuiCellSignalStrength {
    protected static final boolean DBG = false;
    protected static final String LOG_TAG = MiuiCellSignalStrength.class.getSimpleName();

    /**
     * Both measurements must meet the same bar's thresholds, so the weaker one decides. For
     * example, with rsrp thresholds {-115,-105,-95,-85}, rsrp -100 alone reaches bar 2, and the
     * result drops below 2 if sinr misses sinrThresholds[1]. A value equal to rsrpMin or sinrMin
     * is rejected.
     */
    protected static int updateLevelByRsrpAndSinr(int rsrp, int sinr,
            int[] rsrpThresholds, int[] sinrThresholds,
            int rsrpMax, int rsrpMin, int sinrMax, int sinrMin) {
        int miuiLevel = 0;
        if (rsrpThresholds == null || sinrThresholds == null
                || rsrpThresholds.length != MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS
                || sinrThresholds.length != MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS
                || rsrp > rsrpMax || rsrp <= rsrpMin || sinr > sinrMax || sinr <= sinrMin) {
            logE("updateLevelByRsrpAndSinr error: "
                    + "rsrp = " + rsrp + ", sinr = " + sinr
                    + ", rsrpMax = " + rsrpMax + ", rsrpMin = " + rsrpMin
                    + ", sinrMax = " + sinrMax + ", sinrMin = " + sinrMin
                    + ", rsrpThresholds = " + Arrays.toString(rsrpThresholds)
                    + ", sinrThresholds = " + Arrays.toString(sinrThresholds));
            return miuiLevel;
        }

        // Step down from the top bar until both rsrp and sinr reach the level's thresholds.
        miuiLevel = rsrpThresholds.length;
        // The level starts at the bar count and only decreases, so the loop always ends through
        // one of the breaks.
        while (miuiLevel <= MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS) {
            if (miuiLevel <= 0) {
                break;
            }

            // Bar n uses index n-1, so thresholds[0] is the floor for one bar, and an input below
            // it gives level 0.
            if ((rsrp >= rsrpThresholds[miuiLevel -1])
                    && (sinr >= sinrThresholds[miuiLevel -1])) {
                break;
            }
            miuiLevel--;
        }
        logD("updateLevelByRsrpAndSinr: miuiLevel = " + miuiLevel);
        return miuiLevel;
    }

    /**
     * Example: with thresholds {-110,-100,-90,-80} and value -95, bars 4 and 3 fail because -95 is
     * below -80 and -90, and bar 2 passes, giving 2. A value equal to min is rejected with 0.
     */
    protected static int updateLevelBySingleDimension(int value,
            int[] thresholds, int max, int min) {
        int miuiLevel = 0;
        if (thresholds == null
                || thresholds.length != MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS
                || value > max || value <= min) {
            logE("updateLevelBySingleDimension error value = " + value
                    + ", max = " + max + ", min = " + min
                    + ", thresholds = " + Arrays.toString(thresholds));
            return miuiLevel;
        }

        // Step down from the top bar until the value reaches the level's threshold.
        miuiLevel = thresholds.length;
        while (miuiLevel <= MiuiSignalStrengthUtils.MIUI_NUM_SIGNAL_STRENGTH_BARS) {
            if (miuiLevel <= 0) {
                break;
            }
            if (value >= thresholds[miuiLevel -1]) {
                break;
            }
            miuiLevel--;
        }
        logD("updateLevelBySingleDimension: miuiLevel = " + miuiLevel);
        return miuiLevel;
    }

    protected static void logD(String string) {
        Rlog.d(LOG_TAG, string);
    }

    protected static void logI(String string) {
        Rlog.i(LOG_TAG, string);
    }

    protected static void logE(String string) {
        Rlog.e(LOG_TAG, string);
    }
}
