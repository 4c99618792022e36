package com.xiaomi.mimotion;

import android.content.Context;
import android.widget.FlingAnimationStub;

/**
 * Stand-in for the host framework's stub MimotionScrollOptimizerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class MimotionScrollOptimizerStub {
    /** A new instance of the impl registered for this stub, or null when none is. */
    public static MimotionScrollOptimizerStub newInstance() {
        return com.miui.base.MiuiStubRegistry.newInstance(MimotionScrollOptimizerStub.class);
    }

    public void initialize(Context context, FlingAnimationStub flingAnimationStub) {}
    public boolean isEnabled() { return false; }
    public boolean setRefreshRateByVelocity(float velocity) { return false; }
}
