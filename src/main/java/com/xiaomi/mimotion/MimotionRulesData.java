/*
 * Holds one rule set: a version, an enable value, whitelist and blacklist package sets, and five
 * speed limits in dp for the rates 120, 60, 40, 30 and 24. A limit of -1 means it is unset.
 */
package com.xiaomi.mimotion;

import android.util.ArraySet;

public class MimotionRulesData {
    private static final int INVALID_VALUE = -1;
    private final ArraySet<String> whiteListPackages = new ArraySet<>();
    private final ArraySet<String> blackListPackages = new ArraySet<>();
    private int[] refreshRateSpeedLimits = null;
    private long version;
    private int enableMimotionOs;
    /**
     * Each limit starts at -1, which isInvalidSpeedLimit treats as missing.
     */
    private int speedLimitDp_120 = -1;
    private int speedLimitDp_60 = -1;
    private int speedLimitDp_40 = -1;
    private int speedLimitDp_30 = -1;
    private int speedLimitDp_24 = -1;

    public long getVersion() {
        return this.version;
    }

    public int shouldEnableMimotionOs() {
        return this.enableMimotionOs;
    }

    public ArraySet<String> getWhiteListPackages() {
        return this.whiteListPackages;
    }

    public ArraySet<String> getBlackListPackages() {
        return this.blackListPackages;
    }

    /**
     * Gives null unless all five limits are set. Otherwise it refills and returns one cached
     * six-element array, so each caller shares the same instance. For example, limits 135, 35, 15,
     * 5 and 1 give the array [135, 35, 15, 5, 1, 0], with 0 last.
     */
    public int[] getRefreshRateSpeedLimitsDp() {
        if (isInvalidSpeedLimit()) {
            return null;
        }
        if (this.refreshRateSpeedLimits == null) {
            this.refreshRateSpeedLimits = new int[6];
        }
        this.refreshRateSpeedLimits[0] = this.speedLimitDp_120;
        this.refreshRateSpeedLimits[1] = this.speedLimitDp_60;
        this.refreshRateSpeedLimits[2] = this.speedLimitDp_40;
        this.refreshRateSpeedLimits[3] = this.speedLimitDp_30;
        this.refreshRateSpeedLimits[4] = this.speedLimitDp_24;
        this.refreshRateSpeedLimits[5] = 0;
        return this.refreshRateSpeedLimits;
    }

    private boolean isInvalidSpeedLimit() {
        return this.speedLimitDp_120 == -1 || this.speedLimitDp_60 == -1 || this.speedLimitDp_40 == -1 || this.speedLimitDp_30 == -1 || this.speedLimitDp_24 == -1;
    }
}
