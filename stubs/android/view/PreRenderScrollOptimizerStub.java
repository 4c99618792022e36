package android.view;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the host framework's stub PreRenderScrollOptimizerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class PreRenderScrollOptimizerStub {
    public static PreRenderScrollOptimizerStub getInstance() { return com.miui.base.MiuiStubRegistry.get(PreRenderScrollOptimizerStub.class); }
    public long adjustFrameTimeResult(long frameTimeNanos, long lastFrameTimeNanos, long curTime) { return 0; }
    public boolean hasFlingState(int scrollerType) { return false; }
    public void initialize(Context context) {}
    public boolean isCurrentVsyncFrame() { return false; }
    public boolean isPreRenderScrollOptEnable() { return false; }
    public void notifyFlingTimeUpdate(boolean isFirstFlingFrame) {}
    public void onFlingStateChanged(ScrollerStateInfoStub scroller) {}
    public void setMotionType(int motionType) {}
    public void setVsyncTime(long vsyncTime) {}
    public void skipExtraFrame(Handler handler) {}
    public void tryInsertExtraFrame(Handler handler) {}
    public void updateLastFrameNoDrawn() {}

    /** The fling state of one scroller, which the pre-render optimizer follows. */
    public abstract static class ScrollerStateInfoStub {
        public int getFlingFlag() { return 0; }
        public int getScrollerType() { return 0; }
        public void init(int scrollerType) {}
        public void setFlingFlag(int scrollerState) {}
        public long updateAnimationTimeMillis(long drawingTime) { return 0; }
    }
}
