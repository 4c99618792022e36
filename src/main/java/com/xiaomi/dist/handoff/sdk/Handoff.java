package com.xiaomi.dist.handoff.sdk;

import android.app.Activity;

import handoff.HandoffLog;

/**
 * xiaomi handoff sdk
 */
public final class Handoff {

    /**
     * 通过activity创建 HandoffSession
     *
     * @param activity activity
     * @return HandoffSession.Builder
     */
    public static HandoffSession.Builder from(Activity activity) {
        // A null activity throws NullPointerException here, before the Builder's own null check.
        HandoffLog.log("Handoff", "from:%s", new Object[]{activity.getClass().getName()});
        return new HandoffSession.Builder(activity);
    }
}
