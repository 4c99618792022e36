/*
 * Runs a scrolling optimization that, during a fling on the main thread, can post extra frame
 * messages between vsyncs and keeps animation and frame times moving forward by at least a minimum
 * step. initialize decides once per process whether the feature is on, from system properties and
 * a per-package buffer count taken from a resource list or a cloud JSON setting.
 * ScrollerStateInfoImpl objects report fling start and end through setFlingFlag. The outer
 * instance tracks them in a set of weak references with per-type counters. Each frame,
 * setVsyncTime, notifyFlingTimeUpdate, updateLastFrameNoDrawn and tryInsertExtraFrame share flags
 * that decide whether an extra frame is posted or the fling state is dropped.
 */
package android.view;

import android.content.Context;
import android.miui.R;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;
import android.util.MiuiScrollOptimizerStub;
import android.view.animation.ChoreographerInjectorStub;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRenderScrollOptimizerImpl extends PreRenderScrollOptimizerStub {
    private static final String TAG = "MI-PreRender";
    /**
     * Added to and compared with nanosecond frame times below, so it acts as a 2,000,000 ns (2 ms)
     * gap.
     */
    private static final long MIN_FRAME_INTERVAL_MS = 2000000L;
    private static final int MSG_SCROLL_OPT_DO_FRAME = 102;
    private static final String DEBUG_PROP = "debug.mi.prerender.scrollopt";
    private static final boolean DEBUG_ENABLE = SystemProperties.getBoolean(DEBUG_PROP, false);
    private static final String CLOUD_PRERENDER_SCROLLOPT_EXTRA_BUFFER_LIST = "prerender_scrollopt_extra_buffer_list";
    private static final String QCOM_SCROLL_OPT_PROP = "ro.vendor.perf.scroll_opt";
    private static final boolean sQcomScrollOptPropEnable = SystemProperties.getBoolean(QCOM_SCROLL_OPT_PROP, false);
    private static final String ENABLE_MTK_SCROLL_OPT = "1";
    private static final String MTK_SCROLL_OPT_PROP = "vendor.boostfwk.frameprefetcher";
    private static final boolean sMtkScrollOptPropEnable = ENABLE_MTK_SCROLL_OPT.equals(SystemProperties.get(MTK_SCROLL_OPT_PROP));
    private static final String MI_PRE_RENDER_SCROLL_OPT_PROP = "persist.sys.mi.prerender";
    private static final boolean sPreRenderScrollOptPropEnable = SystemProperties.getBoolean(MI_PRE_RENDER_SCROLL_OPT_PROP, false);

    private boolean mEnable = false;
    private boolean mIsInitialized = false;
    private boolean mCloudFeatureEnable = false;
    private boolean mLastFrameNoDrawn = false;
    private boolean mIsVsyncFrame = true;
    private boolean mLastFlingTimeUpdated = false;
    private boolean mCurFlingTimeUpdated = false;
    private String mPackageName;
    private int mMotionType = -1;
    /**
     * Weak references keep finished or discarded scrollers collectable. ArraySet compares
     * WeakReference objects by identity, so an entry can only be removed through the same
     * reference object that was added.
     */
    private final ArraySet<WeakReference<ScrollerStateInfoStub>> mScrollerStateSet = new ArraySet<>();
    private int mOverScrollerFlingCount = 0;
    private int mScrollerFlingCount = 0;
    private int mMainThreadId = -1;
    /**
     * -1 means no value was found for this package. Cloud data, when present, takes precedence
     * over the XML value.
     */
    private int mExtraDequeuedBufferCloudData = -1;
    private int mExtraDequeuedBufferXmlData = -1;
    private int mLastFinishedType = -1;
    private long mVsyncTime = -1;

    public static class ScrollerStateInfoImpl extends ScrollerStateInfoStub {
        private static final String TAG = "ScrollerStateInfoImpl";
        private long mAdjustedLastAnimTime;
        private int mFlingFlag = 0;
        private boolean mIsFirstFlingFrame = false;
        public int mType = -1;

        public void init(int scrollerType) {
            mType = scrollerType;
        }

        // flag 1 marks a fling in progress
        private boolean isFlingState() {
            return mFlingFlag == 1;
        }

        private void resetAnimationTime() {
            mAdjustedLastAnimTime = 0;
            mIsFirstFlingFrame = true;
        }

        @Override
        public int getScrollerType() {
            return mType;
        }

        /**
         * A repeated value is ignored unless it is 1 and no fling is ongoing. In that case the
         * scroller is re-registered with its animation time reset. A repeated 1 while a fling is
         * ongoing is logged and dropped.
         */
        public void setFlingFlag(int scrollerState) {
            if (!PreRenderScrollOptimizerStub.getInstance().isPreRenderScrollOptEnable()) {
                return;
            }

            // type 6 queries any ongoing fling
            boolean hasOnGoingFling = PreRenderScrollOptimizerStub.getInstance().hasFlingState(6);
            if (mFlingFlag == scrollerState) {
                if (scrollerState == 1 && hasOnGoingFling) {
                    Log.w(TAG, "multiple fling start without end");
                    return;
                } else if (scrollerState != 1) {
                    return;
                }
            }

            mFlingFlag = scrollerState;
            if (scrollerState == 1) {
                resetAnimationTime();
            }
            PreRenderScrollOptimizerStub.getInstance().onFlingStateChanged(this);
        }

        @Override
        public int getFlingFlag() {
            return mFlingFlag;
        }

        /**
         * Makes the returned fling time advance by at least one frame interval per call. Example
         * with a 16,666,666 ns interval, which becomes 16 ms by integer division: if the last time
         * was 1000 and drawingTime is 1010, it returns 1016; if drawingTime is 1020, it returns
         * 1020. The first frame after resetAnimationTime takes drawingTime as is.
         */
        public long updateAnimationTimeMillis(long drawingTime) {
            if (!PreRenderScrollOptimizerStub.getInstance().isPreRenderScrollOptEnable() || !isFlingState()) {
                return drawingTime;
            }

            // Reports to the optimizer that this frame advanced a fling. The first flag also marks
            // the previous frame as updated, so verifyFlingState does not treat a just-started
            // fling as ended.
            if (mIsFirstFlingFrame) {
                PreRenderScrollOptimizerStub.getInstance().notifyFlingTimeUpdate(true);
                mIsFirstFlingFrame = false;
            } else {
                PreRenderScrollOptimizerStub.getInstance().notifyFlingTimeUpdate(false);
            }

            long frameIntervalMillis = MiuiScrollOptimizerStub.getFrameInterval() / 1000000;
            long expectedDrawingTime = mAdjustedLastAnimTime + frameIntervalMillis;

            if (mAdjustedLastAnimTime == 0) {
                mAdjustedLastAnimTime = drawingTime;
            } else {
                if (drawingTime >= expectedDrawingTime) {
                    mAdjustedLastAnimTime = drawingTime;
                } else {
                    mAdjustedLastAnimTime = expectedDrawingTime;
                }
            }

            return mAdjustedLastAnimTime;
        }
    }

    /**
     * mIsInitialized is set before any check, so a disabled outcome is final for the process and
     * later calls never retry.
     */
    public void initialize(Context context) {
        if (mIsInitialized) return;
        mIsInitialized = true;
        // Vendor scroll optimizations, when enabled, switch this one off entirely.
        if (sQcomScrollOptPropEnable || sMtkScrollOptPropEnable) {
            return;
        }
        if (!sPreRenderScrollOptPropEnable) {
            return;
        }
        if (Process.myUid() == Process.SYSTEM_UID || context == null){
            return;
        }
        mPackageName = context.getPackageName();
        // On Android the main thread's tid equals the process pid, so isPreRenderScrollOptEnable
        // holds only on the main thread.
        mMainThreadId = Process.myPid();
        parseConfigurationData(context);
        // If the cloud list names this package, the cloud featureEnable flag decides. Otherwise
        // the feature is on.
        mEnable = mExtraDequeuedBufferCloudData != -1 ? mCloudFeatureEnable : true;
        if (DEBUG_ENABLE) {
            Log.d(TAG, "initialize, mEnable: " + mEnable + " packageName: " + mPackageName + " extraBuffer: " + (mExtraDequeuedBufferCloudData != -1 ? mExtraDequeuedBufferCloudData : (mExtraDequeuedBufferXmlData > 0 ? mExtraDequeuedBufferXmlData : "null")));
        }
    }

    private void traceMessage(String info) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, info);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void parseConfigurationData(Context context) {
        // xml
        try {
            // Entries have the form "package,count". A later matching entry overwrites an earlier
            // one. Any exception, such as a short or non-numeric entry, is caught and printed,
            // leaving the XML value at -1 or at a value already parsed.
            String[] items = context.getResources().getStringArray(R.array.prerender_scrollopt_extra_buffer_list);
            if (items == null || items.length == 0) {
                Log.e(TAG, "init xml whiteList failed");
            }
            for (String element : items) {
                String[] split = element.split(",");
                if (mPackageName.equals(split[0])) {
                    mExtraDequeuedBufferXmlData = Integer.parseInt(split[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cloud
        try {
            // The expected JSON is {"featureEnable": bool, "item": [{"name": package, "buffer":
            // int}, ...]}. Only JSONException is caught here.
            String jsonStr = Settings.System.getString(context.getContentResolver(), CLOUD_PRERENDER_SCROLLOPT_EXTRA_BUFFER_LIST);
            if (jsonStr == null || "".equals(jsonStr)) {
                Log.e(TAG, "init cloud whiteList failed");
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray arr = jsonObject.getJSONArray("item");
            // Read before the package loop, so it is set even when no item matches. initialize
            // then ignores it because the cloud buffer stays -1.
            mCloudFeatureEnable = jsonObject.getBoolean("featureEnable");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                if (mPackageName.equals(json.getString("name"))) {
                    mExtraDequeuedBufferCloudData = json.getInt("buffer");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPreRenderScrollOptEnable() {
        return mEnable && Process.myTid() == mMainThreadId;
    }

    // motion type 1 marks a fling gesture
    private boolean isFling() {
        return mMotionType == 1 && !mScrollerStateSet.isEmpty();
    }

    public void setMotionType(int motionType) {
        if (!isPreRenderScrollOptEnable()) {
            return;
        }

        mMotionType = motionType;
        // A new touch-down drops all tracked flings and counters before a new gesture starts.
        if (mMotionType == MotionEvent.ACTION_DOWN) {
            clearFlingState();
        }
    }

    @Override
    public void onFlingStateChanged(ScrollerStateInfoStub scroller) {
        if (!isPreRenderScrollOptEnable()) {
            return;
        }

        String flingInfo = "Fling End";
        WeakReference<ScrollerStateInfoStub> targetRef = null;

        // Sweeps out references whose scrollers were collected and finds the existing reference
        // for this scroller. That reference must be reused for removal, because a new
        // WeakReference would not match in the set.
        Iterator<WeakReference<ScrollerStateInfoStub>> iterator = mScrollerStateSet.iterator();
        while (iterator.hasNext()) {
            WeakReference<ScrollerStateInfoStub> currentRef = iterator.next();
            ScrollerStateInfoStub currentScroller = currentRef.get();
            if (currentScroller == null) {
                iterator.remove();
                Log.w(TAG, "item has been GC'd");
            } else if (currentScroller == scroller) {
                targetRef = currentRef;
            }
        }

        if (scroller.getFlingFlag() == 1) {
            flingInfo = "Fling Start";
            // Example: cloud buffer -1 and XML buffer 2 gives 2, which is passed on. A value of 0
            // or -1 passes nothing.
            int extraDequeuedBuffer = mExtraDequeuedBufferCloudData != -1
                    ? mExtraDequeuedBufferCloudData : mExtraDequeuedBufferXmlData;
            if (extraDequeuedBuffer > 0) {
                ChoreographerInjectorStub.getInstance().setFlingStart(extraDequeuedBuffer);
            }

            // Only untracked scrollers are counted, so a repeated start from the same scroller
            // does not raise the counters twice. The duration trace section opens only for the
            // first fling in an empty set.
            if (targetRef == null) {
                if (!mScrollerStateSet.isEmpty()) {
                    if (DEBUG_ENABLE) {
                        Log.w(TAG, "concurrent fling");
                    }
                } else {
                    handleFlingStateChange(true);
                }

                WeakReference<ScrollerStateInfoStub> scrollerRef = new WeakReference<>(scroller);
                updateFlingStateCount(scrollerRef, true);
            }

        } else if (targetRef != null) {
            updateFlingStateCount(targetRef, false);
        }

        // Runs after any start or end. The duration section ends whenever the motion type is not 1
        // or no fling is tracked.
        if (!isFling()) {
            handleFlingStateChange(false);
        }

        if (DEBUG_ENABLE) {
            flingInfo += ", " + Integer.toHexString(System.identityHashCode(scroller)) + " type: " + scroller.getScrollerType();
            Log.d(TAG, flingInfo);
            traceMessage(flingInfo);
        }
    }

    // scroller type 2 is an OverScroller, type 4 a Scroller
    private void updateFlingStateCount(WeakReference<ScrollerStateInfoStub> scrollerRef,
                                       boolean isStart) {
        int scrollerType = scrollerRef.get().getScrollerType();

        if (scrollerType == 2) {
            mOverScrollerFlingCount += isStart ? 1 : -1;
        } else if (scrollerType == 4) {
            mScrollerFlingCount += isStart ? 1 : -1;
        }

        if (isStart) {
            mScrollerStateSet.add(scrollerRef);
        } else {
            mScrollerStateSet.remove(scrollerRef);
            // Remembered so verifyFlingState can detect an inner OverScroller fling that ended
            // while an outer one is still tracked.
            mLastFinishedType = scrollerType;
        }
    }

    private void handleFlingStateChange(boolean isStart) {
        if (isStart) {
            if (DEBUG_ENABLE) {
                Trace.beginAsyncSection("Fling Duration", 0);
            }
        } else {
            if (DEBUG_ENABLE) {
                Trace.endAsyncSection("Fling Duration", 0);
            }
        }
    }

    /**
     * Resets every piece of fling tracking, including the last finished type, and closes the
     * duration trace section.
     */
    private void clearFlingState() {
        mScrollerStateSet.clear();
        mOverScrollerFlingCount = 0;
        mScrollerFlingCount = 0;
        mLastFinishedType = -1;
        handleFlingStateChange(false);
    }

    @Override
    public boolean hasFlingState(int scrollerType) {
        boolean isFling = isFling();
        // 6 asks about any fling, while 2 and 4 also need a live fling of that scroller type. Any
        // other value returns false.
        if (scrollerType == 6) {
            return isFling;
        } else if (scrollerType == 2) {
            return isFling && mOverScrollerFlingCount > 0;
        } else if (scrollerType == 4) {
            return isFling && mScrollerFlingCount > 0;
        }
        return false;
    }

    public void setVsyncTime(long vsyncTime) {
        if (!isPreRenderScrollOptEnable()) {
            return;
        }

        // Moves this frame's fling update flag into the previous-frame slot at each vsync, so
        // mLastFlingTimeUpdated says whether the last frame advanced any fling time.
        mLastFlingTimeUpdated = mCurFlingTimeUpdated;
        mCurFlingTimeUpdated = false;

        mVsyncTime = vsyncTime;
        // Each vsync clears the not-drawn flag and marks the frame as vsync-driven until
        // tryInsertExtraFrame posts an extra frame.
        mLastFrameNoDrawn = false;
        mIsVsyncFrame = true;
    }

    public void skipExtraFrame(Handler handler) {
        if (!isPreRenderScrollOptEnable()) {
            return;
        }

        // Drops pending extra frame messages so an extra frame still queued does not also run.
        if (handler.hasMessages(MSG_SCROLL_OPT_DO_FRAME)) {
            handler.removeMessages(MSG_SCROLL_OPT_DO_FRAME);
            if (DEBUG_ENABLE) {
                traceMessage("remove MSG_SCROLL_OPT_DO_FRAME messages");
            }
        }
    }

    /**
     * During a fling, keeps frame times at least 2,000,000 ns apart. Example: last 100,000,000 and
     * frameTime 101,000,000 give a target of 102,000,000. A curTime of 101,500,000 yields
     * 102,000,000, while a curTime of 103,000,000 yields 103,000,000.
     */
    public long adjustFrameTimeResult(long frameTimeNanos, long lastFrameTimeNanos, long curTime) {
        if (!isPreRenderScrollOptEnable()) {
            return frameTimeNanos;
        }

        if (isFling()) {
            long targetTimeNanos = lastFrameTimeNanos + MIN_FRAME_INTERVAL_MS;
            if (frameTimeNanos < targetTimeNanos) {
                frameTimeNanos = curTime >= targetTimeNanos ? curTime: targetTimeNanos;
                if (DEBUG_ENABLE) {
                    traceMessage("do frameTimeNano adjustment");
                }
            }
        }
        return frameTimeNanos;
    }

    @Override
    public void notifyFlingTimeUpdate(boolean isFirstFlingFrame) {
        mCurFlingTimeUpdated = true;
        if (isFirstFlingFrame) {
            mLastFlingTimeUpdated = true;
        }
    }

    /**
     * Returns true only while flings are tracked, the last frame was drawn, and the motion type is
     * 1. Two cases clear all fling state and return false: an undrawn frame, and an inner
     * OverScroller fling that ended with no OverScroller fling left and no fling time advanced in
     * the previous frame.
     */
    private boolean verifyFlingState() {
        if (mScrollerStateSet.isEmpty()) {
            return false;
        }

        if (mLastFrameNoDrawn) {
            if (DEBUG_ENABLE) {
                String info = "last frame no drawn";
                traceMessage(info);
                Log.d(TAG, info);
            }
            clearFlingState();
            return false;
        }

        if (!mScrollerStateSet.isEmpty() && mLastFinishedType == 2
                && mOverScrollerFlingCount <= 0 && !mLastFlingTimeUpdated) {
            if (DEBUG_ENABLE) {
                String info = "nested fling end";
                traceMessage(info);
                Log.d(TAG, info);
            }
            clearFlingState();
            return false;
        }

        return mMotionType == 1;
    }

    /**
     * setVsyncTime clears this flag again, so it only affects checks made before the next vsync
     * time is recorded.
     */
    public void updateLastFrameNoDrawn() {
        if (isPreRenderScrollOptEnable()) {
            mLastFrameNoDrawn = true;
        }
    }

    public boolean isCurrentVsyncFrame() {
        return mIsVsyncFrame;
    }

    public void tryInsertExtraFrame(Handler handler) {
        if (!isPreRenderScrollOptEnable()) {
            return;
        }

        if (!verifyFlingState()) {
            return;
        }

        long currentFrameIntervalNanos = MiuiScrollOptimizerStub.getFrameInterval();
        long currentTimeNanos = System.nanoTime();

        // The remainder is the time elapsed since the last vsync within the current interval. Skew
        // is the distance to the next vsync when the elapsed time is not negative.
        long remainderNanos = (currentTimeNanos - mVsyncTime) % currentFrameIntervalNanos;
        long skewNanos = Math.abs(remainderNanos - currentFrameIntervalNanos);

        // Inserts only when nearer the last vsync than the next, or when at least 2 ms remain.
        // Example with a 16,666,666 ns interval: a remainder of 5,000,000 gives a skew of
        // 11,666,666, so it inserts. A remainder of 15,000,000 gives a skew of 1,666,666, which is
        // under both, so it skips.
        if (remainderNanos < skewNanos || skewNanos >= MIN_FRAME_INTERVAL_MS) {
            if (ChoreographerInjectorStub.getInstance().hasAvailableBuffers(0)) {
                // Marks the coming frame as an extra one, so isCurrentVsyncFrame reports false
                // until setVsyncTime runs again.
                mIsVsyncFrame = false;
                Message msg = handler.obtainMessage(MSG_SCROLL_OPT_DO_FRAME);
                // Asynchronous messages are not held back by the Looper's synchronization
                // barriers, so the extra frame is not delayed by a pending traversal barrier.
                msg.setAsynchronous(true);
                handler.sendMessageAtTime(msg, currentTimeNanos / 1000000);
            }
        } else {
            if (DEBUG_ENABLE) {
                traceMessage("skip Insert Extra Frame");
            }
        }
    }

}
