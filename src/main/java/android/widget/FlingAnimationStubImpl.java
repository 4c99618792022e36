/*
 * Adjusts fling velocities for scrolling when the device supports scroller optimization.
 * initialize must run first: it fetches the mode and tuning values from
 * ScrollerOptimizationManager and registers a listener that reloads them. A reload that arrives
 * during a tracked fling waits until setFlingFlag reports the end of the fling.
 * getOptimizeOfVelocityY scales a new velocity, may boost it to carry on a fast fling in the same
 * direction, and caps it. The boost decision uses the abort count and time stamp that
 * abortAnimation and flywheel share.
 */
package android.widget;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.view.animation.AnimationUtils;

import miui.hardware.input.overscroller.ScrollerOptimizationConfig;
import miui.hardware.input.overscroller.ScrollerOptimizationManager;
import miui.os.DeviceFeature;

public class FlingAnimationStubImpl implements FlingAnimationStub {

    private static final String TAG = "FlingAnimationStubImpl";

    private boolean mIsOptimizeEnable = false;

    /**
     * Set only after the feature and context checks in initialize pass. isOptimizeEnable requires
     * it, so an uninitialized instance leaves velocities untouched.
     */
    private boolean mIsInitSuccess = false;

    /**
     * Live tuning values. They start equal to the DEFAULT_ constants below and are overwritten
     * from the app config when the scroller mode is 0.
     */
    private boolean mFlywheel = true;
    private int mFlywheelTimeIntervalThreshold = 500;
    private int mFlywheelVelocityThreshold1 = 3000;
    private int mFlywheelVelocityThreshold2 = 1000;
    private double mFlywheelParam1 = 0.0005;
    private double mFlywheelParam2 = 1.8;
    private int mFlywheelParam3 = 15000;
    private double mFlingVelocityScaled = 1.0;
    private int mFlingVelocityMaximum = 21000;

    private static final boolean DEFAULT_FLYWHEEL = true;
    private static final int DEFAULT_FLYWHEEL_TIME_INTERVAL_THRESHOLD = 500;
    private static final int DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD1 = 3000;
    private static final int DEFAULT_FLYWHEEL_VELOCITY_THRESHOLD2 = 1000;
    private static final double DEFAULT_FLYWHEEL_PARAM1 = 0.0005;
    private static final double DEFAULT_FLYWHEEL_PARAM2 = 1.8;
    private static final int DEFAULT_FLYWHEEL_PARAM3 = 15000;
    private static final double DEFAULT_FLING_VELOCITY_SCALED = 1.0;
    private static final int DEFAULT_FLING_VELOCITY_MAXIMUM = 21000;

    private int mFlingFlag = 0; // 0: not flinging, 1: flinging
    /**
     * Fling state as the config listener sees it; setFlingFlag updates it only while optimization
     * is disabled.
     */
    private boolean mIsFling = false;
    /**
     * Set when a config change arrives during a fling, so the reload runs once the fling ends.
     */
    private boolean mShouldUpdateConfig = false;

    /**
     * 0 takes the per-app config, 1 forces optimization on and -1 forces it off; any other value
     * leaves the enabled state as it was.
     */
    private int mScrollerMode = 0;

    private boolean mIsOverScrolled;

    private ScrollerOptimizationConfig mAppOptimizationConfig;

    private ScrollerOptimizationManager mScrollerOptimizationManager;

    ScrollerOptimizationManager.ConfigChangedListener  mConfigChangedListener;


    /**
     * When nonzero (read from sys.scrolleroptimization.debug), each loaded app config is logged.
     */
    private  int  mScrollerOptimizationDebug=0;

    private ConfigDataChangedListener mConfigDataChangedListener;

    public void initialize(Context context) {
        // Without device support or a context, mIsInitSuccess stays false and no listener is
        // registered.
        if (!DeviceFeature.SCROLLER_OPTIMIZATION_SUPPORT) {
            return;
        }

        if (context == null) {
            return;
        }

        mIsInitSuccess = true;

        mScrollerOptimizationDebug= SystemProperties.getInt("sys.scrolleroptimization.debug", 0);

        // Must be set before loadAndUpdateConfigData, which reads from it.
        mScrollerOptimizationManager = ScrollerOptimizationManager.getInstance();
        loadAndUpdateConfigData();
        // Reloads at once when no fling is tracked; otherwise it only marks the config as stale.
        mConfigChangedListener = ()->{
            if( !mIsFling ) {
                loadAndUpdateConfigData();
            } else {
                mShouldUpdateConfig = true;
            }
        };
        mScrollerOptimizationManager.registerConfigChangedListener(mConfigChangedListener);
    }

    public void setFlingFlag(int flag) {
        mFlingFlag = flag;
        if (isOptimizeEnable()) {
            //mark for optimization enable, not need switch mode when fling state switch.
        } else {
            // Only the 1-to-0 and 0-to-1 transitions change state, and the end of a fling applies
            // any reload the listener deferred.
            if( mIsFling && flag==0  ) {
                mIsFling = false;
                if( mShouldUpdateConfig )
                    loadAndUpdateConfigData();
            } else if (!mIsFling && flag==1) {
                mIsFling = true;
            }
        }
    }

    @Override
    public int getFlingFlag() {
        return mFlingFlag;
    }

    private void loadAndUpdateConfigData() {
        // The listener is told before the new values are read, so it runs while the previous
        // configuration is still in the fields.
        if( mConfigDataChangedListener!=null){
            mConfigDataChangedListener.onConfigChanged();
        }

        mShouldUpdateConfig = false;
        mScrollerMode =  mScrollerOptimizationManager.getScrollerMode();
        if( mScrollerOptimizationManager.isDebugEnable() ) {
            Log.i(TAG, "mScrollerMode:" + mScrollerMode);
        }
        if (mScrollerMode == 0) {
            mAppOptimizationConfig = mScrollerOptimizationManager.getAppOptimizationConfig();
            if( mScrollerOptimizationDebug!=0 )
                Log.i(TAG, "appScrollerOptimizationConfig:"+mAppOptimizationConfig);
            // A missing app config disables optimization but keeps the previous tuning values.
            if (mAppOptimizationConfig != null) {
                mIsOptimizeEnable = (mAppOptimizationConfig.getIsOptimizeEnable() == 1);
                mFlywheel = (mAppOptimizationConfig.getFlywheel() == 1);
                mFlywheelTimeIntervalThreshold = mAppOptimizationConfig.getFlywheelTimeIntervalThreshold();
                mFlywheelVelocityThreshold1 = mAppOptimizationConfig.getFlywheelVelocityThreshold1();
                mFlywheelVelocityThreshold2 = mAppOptimizationConfig.getFlywheelVelocityThreshold2();
                mFlywheelParam1 = mAppOptimizationConfig.getFlywheelParam1();
                mFlywheelParam2 = mAppOptimizationConfig.getFlywheelParam2();
                mFlywheelParam3 = mAppOptimizationConfig.getFlywheelParam3();
                mFlingVelocityScaled = mAppOptimizationConfig.getFlingVelocityScaled();
                mFlingVelocityMaximum = mAppOptimizationConfig.getFlingVelocityMaximum();
            } else {
                mIsOptimizeEnable = false;
            }
        } else if (mScrollerMode == 1) {
            // The forced modes change only the enabled state, not the tuning values.
            mIsOptimizeEnable = true;
        } else if (mScrollerMode == -1) {
            mIsOptimizeEnable = false;
        }
    }

    @Override
    public boolean isOptimizeEnable() {
        return mIsOptimizeEnable && mIsInitSuccess;
    }

    private int mAbortAnimationCount = 0;
    private long mFlywheelStamp;

    /**
     * Also ends the fling state; flywheel treats more than one abort since its last call as an
     * interrupted fling.
     */
    public void abortAnimation() {
        setFlingFlag(0);
        mAbortAnimationCount++;
    }

    public boolean flywheel() {
        if (!mFlywheel) {
            return false;
        }

        // Reset on every call that passes the mFlywheel check, so aborts count only between
        // consecutive flywheel calls.
        boolean abortAnimation = mAbortAnimationCount > 1;
        mAbortAnimationCount = 0;
        if (abortAnimation) {
            return false;
        }
        // Interval since the previous measurement. For example, a previous stamp of 1000 ms and a
        // current time of 1300 ms give 300, which is under the default 500. The stamp is not
        // refreshed when the abort check returns early, and the first call measures from zero.
        final long tempStamp = AnimationUtils.currentAnimationTimeMillis() - mFlywheelStamp;
        mFlywheelStamp = AnimationUtils.currentAnimationTimeMillis();
        return tempStamp < mFlywheelTimeIntervalThreshold;
    }

    public int getFlywheelVelocityThreshold() {
        return mFlywheelVelocityThreshold1;
    }

    public int getTouchFlywheelVelocityThreshold() {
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

    public void setOverScrolled(boolean overScrolled) {
        mIsOverScrolled = overScrolled;
    }

    @Override
    public boolean isOverScrolled() {
        return mIsOverScrolled;
    }

    // Scales the fling velocity, boosts it on quick repeated flings in the same direction, and caps it.
    public int getOptimizeOfVelocityY(float oldVelocityY, int velocityY) {
        // Returns the input unchanged unless the instance is initialized and enabled.
        if (!isOptimizeEnable()) {
            return velocityY;
        }
        int velocity = (int) Math.round(getFlingVelocityScaled() * velocityY);
        // flywheel() runs first in this chain, so its stamp and abort count update on every
        // optimized call. The boost also needs the same sign as the previous velocity, a previous
        // magnitude above threshold1 (default 3000) and a new magnitude above threshold2 (default
        // 1000).
        final boolean canTriggerFlywheel = flywheel()
                && (Math.signum(velocity) == Math.signum(oldVelocityY))
                && (Math.abs(oldVelocityY) > getFlywheelVelocityThreshold())
                && (Math.abs(velocity) > getTouchFlywheelVelocityThreshold());
        if (canTriggerFlywheel) {
            // With the defaults and an old velocity of 4000, 0.0005 * 4000^1.8 is about 1523,
            // which is under the 15000 cap. The result is about 5523 with the old velocity's sign,
            // and it replaces the scaled new velocity.
            final double temp = Math.min(getFlywheelParam1() * Math.pow(Math.abs(oldVelocityY), getFlywheelParam2()), getFlywheelParam3());
            final int originVelocityY = velocity;
            velocity = (int) Math.copySign(Math.abs(oldVelocityY) + temp, oldVelocityY);
            Log.d("OverScroller", "originVelocityY = " + originVelocityY + ", wheelVelocity = "+velocity + ", temp = "+temp);
        }
        // Caps the magnitude and keeps the sign; for example, -25000 with the default maximum
        // becomes -21000.
        return (int) Math.copySign(Math.min(getFlingVelocityMaximum(), Math.abs(velocity)), velocity);
    }

    interface ConfigDataChangedListener {
        void onConfigChanged();
    }

    /**
     * Holds a single listener, so a later registration replaces the earlier one.
     */
    public void registerConfigChangedListener(ConfigDataChangedListener listener){
        mConfigDataChangedListener = listener;
    }

}
