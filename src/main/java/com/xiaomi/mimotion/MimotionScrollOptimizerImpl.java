/*
 * Picks a display refresh rate from a scroll velocity and passes it to MimotionManagerStub as this
 * object's preference. initialize must run before any velocity is handled. It reads the display
 * density, replaces the default dp limits with cloud limits when these exist, scales the limits to
 * pixel thresholds, and stores the fling stub that calculateRefreshRate uses. The limit arrays are
 * static, so the most recent initialize call sets the thresholds for every instance.
 */
package com.xiaomi.mimotion;

import android.content.Context;
import android.os.IBinder;
import android.view.MimotionManagerStub;
import android.widget.FlingAnimationStub;

public class MimotionScrollOptimizerImpl extends MimotionScrollOptimizerStub {
    private static final int DEFAULT_CURRENT_REFRESH_RATE = -1;
    private static final String TAG = "MimotionScrollOptimizerImpl";
    private static int[] sRefreshRateList;
    private static float[] sRefreshRateSpeedLimits;
    private static int[] sRefreshRateSpeedLimitsDp;
    private Context mContext;
    private float mDensity;
    private IBinder mDisplayManager;
    private FlingAnimationStub mFlingAnimationStub;
    private boolean mInitialized;
    private boolean mIsOverScrolled;
    private String mPackageName;
    private float mRealTimeVelocity;
    private int mCurrentRefreshRate = -1;

    static {
        sRefreshRateList = null;
        // Parallel to the speed limits: rate i applies when velocity exceeds limit i. The last
        // rate, 0, is the fallback.
        sRefreshRateList = new int[]{120, 60, 40, 30, 24, 0};
        sRefreshRateSpeedLimits = null;
        sRefreshRateSpeedLimitsDp = null;
        // Default thresholds in dp, in the same order as sRefreshRateList.
        sRefreshRateSpeedLimitsDp = new int[]{135, 35, 15, 5, 1, 0};
    }

    @Override // com.xiaomi.mimotion.MimotionScrollOptimizerStub
    public boolean setRefreshRateByVelocity(float velocity) {
        int refreshRate = calculateRefreshRate(velocity);
        return MimotionManagerStub.getInstance().setPreferredRefreshRate(this, refreshRate);
    }

    /**
     * With density 3, the thresholds are 405, 105, 45, 15, 3 and 0. A velocity of 200 first
     * exceeds 105 at index 1, which gives 60. A velocity of 2 exceeds only the final 0, which
     * gives 0. A negative velocity exceeds none, so it keeps the fallback of 0.
     */
    private int calculateRefreshRate(float v) {
        int[] refreshRateList = sRefreshRateList;
        int tempRefreshRate = refreshRateList[refreshRateList.length - 1];
        if (v == 0.0f) {
            return tempRefreshRate;
        }
        // While over-scrolled, any nonzero velocity uses the highest rate at index 0.
        if (this.mFlingAnimationStub.isOverScrolled()) {
            return sRefreshRateList[0];
        }
        // Use the first refresh rate whose speed limit the velocity exceeds.
        for (int i = 0; i < sRefreshRateSpeedLimits.length; i++) {
            if (v > sRefreshRateSpeedLimits[i]) {
                tempRefreshRate = sRefreshRateList[i];
                return tempRefreshRate;
            }
        }
        return tempRefreshRate;
    }

    @Override // com.xiaomi.mimotion.MimotionScrollOptimizerStub
    public boolean isEnabled() {
        // True only when both the local switch and the cloud flag are on.
        return MimotionManagerStub.getInstance().isEnabled() && MimotionCloudConfig.getInstance().isMimotionEnabled();
    }

    private void getCloudConfig() {
        int[] cloudSpeedLimitsDp = MimotionCloudConfig.getInstance().getRefreshRateSpeedLimitsDp();
        // A null result from the cloud keeps the current dp limits.
        if (cloudSpeedLimitsDp != null) {
            sRefreshRateSpeedLimitsDp = cloudSpeedLimitsDp;
        }
    }

    @Override // com.xiaomi.mimotion.MimotionScrollOptimizerStub
    public void initialize(Context context, FlingAnimationStub flingAnimationStub) {
        this.mDensity = context.getResources().getDisplayMetrics().density;
        getCloudConfig();
        // Converts dp to pixels, so that limits compare with velocities measured in pixels.
        sRefreshRateSpeedLimits = new float[sRefreshRateSpeedLimitsDp.length];
        for (int i = 0; i < sRefreshRateSpeedLimitsDp.length; i++) {
            sRefreshRateSpeedLimits[i] = sRefreshRateSpeedLimitsDp[i] * this.mDensity;
        }
        this.mFlingAnimationStub = flingAnimationStub;
    }
}
