package com.miui.gallery.cloudcontrol;

import com.miui.gallery.cloudcontrol.strategies.SyncStrategy;

/**
 * The strategies of the cloud-controlled configuration. This build fetches no configuration from the cloud
 * control server (see {@link CloudControlManager}), so each strategy is its default.
 */
public class CloudControlStrategyHelper {
    /** Whether the cloud control turns image segmentation on outside China: off, the default of the switch. */
    public static boolean isGlobalSegmentEnable() {
        return false;
    }

    private static volatile SyncStrategy sSyncStrategy;

    public static SyncStrategy getSyncStrategy() {
        if (sSyncStrategy == null) {
            sSyncStrategy = SyncStrategy.createDefault();
        }
        return sSyncStrategy;
    }
}
