/*
 * Holds per-app fling tuning values behind getters. Nothing in this class assigns them, so every
 * number reads 0, and the blacklist getter hands out its own empty list rather than a copy.
 */
package miui.hardware.input.overscroller;

/**
 * Stand-in for the vendor framework's per-app fling tuning that the scroller optimization service hands out
 * (vendor framework, which can't be had): the values that the fling impl reads. No service creates one here.
 */
public class ScrollerOptimizationConfig {
    private int mIsOptimizeEnable;
    private int mFlywheel;
    private int mFlywheelTimeIntervalThreshold;
    private int mFlywheelVelocityThreshold1;
    private int mFlywheelVelocityThreshold2;
    private double mFlywheelParam1;
    private double mFlywheelParam2;
    private int mFlywheelParam3;
    private double mFlingVelocityScaled;
    private int mFlingVelocityMaximum;
    private float mFriction;
    private float mVelocityThreshold;
    private int mFlingVelocityThreshold;
    private java.util.ArrayList<String> mActivityBlackList = new java.util.ArrayList<>();

    public int getIsOptimizeEnable() {
        return mIsOptimizeEnable;
    }

    public int getFlywheel() {
        return mFlywheel;
    }

    public int getFlywheelTimeIntervalThreshold() {
        return mFlywheelTimeIntervalThreshold;
    }

    public int getFlywheelVelocityThreshold1() {
        return mFlywheelVelocityThreshold1;
    }

    public int getFlywheelVelocityThreshold2() {
        return mFlywheelVelocityThreshold2;
    }

    public double getFlywheelParam1() {
        return mFlywheelParam1;
    }

    public double getFlywheelParam2() {
        return mFlywheelParam2;
    }

    public int getFlywheelParam3() {
        return mFlywheelParam3;
    }

    public double getFlingVelocityScaled() {
        return mFlingVelocityScaled;
    }

    public int getFlingVelocityMaximum() {
        return mFlingVelocityMaximum;
    }

    public float getFriction() {
        return mFriction;
    }

    public float getVelocityThreshold() {
        return mVelocityThreshold;
    }

    public int getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    public java.util.ArrayList<String> getActivityBlackList() {
        return mActivityBlackList;
    }
}
