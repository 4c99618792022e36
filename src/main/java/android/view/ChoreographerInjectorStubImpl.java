/*
 * Provides the hooks that Choreographer and view-root code call during input delivery, vsync
 * scheduling and drawing. One group records the first timestamp of each touch action and measures
 * how long the thread was off-CPU between input delivery and vsync scheduling. Another group
 * suppresses animations or traversals while the process has no surface, and schedules extra
 * doFrame messages to pre-fill buffers. The inner DynamicBufferInfoStubImpl raises a
 * BLASTBufferQueue's dequeued-buffer limit after repeated frame drops. The remaining methods send
 * frame-stage hints to a boost framework through a FrameScenario, which initFrameScenario creates
 * only while Flags.mtkEnabled() is true.
 */
package android.view;

import android.app.ActivityThreadImpl;
import android.graphics.BLASTBufferQueue;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Trace;
import android.util.Slog;
import android.view.animation.ChoreographerInjectorStub;

import com.mediatek.boostfwk.BoostFwkFactory;
import com.mediatek.boostfwk.scenario.frame.FrameScenario;
import com.mediatek.boostfwk.utils.AnimationTimeUtils;
import com.mediatek.view.MbrainDebugManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;

import miui.util.ReflectionUtils;

import xiaomi.platform.flags.Flags;

public class ChoreographerInjectorStubImpl implements ChoreographerInjectorStub {
    private static final String TAG = "ChoreographerInjector";
    private static final String PROP_MIUI_OPTIMIZATION = "persist.sys.miui_optimization";
    /**
     * Read once at class load; the constructor forces it to false when needSurface cannot be
     * found, so disableAnimation never invokes a null Method.
     */
    private static boolean sDisableBgAnimate = SystemProperties.getBoolean("persist.sys.disable_bganimate", false);
    /**
     * True when the optimization property reads false. When that property is unset, its default is
     * the negation of whether a second read-only property equals "1", so in that case this flag
     * ends up true exactly when that property is "1".
     */
    private static boolean sCtsModeEnable = !SystemProperties.getBoolean(PROP_MIUI_OPTIMIZATION, !"1".equals(SystemProperties.get("ro.miui.cts")));
    private static final int NO_SURFACE_STATE = 0;
    private static final int UNINIT_SURFACE_STATE = -1;
    public static boolean sHasSurface = false;
    /**
     * Static, so one count covers every view root in the process; -1 means no add or remove has
     * been reported since start or since the last resetSurfaceCount.
     */
    private static int sSurfaceCount = UNINIT_SURFACE_STATE;
    /**
     * Held weakly so the injector never keeps a view root alive; get() can return null after
     * collection, which disableAnimation treats as "do not disable".
     */
    private static WeakReference<ViewRootImpl> mCurrentViewRootImpl = null;
    private Method mNeedSurfaceMethod = null;

    ChoreographerInjectorStubImpl() {
        mCurrentViewRootImpl = new WeakReference<ViewRootImpl>(null);
        mNeedSurfaceMethod = ReflectionUtils.tryFindMethodBestMatch(android.view.ViewRootImpl.class, "needSurface");
        if (null == mNeedSurfaceMethod) {
            sDisableBgAnimate = false;
        }
    }

    public boolean getsHasSurface() {
        return sHasSurface;
    }

    @Override
    public void updateViewRootImpl(ViewRootImpl viewRootImpl) {
        mCurrentViewRootImpl = new WeakReference<ViewRootImpl>(viewRootImpl);
    }

    /**
     * Start timestamps for the input-to-vsync measurement; -1 means no measurement is pending, and
     * Long.MIN_VALUE in msleepTimeForDIE2SVL means the last call produced no sample.
     */
    private long mStartCpuTimeOnDIE = -1;
    private long mStartNanoTimeOnDIE = -1;
    private long msleepTimeForDIE2SVL = Long.MIN_VALUE;

    /**
     * Returns the first event time of the current run of one action, or 0. Example: DOWN at 100
     * clears the array, stores 100 and returns 100; MOVE at 110 differs from DOWN, so it stores
     * and returns 110; MOVE at 120 returns 110 again. Events that are not MotionEvents, or actions
     * other than DOWN, UP and MOVE, return 0 and leave the action state unchanged.
     */
    public long markDeliverInputEvent(InputEvent inputEvent) {
        if (inputEvent instanceof MotionEvent) {
            // Taken for every MotionEvent, including untracked actions, so the next
            // markScheduleVsyncLockedStart measures from the latest motion event.
            mStartCpuTimeOnDIE = Debug.threadCpuTimeNanos();
            mStartNanoTimeOnDIE = System.nanoTime();

            MotionEvent moEvent = (MotionEvent) inputEvent;
            if (PERF_RESPONSE_DELAY_DEBUG) {
                Slog.d(TAG, "inputEventId:" + Long.toHexString(inputEvent.getId()) + ", inputEventTime:" +
                        moEvent.getEventTimeNanos() + ", actionMasked:" + moEvent.getActionMasked() +
                        ", inputEventDownTime:" + moEvent.getDownTime() + ", mLastInputEventAction:" + mLastInputEventAction);
            }
            int action = moEvent.getActionMasked();

            switch (action) {
                // Store the first input event time of each action; markPerformDraw() clears it
                // once the next frame has been drawn.
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts, so the timestamps of the previous one are dropped
                    Arrays.fill(mFirstInputEventTimePerAction, 0);
                    // The array has ACTION_MOVE + 1 = 3 slots, indexed directly by the action
                    // value, so only DOWN (0), UP (1) and MOVE (2) are ever stored.
                    mFirstInputEventTimePerAction[action] = moEvent.getEventTimeNanos();
                    mLastInputEventAction = action;
                    return mFirstInputEventTimePerAction[action];
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // Only store the timestamp when the action changes
                    if (mLastInputEventAction != -1 && mLastInputEventAction != action) {
                        // Before any DOWN, mLastInputEventAction is -1, so nothing is stored and
                        // the call returns whatever the slot already holds.
                        mFirstInputEventTimePerAction[action] = moEvent.getEventTimeNanos();
                    }

                    mLastInputEventAction = action;
                    return mFirstInputEventTimePerAction[action];
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Off-CPU time is wall time minus thread CPU time since the last motion event. Example:
     * 5,000,000 ns elapsed with 1,200,000 ns on CPU gives 3,800,000. The start values are cleared,
     * so each input event yields at most one sample; a second call without new input returns
     * Long.MIN_VALUE.
     */
    public long markScheduleVsyncLockedStart() {
        if (mStartCpuTimeOnDIE != -1 && mStartNanoTimeOnDIE != -1) {
            long cpuTimeOnDIE2SVL = Debug.threadCpuTimeNanos();
            long timeOnDIE2SVL = System.nanoTime();
            long diffCpuTimeOnDIE2SVL = cpuTimeOnDIE2SVL - mStartCpuTimeOnDIE;
            long diffNanoTimeOnDIE2SVL = timeOnDIE2SVL - mStartNanoTimeOnDIE;
            long sleepTimeOnDIE2SVL = diffNanoTimeOnDIE2SVL - diffCpuTimeOnDIE2SVL;

            mStartCpuTimeOnDIE = -1;
            mStartNanoTimeOnDIE = -1;

            msleepTimeForDIE2SVL = sleepTimeOnDIE2SVL;
        } else {
            msleepTimeForDIE2SVL = Long.MIN_VALUE;
        }
        return msleepTimeForDIE2SVL;
    }

    /**
     * After the slot is cleared, further events of the same action return 0, because UP and MOVE
     * refill a slot only when the action changes; a DOWN always refills.
     */
    public void markPerformDraw() {
        // this view has finished the performDraw().
        if (mLastInputEventAction != -1 && mLastInputEventAction >= 0 && mLastInputEventAction < mFirstInputEventTimePerAction.length &&
                mFirstInputEventTimePerAction[mLastInputEventAction] != 0) {
            mFirstInputEventTimePerAction[mLastInputEventAction] = 0;
        }
    }

    public long getSleepTimeForDIE2SVL() {
        return msleepTimeForDIE2SVL;
    }

    /**
     * Returns true only if the feature is on, no surface is counted (0 or the -1 uninitialised
     * value), ActivityThreadImpl.isDisablePackage() holds, CTS mode is off and the current view
     * root's needSurface reports false. In that case milestoneType 1 returns true, and
     * milestoneType 3 returns true only after unscheduling a pending traversal. Any other type, or
     * a reflection failure, returns false.
     */
    public boolean disableAnimation(int milestoneType) {
        if (sDisableBgAnimate) {
            if (sSurfaceCount <= NO_SURFACE_STATE && ActivityThreadImpl.isDisablePackage()
                    && !sCtsModeEnable) {
                ViewRootImpl viewRootImpl = mCurrentViewRootImpl.get();
                if (null == viewRootImpl) {
                    return false;
                }

                boolean needSurface = false;
                try {
                    Object result = mNeedSurfaceMethod.invoke(viewRootImpl);
                    // The reflected result is unboxed as a Boolean, so needSurface must return a
                    // boolean.
                    needSurface = (Boolean)result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                if (needSurface) {
                    return false;
                }

                if (milestoneType == 1) {
                    return true;
                } else if (milestoneType == 3) {
                    if (viewRootImpl.mTraversalScheduled) {
                        // Unscheduling cancels the traversal that was pending, so no layout or
                        // draw follows until something schedules a new one.
                        viewRootImpl.unscheduleTraversals();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onSurfaceCountChanged(boolean addOrRemove) {
        // The first report lifts the count from -1 to 0 before applying the change. Example: from
        // uninitialised, an add gives 1 and sets sHasSurface; a later remove gives 0 and clears
        // it.
        if (sSurfaceCount == UNINIT_SURFACE_STATE) {
            sSurfaceCount = NO_SURFACE_STATE;
        }

        if (addOrRemove) {
            sSurfaceCount++;
        } else {
            sSurfaceCount--;
        }

        sHasSurface = (sSurfaceCount > NO_SURFACE_STATE);
    }

    @Override
    public void resetSurfaceCount() {
        // Only an exact zero returns to the uninitialised state; a positive count is left
        // untouched.
        if (sSurfaceCount == NO_SURFACE_STATE) {
            sSurfaceCount = UNINIT_SURFACE_STATE;
        }
    }

    /*------------------------------------------------------------------------------------------------------------------------
    Dynamic Cache Buffer
    -------------------------------------------------------------------------------------------------------------------------*/
    private static final boolean CACHE_BUFFER_ENABLE = SystemProperties.getBoolean("persist.sys.cachebuffer.enable",false);
    private static final boolean CACHE_BUFFER_DEBUG = SystemProperties.getBoolean("persist.sys.cachebuffer.debug", false);
    private static final double DO_FRAME_UPPER_THRESHOLD = 0.75; // don't cache if doFrame take more than upper threshold
    private static final double DO_FRAME_LOWER_THRESHOLD = 0.25; // delay caching if doFrame take less than lower threshold
    private static final double RATIO_TO_DELAY = 0.125; // delay caching for 1/8 vsync period
    /**
     * Handler message code for the extra doFrame; the hasMessages check uses it so at most one
     * such message is pending.
     */
    private static final int MSG_CACHE_BUFFER_DO_FRAME = 100;

    /**
     * mBufferNumPlanningToCache is the number of extra doFrame messages still to post; each post
     * lowers it by one, and a slow frame sets it to zero. mDelayCachingTimes is the number of
     * calls to skip before posting resumes.
     */
    private int mBufferNumPlanningToCache = 0;
    private int mDelayCachingTimes = 0;

    // Send a delayed cache buffer message to do one more doFrame()
    public void cacheBufferIfNeeded(Handler mHandler, long vsyncTimeNanos, long doFrameEndNanos, long vsyncIntervalNanos) {
        if (CACHE_BUFFER_ENABLE) {
            if (mBufferNumPlanningToCache > 0) {
                if (mDelayCachingTimes > 0) {
                    if (CACHE_BUFFER_DEBUG) {
                        Slog.d(TAG, "Skipping: mDelayCachingTimes=" + mDelayCachingTimes);
                    }
                    mDelayCachingTimes--;
                    return;
                }

                // Example at a 16,666,666 ns interval: the upper bound is 12,500,000 ns and the
                // lower bound 4,166,666 ns. A 13 ms frame stops caching, an 8 ms frame posts
                // immediately, and a 3 ms frame posts after (long)(16,666,666 × 0.125 / 1,000,000)
                // = 2 ms. A negative duration, with the end before the vsync, also stops caching.
                long doFrameDuration = doFrameEndNanos - vsyncTimeNanos;
                if (doFrameDuration < 0 || doFrameDuration >= vsyncIntervalNanos * DO_FRAME_UPPER_THRESHOLD) {
                    mBufferNumPlanningToCache = 0;
                    if (CACHE_BUFFER_DEBUG) {
                        Slog.d(TAG, "Stop Caching: last doFrameDuration too long");
                    }
                    return;
                }

                if (!mHandler.hasMessages(MSG_CACHE_BUFFER_DO_FRAME)) {
                    Message msg = mHandler.obtainMessage(MSG_CACHE_BUFFER_DO_FRAME);
                    // Asynchronous messages are not held back by the message queue's sync
                    // barriers, so the extra frame can run while a traversal barrier is in place.
                    msg.setAsynchronous(true);
                    if (doFrameDuration < vsyncIntervalNanos * DO_FRAME_LOWER_THRESHOLD) {
                        long delayCacheMillis = (long)(vsyncIntervalNanos * RATIO_TO_DELAY / 1000000);
                        mHandler.sendMessageDelayed(msg, delayCacheMillis);
                    } else {
                        // Posting at the current uptime runs the message as soon as the looper
                        // reaches it, without the extra delay used for short frames.
                        mHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis());
                    }
                    if (CACHE_BUFFER_DEBUG) {
                        Slog.d(TAG, "Caching-Buffer: mBufferNumPlanningToCache=" + mBufferNumPlanningToCache);
                    }
                    // Decremented only when a message is actually posted; if one is already
                    // pending, the remaining count stays the same.
                    mBufferNumPlanningToCache--;
                } else if (CACHE_BUFFER_DEBUG) {
                    Slog.d(TAG, "MSG_CACHE_BUFFER_DO_FRAME already exists");
                }
            }
        }
    }

    private boolean mDoFrameOpt = false;
    private int mLastInputEventAction = -1;
    /**
     * Sized to hold ACTION_DOWN, ACTION_UP and ACTION_MOVE, which are the only actions
     * markDeliverInputEvent stores.
     */
    private long[] mFirstInputEventTimePerAction = new long[MotionEvent.ACTION_MOVE + 1];

    /**
     * windowTitle must be non-null because equals is called on it. Only focus gained by the one
     * hard-coded title enables the option; any other title, or losing focus, disables it.
     */
    public void windowFocusChanged(String windowTitle, boolean mHasFocus) {
        if (windowTitle.equals("com.miui.notes") && mHasFocus) {
            mDoFrameOpt = true;
        } else {
            mDoFrameOpt = false;
        }
    }

    public boolean isDoFrameOptEnabled() {
        return mDoFrameOpt;
    }

    /*------------------------------------------------------------------------------------------------------------------------
    Maximize Dequeued Buffers
    -------------------------------------------------------------------------------------------------------------------------*/
    private static final int MIN_NUM_TO_DROP_FRAME = 3;  // increase the number of buffers if #frames dropped reaches this number
    private static final int MIN_NUM_OF_TIMES_TO_DROP_FRAME = 2;  // increase the number of buffers only if frame dropped for more than this number of times
    private static final int CONTINUOUS_MOVE_COUNT_MIN = 3;
    /**
     * The default of 0 disables buffer adjustment; together with the prerender property it decides
     * whether creatDynamicBufferInfo returns an instance.
     */
    private static final int MAX_NUM_TO_ADJUST = SystemProperties.getInt("persist.sys.dynamicbuffer.max_adjust_num", 0);
    private static final boolean MI_PRE_RENDER_SCROLL_OPT_PROP = SystemProperties.getBoolean("persist.sys.mi.prerender", false);
    private static final boolean PERF_RESPONSE_DELAY_DEBUG = SystemProperties.getBoolean("persist.sys.responsedelay.debug", false);

    public void setIsPageScroll(boolean isPageScroll) {
        // The reference is null until some DynamicBufferInfoStubImpl calls reset, and destroy sets
        // it back to null; the weak target may also have been collected.
        DynamicBufferInfoStubImpl dynamicBufferInfo = mCurrentDynamicBufferInfo != null ? mCurrentDynamicBufferInfo.get() : null;
        if (dynamicBufferInfo != null) {
            dynamicBufferInfo.setIsPageScroll(isPageScroll);
        }
    }

    @Override
    public void setFlingStart(int numBuffers) {
        // Non-positive counts are dropped here and never reach the buffer queue.
        if (numBuffers <= 0) {
            return;
        }
        DynamicBufferInfoStubImpl dynamicBufferInfo = mCurrentDynamicBufferInfo != null ? mCurrentDynamicBufferInfo.get() : null;
        if (dynamicBufferInfo != null) {
            dynamicBufferInfo.setFlingStart(numBuffers);
        }
    }

    @Override
    public boolean hasAvailableBuffers(int bfNum) {
        DynamicBufferInfoStubImpl dynamicBufferInfo = mCurrentDynamicBufferInfo != null ? mCurrentDynamicBufferInfo.get() : null;
        return dynamicBufferInfo != null ? dynamicBufferInfo.hasAvailableBuffers(bfNum) : false;
    }

    @Override
    public boolean hasDynamicBufferInfo() {
        // This checks only the reference, not its weak target, so it can return true while
        // hasAvailableBuffers returns false.
        return mCurrentDynamicBufferInfo != null;
    }

    /**
     * Points at whichever instance last ran reset, which happens on each DOWN or untracked action
     * it analyzes.
     */
    private WeakReference<DynamicBufferInfoStubImpl> mCurrentDynamicBufferInfo;
    /**
     * Tracks one touch gesture at a time for a single BLASTBufferQueue. A long drag that ends
     * without page scrolling arms frame-drop monitoring; drop reports then raise the
     * dequeued-buffer limit in steps up to MAX_NUM_TO_ADJUST, and a fling can add a one-time extra
     * allowance.
     */
    public class DynamicBufferInfoStubImpl implements DynamicBufferInfoStub {
        private BLASTBufferQueue mBlastBufferQueue;
        private int mContinuousActionMoveCount = 0;
        private int mLastMotionEventType = -1;
        private int mLastAdjustedMaxDequeuedBuffers = 0;
        private boolean mNeedSetFrameDroppedCallback = false;
        private boolean mNeedResetFrameDroppedCallback = false;
        private boolean mIsPageScroll = false;
        /**
         * Counts drop reports that asked for more buffers than already added; nothing in this
         * class resets it, so the threshold applies over the instance's lifetime.
         */
        private int mNumOfTimesToDropFrames = 0;
        /**
         * Latched after the first successful fling adjustment, so later flings add nothing.
         */
        private boolean mNumSetDequeuedBuffer = false;
        private SetFrameDroppedCallback mSetFrameDroppedCallback;

        public DynamicBufferInfoStubImpl(BLASTBufferQueue bbq, SetFrameDroppedCallback cb) {
            mBlastBufferQueue = bbq;
            mSetFrameDroppedCallback = cb;
        }

        public void finishInputEvent(InputEvent event) {
            analyzeMotionInfo(event);
        }

        public void analyzeMotionInfo(InputEvent event) {
            if (event instanceof MotionEvent) {
                MotionEvent motionEvent = (MotionEvent) event;
                // getAction() keeps the pointer-index bits, so multi-touch pointer actions land in
                // the default branch and reset the state.
                int mActionMove = motionEvent.getAction();
                switch (mActionMove) {
                    case MotionEvent.ACTION_DOWN:
                        reset();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mContinuousActionMoveCount++;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Armed when UP follows a MOVE after more than three consecutive moves
                        // outside a page scroll. Example: DOWN, four MOVEs and then UP gives a
                        // count of 4, which is greater than 3, so monitoring is armed.
                        if (mLastMotionEventType == MotionEvent.ACTION_MOVE && !mIsPageScroll &&
                                mContinuousActionMoveCount > CONTINUOUS_MOVE_COUNT_MIN) {
                            mNeedSetFrameDroppedCallback = true;
                        }
                        mContinuousActionMoveCount = 0;
                        break;
                    default:
                        reset();
                        break;
                }
                mLastMotionEventType = mActionMove;
            }
        }

        public void setIsPageScroll(boolean isPageScroll) {
            mIsPageScroll = isPageScroll;
        }

        public void setFlingStart(int numBuffers) {
            if (mNumSetDequeuedBuffer) { // Only add the extra buffers once
                return;
            }

            if (mBlastBufferQueue != null) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "add extra dequeue buffer");
                mBlastBufferQueue.adjustMaxDequeuedBufferCount(numBuffers);
                mNumSetDequeuedBuffer = true;
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }

        public boolean hasAvailableBuffers(int bfNum) {
            return mBlastBufferQueue != null ? mBlastBufferQueue.hasAvailableBuffers(bfNum) : false;
        }

        // No extra buffers below MIN_NUM_TO_DROP_FRAME dropped frames, otherwise
        // `dropFrameCount - MIN_NUM_TO_DROP_FRAME + 1`, capped at MAX_NUM_TO_ADJUST
        private int getNumOfAdjustBuffers(int dropFrameCount) {
            // Example with MAX_NUM_TO_ADJUST = 2: 2 drops give 0, 3 give 1, 4 give 2 and 6 give
            // min(4, 2) = 2. With a maximum of 0, the result is never above 0.
            if(dropFrameCount < MIN_NUM_TO_DROP_FRAME) return 0;
            return Math.min(dropFrameCount - MIN_NUM_TO_DROP_FRAME + 1, MAX_NUM_TO_ADJUST);
        }

        /**
         * Adds only the difference from the level already applied, and only from the third
         * qualifying report on. Example with a maximum of 2 and three reports of 3 drops: each
         * asks for 1, which is more than 0; the first two only raise the counter, and the third
         * adds 1 buffer. mLastAdjustedMaxDequeuedBuffers is updated only if the queue accepts the
         * change.
         */
        public void adjustMaxDequeuedBufferCountIfNeeded(int dropFrameCount) {
            if (mBlastBufferQueue != null) {
                int currentAdjustNum = getNumOfAdjustBuffers(dropFrameCount);
                if (currentAdjustNum > mLastAdjustedMaxDequeuedBuffers) {
                    mNumOfTimesToDropFrames++;
                    if (mNumOfTimesToDropFrames > MIN_NUM_OF_TIMES_TO_DROP_FRAME) {
                        if (mBlastBufferQueue.adjustMaxDequeuedBufferCount(currentAdjustNum - mLastAdjustedMaxDequeuedBuffers)) {
                            mLastAdjustedMaxDequeuedBuffers = currentAdjustNum;
                        }
                    }
                }
            }
        }

        /**
         * Registers a drop listener once per arming. The listener re-arms the flag after each
         * report, so a later call registers again until the applied adjustment reaches
         * MAX_NUM_TO_ADJUST. mNeedResetFrameDroppedCallback records that reset or destroy must
         * unregister the listener.
         */
        public void addFrameDroppedCallbackIfNeeded() {
            if (mSetFrameDroppedCallback != null && mNeedSetFrameDroppedCallback &&
                    mLastAdjustedMaxDequeuedBuffers < MAX_NUM_TO_ADJUST) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(dropFrameCount -> {
                    adjustMaxDequeuedBufferCountIfNeeded(dropFrameCount);
                    mNeedSetFrameDroppedCallback = true;
                });
                mNeedSetFrameDroppedCallback = false;
                mNeedResetFrameDroppedCallback = true;
            }
        }

        public void reset() {
            // Each reset makes this instance the one the outer setIsPageScroll, setFlingStart and
            // hasAvailableBuffers calls reach.
            mCurrentDynamicBufferInfo = new WeakReference<DynamicBufferInfoStubImpl>(this);
            mIsPageScroll = false;
            mNeedSetFrameDroppedCallback = false;
            if (mSetFrameDroppedCallback != null && mNeedResetFrameDroppedCallback) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(null); // unset the callback
                mNeedResetFrameDroppedCallback = false;
            }
        }

        /**
         * Clears the outer current reference even if it points to another instance, and drops the
         * callback so no later registration can happen.
         */
        public void destroy() {
            if (mSetFrameDroppedCallback != null && mNeedResetFrameDroppedCallback) {
                mSetFrameDroppedCallback.onSetFrameDroppedCallback(null); // unset the callback
            }
            mSetFrameDroppedCallback = null;
            mCurrentDynamicBufferInfo = null;
        }
    }

    public DynamicBufferInfoStub creatDynamicBufferInfo(BLASTBufferQueue bbq, DynamicBufferInfoStub.SetFrameDroppedCallback cb) {
        // Returns null when no buffer adjustment is allowed and the prerender property is off, so
        // callers must handle a null result.
        return MAX_NUM_TO_ADJUST == 0 && !MI_PRE_RENDER_SCROLL_OPT_PROP ? null : new DynamicBufferInfoStubImpl(bbq, cb);
    }

    private FrameScenario mFrameScenario = null;
    /**
     * True only while doVsyncData's callback runs, so that isDoFrameEnabled and
     * checkFrameScheduled called from inside it treat the frame as scheduled.
     */
    private boolean mIsEstimationFrame = false;
    private DisplayEventReceiver.VsyncEventData mVsyncEventData = new DisplayEventReceiver.VsyncEventData();

    /**
     * Returns true, after emitting a trace marker, when the frame counts as not scheduled. While
     * SFP is on during a fling, an estimation frame counts as scheduled even if mFrameScheduled is
     * false; without a scenario, only mFrameScheduled decides.
     */
    public boolean isDoFrameEnabled(boolean mFrameScheduled) {
        if (Flags.mtkEnabled() && mFrameScenario != null) {
            if (mFrameScenario.isSFPEnable() && mFrameScenario.isFling()) {
                if (!(mFrameScheduled || mIsEstimationFrame)) {
                    traceMessage("Frame not scheduled");
                    if (MbrainDebugManager.DEBUG_T2) {
                        MbrainDebugManager.getInstance().onFrameEnd();
                    }
                    return true;
                }
            } else if (!mFrameScheduled) {
                traceMessage("Frame not scheduled");
                if (MbrainDebugManager.DEBUG_T2) {
                    MbrainDebugManager.getInstance().onFrameEnd();
                }
                return true;
            }
        } else if (!mFrameScheduled) {
            traceMessage("Frame not scheduled");
            return true;
        }
        return false;
    }

    /**
     * get will Mtk Frame Data Updata
     */
    public boolean isMtkFrameDataUpdata(Choreographer.FrameData mFrameData, long frameTimeNanos, Choreographer mChoreographer, DisplayEventReceiver.VsyncEventData vsyncEventData, DoFrameCallback callback) {
        // Returns true when the scenario takes over the frame-data update for this frame, which
        // happens only while SFP is on during a fling. The callback fires with false only if the
        // hint left a positive frame-time result.
        if (Flags.mtkEnabled() && null != mFrameScenario && mFrameScenario.isSFPEnable() && mFrameScenario.isFling()) {
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(
                mFrameScenario
                    .setAction(4)
                    .setChoreographer(mChoreographer)
                    .setFrameData(mFrameData)
                    .setOrigFrameTimeNano(frameTimeNanos)
                    .setBoostStatus(0)
                    .setFrameId(vsyncEventData.preferredFrameTimeline().vsyncId));
            if (mFrameScenario.getFrameTimeResult() > 0) {
                callback.onCall(false);
            }
            return true;
        }
        return false;
    }

    /**
     * check Frame Scheduled
     */
    public boolean checkFrameScheduled(boolean mFrameScheduled) {
        // Returns true only inside an estimation frame while SFP is on during a fling, and then
        // only if the frame is also scheduled; every other case returns false.
        if (Flags.mtkEnabled() && null != mFrameScenario) {
            if (mFrameScenario.isSFPEnable() && mFrameScenario.isFling()) {
                if (!mIsEstimationFrame) {
                    return false;
                }
                return mFrameScheduled;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * get is markAnimationsStart
     */
    public boolean isMarkAnimationsStart() {
        // Returns false only when pre-animation and fling are both active and the scenario reports
        // pre-animation after the hint; otherwise animations are marked as started.
        if (Flags.mtkEnabled() && null != mFrameScenario) {
            if (mFrameScenario.isSFPEnable()) {
                if (mFrameScenario.isPreAnimEnable() && mFrameScenario.isFling()) {
                    BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mFrameScenario.setAction(5));
                    return !mFrameScenario.isPreAnim();
                }
                return true;
            } else {
                return true;
            }
        }
        return true;
    }

    public void perfHint(DisplayEventReceiver.VsyncEventData vsyncEventData) {
        if (Flags.mtkEnabled() && null != mFrameScenario) {
            // Releases the clock that lockAnimationClockNanos pinned before the start hint for the
            // next frame is sent.
            AnimationTimeUtils.unlockAnimationClockNanos();
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mFrameScenario
                .setAction(0)
                .setBoostStatus(1)
                .setFrameId(vsyncEventData.preferredFrameTimeline().vsyncId));
            if (mFrameScenario.isSFPEnable() && mFrameScenario.isFling()) {
                BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mFrameScenario
                    .setAction(4)
                    .setBoostStatus(1));
            }
        }
    }

    /**
     * Runs the given callback and reports the frame step to the boost framework
     */
    public void onFrameHint(int step, Runnable run, boolean isBegin) {
        // The runnable is executed only when the scenario listens for frame hints; otherwise
        // neither the runnable nor the hint runs.
        if (Flags.mtkEnabled() && null != mFrameScenario && mFrameScenario.isListenFrameHint()) {
            if (run != null) {
                run.run();
            }
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(
                mFrameScenario
                    .setAction(1)
                    .setBoostStatus(isBegin ? 0 : 1)
                    .setFrameStep(step));
        }
    }

    public void setTraversalCallbackCount(int count) {
        // Has no effect before initFrameScenario has created a scenario.
        if (null != mFrameScenario) {
            mFrameScenario.setTraversalCallbackCount(count);
        }
    }

    /**
     * scheduleVsyncLocked end
     */
    public void scheduleVsyncLockedFinally() {
        if (Flags.mtkEnabled() && null != mFrameScenario) {
            if (null != mFrameScenario && mFrameScenario.isListenFrameHint()) {
                BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(
                    mFrameScenario
                        .setAction(2)
                        .setBoostStatus(1));
            }
        }
    }

    /**
     * init Frame Scenario
     */
    public void initFrameScenario(long frameTimeNanos, DisplayEventReceiver.VsyncEventData vsyncEventData) {
        // The scenario is created once and reused for every frame; the start hint is sent only
        // when vsync data is supplied.
        if (Flags.mtkEnabled()) {
            if (null == mFrameScenario) {
                mFrameScenario = new FrameScenario();
            }
            if ( vsyncEventData!= null) {
                BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(
                    mFrameScenario
                        .setAction(0)
                        .setBoostStatus(0)
                        .setVsyncWakeupTime(frameTimeNanos)
                        .setVsyncDeadline(vsyncEventData.preferredFrameTimeline().deadline)
                        .setFrameId(vsyncEventData.preferredFrameTimeline().vsyncId));
            }
        }
    }

    public void lockAnimationClockNanos(long frameTimeNanos) {
        if (Flags.mtkEnabled()) {
            // The clock stays pinned to frameTimeNanos until perfHint unlocks it.
            AnimationTimeUtils.lockAnimationClockNanos(frameTimeNanos);
        }
    }

    /**
     * get whether to call doFrame Function
     */
    public void doFrameOnCall(DoFrameCallback callback) {
        if(Flags.mtkEnabled()) {
            if(null == mFrameScenario) {
                return;
            }
            boolean debug = mFrameScenario.isDebug();
            // The callback runs only after a scenario exists and receives that scenario's debug
            // setting.
            callback.onCall(debug);
        }
    }

    /**
     * get whether to call vsyncData Function
     */
    public void doVsyncData(DoFrameCallback callback) {
        if(Flags.mtkEnabled()) {
            if(null == mFrameScenario) {
                return;
            }
            boolean debug = mFrameScenario.isDebug();
            // The shared VsyncEventData is reused across calls; only its timeline length is set
            // here before it is passed to the callback.
            mVsyncEventData.frameTimelinesLength = 7;
            mIsEstimationFrame = true;
            callback.vsyncData(debug, mVsyncEventData);
            mIsEstimationFrame = false;
        }
    }

    /**
     * A begin and end pair with nothing in between leaves a zero-length, named marker in the
     * trace.
     */
    private void traceMessage(String msg) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, msg);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }
}
