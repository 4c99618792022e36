/*
 * Drives an optimized fling for vertical scrollers. It computes fling distance and duration from
 * an exponential friction model, and on each animation frame produces a new position and velocity.
 * In mode 0 these come from that decay; in mode 1 they come from a fixed cubic Bezier easing of
 * the spline's distance. A frame clock adjuster turns animation timestamps into even steps of one
 * frame interval, so positions advance uniformly. initialize must run first: it reads per-app
 * tuning from the optimization manager and reloads it when the fling stub reports a config change,
 * while velocity changes are posted to a main-thread handler that picks a display refresh rate
 * from a system-property table or hands off to an optional motion optimizer, and reports fling
 * status to the power manager.
 */
package android.widget;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.MiuiScrollOptimizerStub;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MimotionManagerStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtilsStub;

import com.xiaomi.mimotion.MimotionScrollOptimizerStub;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import miui.hardware.input.overscroller.FlingEventReporter;
import miui.hardware.input.overscroller.ScrollerOptimizationConfig;
import miui.hardware.input.overscroller.ScrollerOptimizationManager;
import miui.os.DeviceFeature;
import miui.smartpower.SmartPowerManagerStub;
import miui.util.FeatureParser;

public class OverScrollerSplineOverScrollerStubImpl implements OverScrollerSplineOverScrollerStub {
    public static final String TAG = "SplineOverScroller";

    // 摩擦系数
    private static final float DEFAULT_FRICTION = -2.1f;

    /**
     * Velocity below which the decay model treats the fling as finished; it bounds both the
     * duration and the distance computed in computeDistanceAndDuration.
     */
    private static final float DEFAULT_VELOCITY_THRESHOLD = 30.0f;

    /**
     * Returned by getFlingVelocityThreshold until mode 0 app config replaces it.
     */
    private static final int DEFAULT_FLING_VELOCITY_THRESHOLD = 500;

    private FlingAnimationStub mFlingAnimationStub;
    /**
     * Distances from the start and times in nanoseconds since fling start for the last two frame
     * updates; the update methods compare the two most recent steps to smooth one-pixel jitter.
     */
    private double mLastUpdateDistance;
    private double mPreLastUpdateDistance;
    private long mLastUpdateTime;
    private long mPreLastUpdateTime;
    private float mFriction = DEFAULT_FRICTION;
    private float mVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    private int mFlingVelocityThreshold = DEFAULT_FLING_VELOCITY_THRESHOLD;
    /**
     * Velocity for which mFlingDuration and mFlingDistance were last computed, acting as a
     * one-entry cache key; adjustDuration also divides by it.
     */
    private int mVelocity;
    // 默认模式
    private int mScrollerMode = 0;
    /**
     * Cached results of computeDistanceAndDuration, in milliseconds and pixels.
     */
    private int mFlingDuration;
    private double mFlingDistance;
    /**
     * Velocity passed to fling; normal mode measures distance as the decay from this value.
     */
    private int mInitialVelocity;

    private static final long NANOS_PER_SECONDS = 1000000000L; // 1 billion
    private static final long MAX_FRAME_THRESHOLD_NANOS = 100000000L; // 100ms

    /**
     * Clock adjuster state: the last smoothed time it returned, the last raw time it saw, and the
     * fling start that the update methods subtract to get elapsed time.
     */
    private long mAdjustedLastTimeInNanos;
    private long mLastAnimationTimeInNanos;
    private long mFlingStartTimeNanos;

    /**
     * Set once a frame's vsync time was not consumed; from then until the next fling the adjuster
     * returns raw times.
     */
    private boolean mNeedUseAnimationTime = false;

    /**
     * One result object is reused by every update call, so callers must read it before the next
     * update.
     */
    private OverScrollerSplineOverScrollerStub.UpdateOptimizeResult mUpdateOptimizeResult;

    /**
     * Time of the previous getUpdateVelocity call, zeroed whenever computeDistanceAndDuration runs
     * so the first decay step measures from fling start.
     */
    private long mLastUpdateVelocityTime;
    private long mLastFramePeriodNanos;
    private boolean mIsScrollY = false;
    private ScrollerOptimizationManager mScrollerOptimizationManager;
    /**
     * Activity class names excluded from optimization; replaced from app config in mode 0.
     */
    private ArrayList<String> mActivityBlackList = new ArrayList<>();

    private Context mContext;

    private H mHandler;

    private Window mWindow;
    private Display mDisplay;
    private Display.Mode[] mModes;
    private Display.Mode mMode;
    private int mWidth;
    private int mHeight;
    private Point mTempPoint;
    private float mRealTimeVelocity;
    // 新滑动刷新率提档
    private boolean mIsNewPromotionEnable;
    private MimotionScrollOptimizerStub mMimotionScrollOptimizerStub;
    // 是否支持Mimotion
    private boolean mIsMimotionEnable;
    private String mActivityName;
    /**
     * Parsed once per process from a system property: a refresh rate per speed tier and the speed
     * limit for every tier except the last. Both stay null if the property is absent or malformed.
     */
    private static int[] sRefreshRateList = null;
    private static int[] sRefreshRateSpeedLimits = null;
    /**
     * Ensures the property is parsed at most once per process, even when parsing failed.
     */
    private static boolean sHasGetProperty = false;

    private static final double[] P0 = {0, 0}; // 锚点
    private static final double[] P1 = {0.13, 0.5}; // 控制点1
    private static final double[] P2 = {0.28, 1}; // 控制点2
    private static final double[] P3 = {1, 1}; // 锚点
    /**
     * Number of parameter steps used to invert the curve's x coordinate for a given time fraction.
     */
    private static final float ITERATION_SIZE = 4096.0f; // 控制曲线像素密度

    private static int DEFAULT_CURRENT_REFRESH_RATE = -1;
    /**
     * Search cursor into those steps, kept between frames so each lookup resumes where the last
     * one matched.
     */
    private int tIndex = 0;
    /**
     * Refresh rate last chosen by calculateRefreshRate; -1 until the first choice, which is always
     * applied.
     */
    private int mCurrentRefreshRate = DEFAULT_CURRENT_REFRESH_RATE;
    private boolean mIsMiFlingEnable = false;
    /**
     * Read once per instance at construction; gates the fling status reporting that initialize
     * enables.
     */
    public boolean sFlingOptimizeFeatureEnabled = FeatureParser.getBoolean("support_fling_optimize", false);

    public OverScrollerSplineOverScrollerStubImpl() {
    }

    /**
     * Must be called before the other methods. When the device lacks scroller optimization or
     * context is null, it returns at once and every field stays at its default. Otherwise it
     * captures the app bounds and the activity's window and display modes. Velocity-driven refresh
     * switching is enabled only with both the property table and a display. It then sets up the
     * optional motion optimizer, the handler and the activity name, loads config and registers for
     * reloads.
     */
    @Override
    public void initialize(FlingAnimationStub flingAnimationStub, Context context, boolean scrollY) {
        if (!DeviceFeature.SCROLLER_OPTIMIZATION_SUPPORT || context == null) {
            return;
        }
        mContext = context;
        mTempPoint = new Point();
        getAppSize(mTempPoint);
        mWidth = mTempPoint.x;
        mHeight = mTempPoint.y;
        mWindow = getCurrentWindow(context);
        mDisplay = (mWindow != null) ? mWindow.getWindowManager().getDefaultDisplay(): null;
        if (mDisplay != null) {
            mModes = mDisplay.getSupportedModes();
            mMode = mDisplay.getMode();
        }
        mIsNewPromotionEnable = OverScrollerSplineOverScrollerStubImpl.getNewPromotionConfig() && mDisplay != null;

        if (MimotionManagerStub.getInstance().isSupportMiMotion()) {
            mMimotionScrollOptimizerStub = MimotionScrollOptimizerStub.newInstance();
            mMimotionScrollOptimizerStub.initialize(context, flingAnimationStub);
            mIsMimotionEnable = mMimotionScrollOptimizerStub.isEnabled();
        }
        // Bound to the main looper, so window attribute changes run on the main thread whatever
        // thread calls setRefreshRateByVelocity.
        mHandler = new H(Looper.getMainLooper(), this);
        if (context instanceof Activity) {
            ComponentName componentName = ((Activity) context).getComponentName();
            if (componentName != null) {
                mActivityName = componentName.getClassName();
            }
        }
        mFlingAnimationStub = flingAnimationStub;
        mIsScrollY = scrollY;
        mUpdateOptimizeResult = new OverScrollerSplineOverScrollerStub.UpdateOptimizeResult();
        mScrollerOptimizationManager = ScrollerOptimizationManager.getInstance();
        loadAndUpdateConfigData();
        // Only the concrete stub offers a config listener; other implementations keep the tuning
        // read here.
        if (mFlingAnimationStub instanceof FlingAnimationStubImpl) {
            ((FlingAnimationStubImpl)mFlingAnimationStub).registerConfigChangedListener(
                    this::loadAndUpdateConfigData);
        }
        if (sFlingOptimizeFeatureEnabled) {
            mIsMiFlingEnable = SmartPowerManagerStub.getInstance().isMiFlingEnable();
        }
    }

    /**
     * Writes the app bounds size into point, or leaves it 0x0 when resources, configuration or
     * bounds are unavailable; setRefreshRate compares these sizes to detect a resize.
     */
    private void getAppSize(Point point) {
        point.x = 0;
        point.y = 0;
        Resources res = mContext.getResources();
        if (res == null) {
            return ;
        }
        Configuration config = res.getConfiguration();
        if (config == null) {
            return ;
        }
        Rect appBounds = config.windowConfiguration.getAppBounds();
        if (appBounds != null) {
            point.x = appBounds.width();
            point.y = appBounds.height();
        }
    }

    /**
     * Applies only to vertical scrolling, only while the fling stub enables it, and never for a
     * blacklisted activity.
     */
    @Override
    public boolean isOptimizeEnable() {
        return mIsScrollY && mFlingAnimationStub.isOptimizeEnable() && !isActivityInBlackList();
    }

    /**
     * Inverts the decay distance formula to find how long a fling at mVelocity takes to cover
     * newDistance: t = ln(abs(d/v·f + 1))/f seconds, scaled to milliseconds. With f = -2.1, v =
     * 3000 and d = 700: 700/3000·-2.1 + 1 = 0.51, ln 0.51 = -0.673, and dividing by -2.1 gives
     * 0.320 s, so 320 is returned.
     */
    @Override
    public int adjustDuration(int newDistance) {
        int duration = (int) (Math.log(Math.abs(((double) newDistance / mVelocity) * mFriction + 1)) / mFriction * 1000);
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.d(TAG, "adjustDuration: " + duration);
        }
        return Math.abs(duration);
    }

    @Override
    public int getFlingVelocityThreshold() {
        return mFlingVelocityThreshold;
    }

    /**
     * Models v(t) = v0·e^(f·t) running until the speed falls to mVelocityThreshold: duration =
     * ln(threshold/abs(v0))/f and distance = (abs(v0) - threshold)/abs(f). With the defaults and
     * v0 = 3000: ln 0.01 = -4.605, divided by -2.1 gives 2193 ms, and distance is 2970/2.1 ≈ 1414
     * px. A repeated velocity reuses the cached values.
     */
    private void computeDistanceAndDuration(int velocity) {
        // Reset on every call, even a cached one, so the next getUpdateVelocity decays from time
        // zero.
        mLastUpdateVelocityTime = 0;
        if (mVelocity != velocity) {
            mFlingDuration = (int) Math.abs(Math.log(mVelocityThreshold / Math.abs(velocity)) / mFriction * 1000);
            mFlingDistance = Math.abs(getUpdateDistance(Math.abs(velocity), mVelocityThreshold));
            mVelocity = velocity;
            Log.d(TAG, "mFlingDuration: " + mFlingDuration + ",mFlingDistance: " + mFlingDistance + ",mVelocity: " + mVelocity);
        }
    }

    /**
     * Returns (velocity - velocityThreshold)/mFriction; with negative friction, a velocity below
     * the reference yields the positive distance covered while decaying from the reference down to
     * it.
     */
    public double getUpdateDistance(float velocity, float velocityThreshold) {
        return velocity / mFriction - velocityThreshold / mFriction;
    }

    @Override
    public double getFlingDistance(int velocity) {
        computeDistanceAndDuration(velocity);
        return mFlingDistance;
    }

    /**
     * Reports one fling event for this process before computing, so each duration query counts as
     * a fling.
     */
    @Override
    public int getFlingDuration(int velocity) {
        FlingEventReporter.getInstance().enqueueFlingEvent(Application.getProcessName(), 1);
        computeDistanceAndDuration(velocity);
        return mFlingDuration;
    }

    @Override
    public int getScrollerMode() {
        return mScrollerMode;
    }

    /**
     * Starts a new fling: it stores the initial velocity and start time and clears the clock
     * adjuster, so its first frame resyncs to the raw animation time. Does nothing when
     * optimization is off.
     */
    @Override
    public void fling(int start, int velocity, int min, int max, int over) {
        if (!isOptimizeEnable()) {
            return;
        }
        mInitialVelocity = velocity;
        mFlingStartTimeNanos = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        mAdjustedLastTimeInNanos = 0L;
        mLastAnimationTimeInNanos = 0L;
        mNeedUseAnimationTime = false;
    }

    /**
     * Smooths animation timestamps during a fling so consecutive frames differ by exactly one
     * frame interval. Calls off the main thread pass through unchanged. Frames outside a fling,
     * where the flag is not 1, also pass through and resync the stored times.
     */
    @Override
    public long getAdjustedAnimationClockInNanos(long timeInNanos) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return timeInNanos;
        }

        if (mFlingAnimationStub.getFlingFlag() != 1) {
            mAdjustedLastTimeInNanos = timeInNanos;
            mLastAnimationTimeInNanos = timeInNanos;
            return timeInNanos;
        }

        // With the animation clock unlocked, returns the larger of the raw time and the last
        // adjusted time, so time never moves backwards.
        if (!AnimationUtilsStub.getInstance().getAnimationClockLocked()) {
            Log.e(TAG, "unnecessary adjustClockInNanos, timeInNanos = " + timeInNanos);
            if (mAdjustedLastTimeInNanos < timeInNanos) {
                mAdjustedLastTimeInNanos = timeInNanos;
            }
            return mAdjustedLastTimeInNanos;
        }

        // The same raw time as last call means the same frame; returning the stored value keeps
        // repeated queries within one frame consistent.
        if ((mLastAnimationTimeInNanos > 0L) && (timeInNanos == mLastAnimationTimeInNanos)) {
            return mAdjustedLastTimeInNanos;
        }

        if (mNeedUseAnimationTime) {
            return timeInNanos;
        }

        // A previous vsync time that differs from the last raw time, with time past the adjusted
        // clock, means a frame was skipped; raw times are then used until the next fling clears
        // the flag.
        long lastVsyncTime = AnimationUtilsStub.getInstance().lastAnimationTimeNanos();
        if ((mLastAnimationTimeInNanos > 0L) && (lastVsyncTime != mLastAnimationTimeInNanos) && (timeInNanos > mAdjustedLastTimeInNanos)) {
            mNeedUseAnimationTime = true;
            Log.e(TAG, "doFrame lastVsyncTime is not consume");
            return timeInNanos;
        }

        long lastTimeInNanos = mAdjustedLastTimeInNanos;
        // The step is the scroll optimizer's frame interval, unless the fling speed is not 1 and
        // getFrame returns 0. Then it comes from the display's current refresh rate when that is
        // at least 30 Hz; at 120 Hz that is 1e9/120 ≈ 8,333,333 ns.
        long currentFrameInterval = MiuiScrollOptimizerStub.getFrameInterval();
        if ((MiuiScrollOptimizerStub.getFlingSpeed() != 1)
                && (AnimationUtilsStub.getInstance().getFrame() == 0)) {
            float fps = OverScrollerSplineOverScrollerStubImpl.getRefreshRate();
            if (fps >= 30) {
                currentFrameInterval = (long) (1000000000.0f / fps);
            }
        }

        // The first frame after a reset (adjusted time still 0) and any gap over 100 ms since the
        // last raw time resync to the raw time instead of stepping, so the clock cannot lag far
        // behind real time after a stall.
        long adjustedTimeInNanos = lastTimeInNanos + currentFrameInterval;
        if (mAdjustedLastTimeInNanos == 0L) {
             adjustedTimeInNanos = timeInNanos;
        } else if (timeInNanos - mLastAnimationTimeInNanos > MAX_FRAME_THRESHOLD_NANOS) {
            Log.e(TAG, "animation - last more than 100ms Jank!");
            adjustedTimeInNanos = timeInNanos;
        }

        mLastAnimationTimeInNanos = timeInNanos;
        mAdjustedLastTimeInNanos = adjustedTimeInNanos;

        return adjustedTimeInNanos;
    }

    /**
     * Current refresh rate of the default display, queried on each call.
     */
    private static float getRefreshRate() {
        DisplayInfo di = DisplayManagerGlobal.getInstance().getDisplayInfo(android.view.Display.DEFAULT_DISPLAY);
        return di.getRefreshRate();
    }

    /**
     * Decays the given velocity by e^(f·Δt), where Δt is the time in seconds since the previous
     * call, or since fling start right after computeDistanceAndDuration. With v = 1000, Δt = 16.67
     * ms and f = -2.1 the factor is e^-0.035 ≈ 0.966, giving about 966. Each call updates the
     * stored time, so calls must follow frame order.
     */
    @Override
    public float getUpdateVelocity(float mVelocity, long currentTime) {
        long deltaT = currentTime - mLastUpdateVelocityTime;
        float cVelocity = (float) (mVelocity * Math.exp(deltaT * 1.0f / NANOS_PER_SECONDS * mFriction));
        mLastUpdateVelocityTime = currentTime;
        return cVelocity;
    }

    /**
     * Tells the caller to replace its own frame update with the optimized update; true only when
     * optimization is enabled and the mode is 0 or 1.
     */
    @Override
    public boolean interceptUpdate() {
        if (isOptimizeEnable()) {
            int mode = getScrollerMode();
            if (mode == 0) {
                return true;
            } else if (mode == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the scroller mode and returns the shared result, with isUpdate telling whether
     * the fling continues. Any mode other than 0 or 1 gets null, so callers should check
     * interceptUpdate first.
     */
    @Override
    public OverScrollerSplineOverScrollerStub.UpdateOptimizeResult updateByMiuiOptimize(int elapsedTime, float mCurrVelocity, int mStart, int mCurrentPosition,
                                                             int mSplineDuration, int mSplineDistance) {

        int scrollerMode = getScrollerMode();
        if (scrollerMode == 0) {
            mUpdateOptimizeResult.isUpdate = updateByMiuiOptimizeNormalMode(elapsedTime, mCurrVelocity, mStart);
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "update normal mode result:" + mUpdateOptimizeResult.toString());
            }
            return mUpdateOptimizeResult;
        } else if (scrollerMode == 1) {
            mUpdateOptimizeResult.isUpdate = updateByMiuiOptimizePowerMode(elapsedTime, mStart, mSplineDuration, mSplineDistance);
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "update power mode result:" + mUpdateOptimizeResult.toString());
            }
            return mUpdateOptimizeResult;
        }
        return null;
    }

    /**
     * Elapsed time is the adjusted animation clock minus fling start. Velocity decays
     * exponentially from the caller's current velocity, and the position is the start plus the
     * distance decayed since the initial velocity. Returns false once elapsed time exceeds
     * elapsedTime milliseconds. Before the first tick it returns true while the position stays
     * marked invalid, so the caller keeps animating without moving.
     */
    boolean updateByMiuiOptimizeNormalMode(int elapsedTime, float mCurrVelocity, int mStart) {
        long time = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        long nanos = getAdjustedAnimationClockInNanos(time);
        long currentTime = nanos - mFlingStartTimeNanos;
        // Cleared first so every early return reports no usable position.
        this.mUpdateOptimizeResult.isVelocityAndPositionValid = false;
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "update normal mode currentTime:" + currentTime + " duration:" + elapsedTime * 1000000L + " deltaTime:" + (currentTime - mLastUpdateTime));
        }
        if (currentTime <= 0 ) {
            if (elapsedTime <= 0) {
                return false;
            } else {
                return true;
            }
        } else if (currentTime > elapsedTime * 1000000L) {
            return false;
        }

        float velocity = getUpdateVelocity(mCurrVelocity, currentTime);
        // Measured from the initial velocity: with initial 3000 and current 2000 under f = -2.1
        // the distance is (2000-3000)/-2.1 ≈ 476 px.
        double distance = getUpdateDistance(velocity, mInitialVelocity);
        int deltaLastUpdateDistance = (int) (Math.abs(Math.round(distance)) - Math.abs(Math.round(mLastUpdateDistance)));
        int deltaPreUpdateDistance = (int) (Math.abs(Math.round(mLastUpdateDistance)) - Math.abs(Math.round(mPreLastUpdateDistance)));
        float deltaLastUpdateTime = (currentTime - mLastUpdateTime) * 1.0f / 1000000;
        float deltaPreUpdateTime = (mLastUpdateTime - mPreLastUpdateTime) * 1.0f / 1000000;

        // Jitter guard for when the newest step is faster per millisecond than the one before, the
        // earlier step exceeded one pixel, and the two differ by exactly one pixel. The newest
        // step is then cut to the smaller one, so steps of 5 px then 6 px over equal times become
        // 5 and 5. The velocity's sign picks the direction.
        if ((((deltaLastUpdateDistance / deltaLastUpdateTime) > (deltaPreUpdateDistance / deltaPreUpdateTime))
                && (mPreLastUpdateDistance != 0) && (deltaPreUpdateDistance > 1) && (Math.abs(deltaLastUpdateDistance - deltaPreUpdateDistance) == 1))) {
            if (Math.signum(mCurrVelocity) == 1.0f) {
                distance = mLastUpdateDistance + Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            } else {
                distance = mLastUpdateDistance - Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            }
        }

        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "distance:" + distance + "currVelocity:" + mCurrVelocity + " velocity:" + velocity + " mInitialVelocity:" + mInitialVelocity);
        }
        // The history shifts after smoothing, so the next comparison uses the distance actually
        // reported.
        mPreLastUpdateTime = mLastUpdateTime;
        mLastUpdateTime = currentTime;
        mPreLastUpdateDistance = mLastUpdateDistance;
        mLastUpdateDistance = distance;

        this.mUpdateOptimizeResult.currVelocity = velocity;
        this.mUpdateOptimizeResult.currentPosition = mStart + (int) Math.round(distance);
        this.mUpdateOptimizeResult.isVelocityAndPositionValid = true;

        return true;
    }

    float distanceCoef;
    float velocityCoef;

    /**
     * Maps the elapsed fraction of the spline duration through the Bezier easing and scales the
     * spline distance by the result. It also stores velocityCoef, the ratio of distance fraction
     * to time fraction, for getUpdateVelocity. Past a fraction of 1 it returns 0 and leaves
     * velocityCoef at 1. At curve parameter 0.5 the time fraction is about 0.279 and the distance
     * fraction 0.6875.
     */
    public double getUpdateDistance(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) {
        distanceCoef = 0;
        velocityCoef = 1f;
        float t_sup = (currentTime / 1000000.f) / mSplineDuration;
        float distance_coef0 = 0;
        if (t_sup <= 1) {
            distance_coef0 = getCubicBezier(t_sup);
            velocityCoef = distance_coef0 / t_sup;
        }
        return mSplineDistance * distance_coef0;
    }

    /**
     * Only mode 0 takes friction, thresholds and the blacklist from the app config, and a null
     * config keeps the current values. Runs at initialize and again on each config change
     * callback.
     */
    private void loadAndUpdateConfigData() {
        mScrollerMode = mScrollerOptimizationManager.getScrollerMode();
        if (mScrollerOptimizationManager.isDebugEnable()) {
            Log.i(TAG, "mScrollerMode:" + mScrollerMode);
        }
        if (mScrollerMode == 0) {
            ScrollerOptimizationConfig appScrollerOptimizationConfig = mScrollerOptimizationManager.getAppOptimizationConfig();
            if (mScrollerOptimizationManager.isDebugEnable()) {
                Log.i(TAG, "appScrollerOptimizationConfig:" + appScrollerOptimizationConfig);
            }
            if (appScrollerOptimizationConfig != null) {
                this.mFriction = appScrollerOptimizationConfig.getFriction();
                this.mVelocityThreshold = appScrollerOptimizationConfig.getVelocityThreshold();
                this.mFlingVelocityThreshold = appScrollerOptimizationConfig.getFlingVelocityThreshold();
                this.mActivityBlackList = appScrollerOptimizationConfig.getActivityBlackList();
            }
        }
    }

    /**
     * False when the activity name is unknown or the list is empty; otherwise an exact class-name
     * match.
     */
    private boolean isActivityInBlackList() {
        if (mActivityName == null || mActivityBlackList.isEmpty()) {
            return false;
        }
        return mActivityBlackList.contains(mActivityName);
    }

    /**
     * Timing and end rules match normal mode. The position follows the Bezier easing over
     * mSplineDuration milliseconds, scaled to mSplineDistance, and the velocity comes from the
     * spline's average speed.
     */
    boolean updateByMiuiOptimizePowerMode(int elapsedTime, int mStart, int mSplineDuration, int mSplineDistance) {
        long time = AnimationUtilsStub.getInstance().currentAnimationTimeNanos();
        long nanos = getAdjustedAnimationClockInNanos(time);
        long currentTime = nanos - mFlingStartTimeNanos;
        this.mUpdateOptimizeResult.isVelocityAndPositionValid = false;
        if (currentTime <= 0 ) {
            if (elapsedTime <= 0) {
                return false;
            } else {
                return true;
            }
        } else if (currentTime > elapsedTime * 1000000L) {
            return false;
        }

        // Velocity is computed before distance, so it uses velocityCoef as left by the previous
        // frame's getUpdateDistance call.
        float currVelocity = getUpdateVelocity(currentTime, mLastUpdateTime, mSplineDuration, mSplineDistance);
        double distance = getUpdateDistance(currentTime, mLastUpdateTime, mSplineDuration, mSplineDistance);
        int deltaLastUpdateDistance = (int) (Math.abs(Math.round(distance)) - Math.abs(Math.round(mLastUpdateDistance)));
        int deltaPreUpdateDistance = (int) (Math.abs(Math.round(mLastUpdateDistance)) - Math.abs(Math.round(mPreLastUpdateDistance)));
        float deltaLastUpdateTime = (currentTime - mLastUpdateTime) * 1.0f / 1000000;
        float deltaPreUpdateTime = (mLastUpdateTime - mPreLastUpdateTime) * 1.0f / 1000000;

        // The same one-pixel jitter guard as normal mode, with direction from the computed
        // velocity.
        if ((((deltaLastUpdateDistance / deltaLastUpdateTime) > (deltaPreUpdateDistance / deltaPreUpdateTime))
                && (mPreLastUpdateDistance != 0) && (deltaPreUpdateDistance > 1) && (Math.abs(deltaLastUpdateDistance - deltaPreUpdateDistance) == 1))) {
            if (Math.signum(currVelocity) == 1.0f) {
                distance = mLastUpdateDistance + Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            } else {
                distance = mLastUpdateDistance - Math.min(deltaPreUpdateDistance, deltaLastUpdateDistance);
            }
        }

        mPreLastUpdateTime = mLastUpdateTime;
        mLastUpdateTime = currentTime;
        mPreLastUpdateDistance = mLastUpdateDistance;
        mLastUpdateDistance = distance;

        this.mUpdateOptimizeResult.currVelocity = currVelocity;
        this.mUpdateOptimizeResult.currentPosition = mStart + (int) Math.round(distance);
        this.mUpdateOptimizeResult.isVelocityAndPositionValid = true;

        return true;
    }

    /**
     * Average spline speed in pixels per millisecond, times velocityCoef, times 1000 for pixels
     * per second; 1200 px over 600 ms with a coefficient of 1.5 gives 3000.
     */
    public float getUpdateVelocity(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) {
        float velocity = (((mSplineDistance) / (mSplineDuration * 1.0f)) * velocityCoef) * 1000;
        return velocity;
    }

    //贝塞尔曲线计算对应的Y
    private float getCubicBezier(float x) {
        // Inverts x(t) by stepping t over 4096 values and taking the first whose x reaches the
        // requested fraction, then returns y at that t. The search resumes from tIndex because
        // fractions grow frame by frame. It restarts when x is at most 0.01 and resets after x
        // reaches 0.99. If no step reaches x, the last t tried is used.
        float t = 0;
        if (x <= 0.01) {
            tIndex = 0;
        }
        for (int i = tIndex; i < ITERATION_SIZE; i++) {
            t = i * 1.0f / ITERATION_SIZE;
            double tempX = cubicBezierValue(t, P0[0], P1[0], P2[0], P3[0]);
            if (tempX >= x) {
                tIndex = i;
                break;
            }
        }

        double y = cubicBezierValue(t, P0[1], P1[1], P2[1], P3[1]);

        if (x >= 0.99) {
            tIndex = 0;
        }
        return (float) y;
    }

    private double cubicBezierValue(double t, double P0, double P1, double P2, double P3) {
        return 1 * Math.pow(1 - t, 3) * P0
                + 3 * Math.pow(1 - t, 2) * t * P1
                + 3 * (1 - t) * Math.pow(t, 2) * P2
                + 1 * Math.pow(t, 3) * P3;
    }

    /**
     * Posts the velocity for refresh rate selection when either rate-switching path is enabled. It
     * separately posts a fling status refresh when fling reporting is enabled. The handler
     * processes both in message order.
     */
    @Override
    public void setRefreshRateByVelocity(float velocity) {
        //当速度为0时,调用setRefreshRate设置刷新率相关变量来恢复默认刷新率
        if (mIsNewPromotionEnable || mIsMimotionEnable) {
            Message msg = Message.obtain();
            msg.what =H.MSG_REFRESH_RATE;
            msg.obj = velocity;
            mHandler.sendMessage(msg);
        }
        if (mIsMiFlingEnable) {
            Message msg = Message.obtain();
            msg.what =H.MSG_REFRESH_FLING_STATUS;
            mHandler.sendMessage(msg);
        }
    }

    //先调用MimotionScrollOptimizerStub来设置，如果MimotionScrollOptimizerStub不支持则设置自适应刷新率
    private void setRefreshRate(float velocity) {
        // Hands the velocity to the motion optimizer when that is enabled. Otherwise it picks a
        // rate with calculateRefreshRate and skips it when the app already prefers a mode within 1
        // Hz. It then sets the window's preferred mode to the first supported mode matching the
        // current physical resolution and the rate within 1 Hz. Without such a mode no attribute
        // changes.
        if (mMimotionScrollOptimizerStub != null && mMimotionScrollOptimizerStub.isEnabled()) {
            mMimotionScrollOptimizerStub.setRefreshRateByVelocity(velocity);
            return;
        }
        int refreshRate = calculateRefreshRate(velocity);
        if (refreshRate == -1) {
            return;
        }

        if ((mModes == null) || (mModes.length == 0) || (mWindow == null)) { // No display
            Log.d(TAG, "No displays found, so not set refresh rate");
            return;
        }
        WindowManager.LayoutParams params = mWindow.getAttributes();
        int set_mode_id = params.preferredDisplayModeId;
        // A preferredDisplayModeId of 0 means no preference; a nonzero id n is looked up as entry
        // n-1 of the supported modes.
        if (set_mode_id != 0 && mModes.length >= set_mode_id) {
            if (Math.abs(mModes[set_mode_id - 1].getRefreshRate() - refreshRate) < 1) {
                Log.d(TAG, "The app has set the same refresh rate");
                return ;
            }
        }
        // Changed app bounds mean a resize, so the current display mode, and with it the physical
        // resolution to match, is read again.
        getAppSize(mTempPoint);
        int width = mTempPoint.x;
        int height = mTempPoint.y;
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
            mMode = mContext.getDisplay().getMode();
        }
        for (Display.Mode mode : mModes) {
            if ((mMode != null) && ((mode.getPhysicalWidth() == mMode.getPhysicalWidth()) &&
                    (mode.getPhysicalHeight() == mMode.getPhysicalHeight()) &&
                    (Math.abs(mode.getRefreshRate() - refreshRate) < 1))) {
                if (mScrollerOptimizationManager.isDebugEnable()) {
                    Log.d(TAG, "setRefreshRate = " + mode.getRefreshRate() + " ,modeID = " + mode.getModeId());
                }
                params.preferredDisplayModeId = mode.getModeId();
                mWindow.setAttributes(params);
                break;
            }
        }
    }

    /**
     * Walks the ContextWrapper chain down to an Activity and returns its window, or the parent's
     * window for an embedded child activity. Returns null for non-activity contexts. The visited
     * set stops a chain that loops back on itself.
     */
    private Window getCurrentWindow(Context context) {
        HashSet<Context> visited = new HashSet<>();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.getParent() != null ? activity.getParent().getWindow() : activity.getWindow();
            }
            if (visited.contains(context)) {
                Log.d(TAG, "cycle when get activity name for " + context);
                break;
            }
            visited.add(context);
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Reads the table once per process by reflection on SystemProperties. The value needs rates
     * and speed limits separated by a colon, each list comma-separated, with one fewer limit than
     * rates, for example 120,90,60:5000,2000. Any other shape returns false, and a parse error
     * clears both tables. The finally block marks the property as read on every path, so later
     * calls only report whether both tables exist.
     */
    private static boolean getNewPromotionConfig() {
        if (sHasGetProperty) {
            return sRefreshRateList != null && sRefreshRateSpeedLimits != null;
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            String valueString = (String) getMethod.invoke(null, "ro.vendor.mi_sf.new_dynamic_refresh_rate");
            String[] valueArray = valueString.split(":");
            //未配置参数则为普通设备
            if (valueArray.length != 2) {
                return false;
            }
            String[] refreshRateListString = valueArray[0].split(",");
            String[] refreshRateSpeedLimitsString = valueArray[1].split(",");
            //参数形式为转折点刷新率,那么转折点速度比转折点刷新率个数少1
            if (refreshRateSpeedLimitsString.length != refreshRateListString.length - 1) {
                return false;
            }
            sRefreshRateList = new int[refreshRateListString.length];
            for (int i = 0; i < refreshRateListString.length; i ++) {
                sRefreshRateList[i] = Integer.parseInt(refreshRateListString[i]);
            }
            sRefreshRateSpeedLimits = new int[refreshRateSpeedLimitsString.length];
            for (int i = 0; i < refreshRateSpeedLimitsString.length; i ++) {
                sRefreshRateSpeedLimits[i] = Integer.parseInt(refreshRateSpeedLimitsString[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sRefreshRateList = null;
            sRefreshRateSpeedLimits = null;
            return false;
        } finally {
            Log.d(TAG, "dynamic params is " + (sRefreshRateList != null && sRefreshRateSpeedLimits != null));
            sHasGetProperty = true;
        }
        return true;
    }

    /**
     * Maps velocity to a refresh rate, or -1 for no change, and expects the tables to be parsed.
     * Velocity 0 selects the last rate unless it is current. Otherwise the first tier whose limit
     * the velocity exceeds wins, with the last rate as fallback, so negative velocities get the
     * last rate. With rates 120,90,60 and limits 5000,2000: 6000 gives 120, then 3000 gives 90.
     */
    private int calculateRefreshRate(float velocity) {
        if (mRealTimeVelocity == velocity) {
            return -1;
        }
        //velocity为0时保留上一次非零的速度
        mRealTimeVelocity = (velocity != 0.0f ? velocity : mRealTimeVelocity);
        int tempRefreshRate = sRefreshRateList[sRefreshRateList.length - 1];
        if (velocity == 0.0f && mCurrentRefreshRate != tempRefreshRate) {
            //速度为0时切回最后一档刷新率
            mCurrentRefreshRate = tempRefreshRate;
            return tempRefreshRate;
        }
        for (int index = 0; index < sRefreshRateSpeedLimits.length; index++) {
            if (velocity > sRefreshRateSpeedLimits[index]) {
                tempRefreshRate = sRefreshRateList[index];
                break;
            }
        }
        //只有刷新率降低、从最后一档切到第一档或尚未设置时才更新
        if (tempRefreshRate >= mCurrentRefreshRate && !(mCurrentRefreshRate == sRefreshRateList[sRefreshRateList.length - 1]
                && tempRefreshRate == sRefreshRateList[0]) && mCurrentRefreshRate != DEFAULT_CURRENT_REFRESH_RATE) {
            return -1;
        }
        mCurrentRefreshRate = tempRefreshRate;
        return tempRefreshRate;
    }

    /**
     * Main-looper handler that runs refresh rate changes and fling status reports for one scroller
     * instance.
     */
    private static final class H extends Handler {
        private static final int MSG_REFRESH_RATE = 1;
        private static final int MSG_REFRESH_FLING_STATUS = 2;
        private final OverScrollerSplineOverScrollerStubImpl mSplineOverScroller;
        public H(Looper looper, OverScrollerSplineOverScrollerStubImpl splineOverScroller) {
            super(looper);
            mSplineOverScroller = splineOverScroller;
        }

        /**
         * For a refresh-rate message it unboxes the posted Float. For a fling status message it
         * reads the fling flag when handled, not when posted. It reports true for flag 1 and false
         * for 0, ignores other values, and logs any exception from the power manager.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_RATE) {
                mSplineOverScroller.setRefreshRate((float) msg.obj);
            } else if (msg.what == MSG_REFRESH_FLING_STATUS) {
                if (mSplineOverScroller != null && mSplineOverScroller.mFlingAnimationStub != null) {
                    int flag = mSplineOverScroller.mFlingAnimationStub.getFlingFlag();
                    if (flag == 0 || flag == 1) {
                        try {
                            if (SmartPowerManagerStub.getInstance() != null) {
                                SmartPowerManagerStub.getInstance().updateFlingStatus(flag == 1);
                            } else {
                                Log.e(TAG, "SmartPowerManagerStub is not initialized");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Exception occurred while calling onFlingEnd: " + e.getMessage());
                        }
                    }
                } else {
                    Log.e(TAG, "mSplineOverScroller or mFlingAnimationStub is not initialized");
                }
            }
        }
    }
}
