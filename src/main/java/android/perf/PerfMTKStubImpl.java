/*
 * Picks one table of integer boost parameters when the object is built, by matching the
 * ro.product.device codename against a fixed switch, and hands that table out through
 * getBoostParamByDevice. Perf-lock and power-hint calls go to an MTKBoostFramework created in the
 * same constructor. The constructor must read the codename before initBoostParamByDevice runs,
 * because the switch keys on productName. Several codenames share one table, and a null or
 * unlisted codename gets the default table. The forwarding methods log and pass their arguments
 * through unchanged.
 */
package android.perf;

import android.os.SystemProperties;
import android.util.Log;

public class PerfMTKStubImpl implements PerfMTKStub {
    public static final String TAG = "PerfMTKStubImpl";

    /**
     * Fallback table for a null or unlisted codename. Every table in this class holds an even
     * number of entries, and getBoostParamByDevice hands each one out by reference, not as a copy.
     */
    private static final int[] mFBoostParamValDefault = {
        4194304, 1000000, 4194560, 1000000, 4194816, 1000000,
    };

    /**
     * Shortest table, with four entries; only the codename "matisse" selects it.
     */
    private static final int[] mFBoostParamValMatisse = {
        4194304, 1000000, 4194560, 1000000,
    };

    private static final int[] mFBoostParamValDaumier = {
        4194304, 1000000, 4194560, 1000000, 12582912, 39,
    };

    private static final int[] mFBoostParamValRubens = {
        4194304, 1000000, 4194560, 1000000, 4194816, 1000000,
    };

    private static final int[] mFBoostParamValXaga = {
        4194304, 1300000, 4194560, 1000000, 4194816, 1000000, 12582912, 6,
    };

    private static final int[] mFBoostParamValAres = {
        4194304, 1450000, 4194560, 1046000, 4194816, 1108000,
        16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValPissarro = {
        4194304, 1407000, 4194560, 1300000, 16777216, 18, 12582912, 20,
    };

    /**
     * Besides rock and stone, the codenames camellia and camellian also select this table.
     */
    private static final int[] mFBoostParamValRock = {
        4194304, 1500000, 4194560, 1600000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValBiloba = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValEvergo = {
        4194304, 2000000, 4194560, 2400000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValSelene = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValViva = {
        4194304, 2000000, 4194560, 2433000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValFire = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    /**
     * Longest table, with twelve entries, selected only for the codename pearl.
     */
    private static final int[] mFBoostParamValPearl = {
        4194304, 2000000, 4194560, 1000000, 4194816, 1000000, 16777216, 0, 12582912, 0,
        21168384, 8,
    };

    private static final int[] mFBoostParamValLight = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValLake = {
        4194304, 1700000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValRuby = {
        4194304, 1503000, 4194560, 1660000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValTides = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValAir = {
        4194304, 1800000, 4194560, 2200000, 12582912, 6,
    };

    private static final int[] mFBoostParamValRothko = {
        4194304, 500000, 4194560, 1200000, 4194816, 1200000,
    };

    private static final int[] mFBoostParamValMalachite = {
        4194304, 1500000, 4194560, 1700000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValLapis = {
        4194304, 1500000, 4194560, 1800000, 16777216, 0, 12582912, 0,
    };

    private static final int[] mFBoostParamValTanzanite = {
        4194304, 2000000, 4194560, 2200000, 16777216, 0, 12582912, 0, 268437248, 16129,
    };

    private static final int[] mFBoostParamValKoto = {
        4194304, 2000000, 4194560, 2200000, 16777216, 0, 12582912, 0, 268437248, 16129,
    };

    private static final int[] mFBoostParamSpark = {
        4194304, 1800000, 4194560, 2000000, 16777216, 0, 12582912, 0, 268437248, 16129,
    };

    /**
     * Unlike every other table, which starts with 4194304, the Dali and Turner tables start with a
     * different entry; each is selected by a single codename.
     */
    private static final int[] mFBoostParamValDali = {
        12632576, 18743356, 12632832, 771, 20988160, 1, 20988672, 0, 20988928, 1,
    };

    private static final int[] mFBoostParamValTurner = {
        12632576, 18743356, 12632832, 771, 20988160, 1, 20988672, 0, 20988928, 1,
    };

    /**
     * Assigned once, by initBoostParamByDevice from the constructor. Every branch of that method
     * assigns one of the static tables, so the field is non-null after construction.
     */
    private int[] mFBoostParamVal;

    /**
     * Device codename read once from the ro.product.device system property; the switch in
     * initBoostParamByDevice matches on it.
     */
    private final String productName;
    /**
     * Backend for every lock and hint call; created in the constructor and not reassigned anywhere
     * in this class.
     */
    private MTKBoostFramework mBoost;


    /**
     * Order matters: productName must be assigned before initBoostParamByDevice, which reads it.
     */
    public PerfMTKStubImpl() {
        productName = SystemProperties.get("ro.product.device");
        mBoost = new MTKBoostFramework();
        initBoostParamByDevice();
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the table
     * for every instance in the process. Concatenating an int[] logs its type and identity hash,
     * not its entries.
     */
    public int[] getBoostParamByDevice() {
        if (mFBoostParamVal != null) Log.d(TAG, "getBoostParamByDevice: mFBoostParamVal = " + mFBoostParamVal.toString());
        return mFBoostParamVal;
    }
    /**
     * Passes the duration and the varargs list straight to MTKBoostFramework and returns its
     * result unchanged.
     */
    public int perfLockAcquire(int duration, int...list) {
        Log.d(TAG, "perfLockAcquire");
        return mBoost.perfLockAcquire(duration, list);
    }
    // Picks the boost parameters for the device codename, falling back to the defaults.
    private void initBoostParamByDevice() {
        Log.d(TAG, "initBoostParamByDevice");
        // Guards the switch, since switching on a null String throws NullPointerException; null
        // goes straight to the default table.
        if (productName == null) {
            mFBoostParamVal = mFBoostParamValDefault;
        } else {
            // Codenames match exactly and case-sensitively: for example "xagapro" picks the Xaga
            // table, while "Xaga", or any name not listed, reaches the default branch.
            switch (productName) {
                case "matisse": mFBoostParamVal = mFBoostParamValMatisse; break;
                case "rubens": mFBoostParamVal = mFBoostParamValRubens; break;
                case "xaga": case "xagain": case "xagapro": case "xagaproin":
                    mFBoostParamVal = mFBoostParamValXaga; break;
                case "daumier": mFBoostParamVal = mFBoostParamValDaumier; break;
                case "ares": case "aresin": case "chopin": case "amber":
                    mFBoostParamVal = mFBoostParamValAres; break;
                case "pissarro": case "pissarropro": case "pissarroin": case "pissarroinpro":
                    mFBoostParamVal = mFBoostParamValPissarro; break;
                case "rock": case "stone":
                    mFBoostParamVal = mFBoostParamValRock; break;
                case "rosemary": case "secret": case "maltose": case "biloba":
                    mFBoostParamVal = mFBoostParamValBiloba; break;
                // These two codenames reuse the Rock table rather than a table of their own.
                case "camellia": case "camellian":
                    mFBoostParamVal = mFBoostParamValRock; break;
                case "evergreen": case "evergo": case "opal": case "gold": case "iron":
                    mFBoostParamVal = mFBoostParamValEvergo; break;
                case "earth": case "aether": case "gale": case "gust": case "selene":
                    mFBoostParamVal = mFBoostParamValSelene; break;
                case "miel": case "vida": case "fleur": case "obsidian": case "emerald":
                case "viva":
                    mFBoostParamVal = mFBoostParamValViva; break;
                case "fire": case "heat":
                    mFBoostParamVal = mFBoostParamValFire; break;
                case "pearl":
                    mFBoostParamVal = mFBoostParamValPearl; break;
                case "ruby": case "rubyplus": case "rubypro":
                    mFBoostParamVal = mFBoostParamValRuby; break;
                case "light": case "thunder": case "lightcm":
                    mFBoostParamVal = mFBoostParamValLight; break;
                case "pond": case "lake":
                    mFBoostParamVal = mFBoostParamValLake; break;
                case "spark": case "flare":
                    mFBoostParamVal = mFBoostParamSpark; break;
                case "moon": case "tides":
                    mFBoostParamVal = mFBoostParamValTides; break;
                case "air": case "atmos":
                    mFBoostParamVal = mFBoostParamValAir; break;
                case "rothko": mFBoostParamVal = mFBoostParamValRothko; break;
                case "tanzanite": mFBoostParamVal = mFBoostParamValTanzanite; break;
                case "dali": mFBoostParamVal = mFBoostParamValDali; break;
                case "malachite": mFBoostParamVal = mFBoostParamValMalachite; break;
                case "taiko": case "koto": mFBoostParamVal = mFBoostParamValKoto; break;
                case "turner": mFBoostParamVal = mFBoostParamValTurner; break;
                case "lapis": mFBoostParamVal = mFBoostParamValLapis; break;
                default: mFBoostParamVal = mFBoostParamValDefault; break;
            }
        }
    }

    /**
     * Takes no handle, unlike perfLockReleaseHandler, and returns whatever the backend's
     * no-argument release returns.
     */
    public int perfLockRelease() {
        Log.d(TAG, "perfLockRelease");
        return mBoost.perfLockRelease();
    }

    /**
     * Forwards hint and data unchanged and returns the backend's result.
     */
    public int mtkPowerHint(int hint, int data) {
        Log.d(TAG, "mtkPowerHint");
        return mBoost.mtkPowerHint(hint, data);
    }

    public int perfLockReleaseHandler(int handle) {
        Log.d(TAG, "perfLockReleaseHandler: " + handle);
        // Only positive handles are forwarded. For a handle of zero or below the method returns -1
        // and never calls the backend.
        if (handle > 0)
            return mBoost.perfLockReleaseHandler(handle);
        else
            return -1;
    }
}
