/*
 * Every hook here is a no-op that returns false, 0 or nothing, and getInstance asks
 * com.miui.base.MiuiStubRegistry for the registered implementation of this interface.
 */
package android.view.animation;

import android.graphics.BLASTBufferQueue;
import android.os.Handler;
import android.view.Choreographer;
import android.view.DisplayEventReceiver;
import android.view.InputEvent;
import android.view.ViewRootImpl;

/**
 * Stand-in for the host framework's stub ChoreographerInjectorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ChoreographerInjectorStub {
    static ChoreographerInjectorStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ChoreographerInjectorStub.class); }
    default void cacheBufferIfNeeded(Handler mHandler, long vsyncTimeNanos, long doFrameEndNanos, long vsyncIntervalNanos) {}
    default boolean checkFrameScheduled(boolean mFrameScheduled) { return false; }
    default boolean disableAnimation(int milestoneType) { return false; }
    default long getSleepTimeForDIE2SVL() { return 0; }
    default boolean getsHasSurface() { return false; }
    default boolean hasAvailableBuffers(int bfNum) { return false; }
    default boolean hasDynamicBufferInfo() { return false; }
    default void initFrameScenario(long frameTimeNanos, DisplayEventReceiver.VsyncEventData vsyncEventData) {}
    default boolean isDoFrameEnabled(boolean mFrameScheduled) { return false; }
    default boolean isDoFrameOptEnabled() { return false; }
    default boolean isMarkAnimationsStart() { return false; }
    default void lockAnimationClockNanos(long frameTimeNanos) {}
    default long markDeliverInputEvent(InputEvent inputEvent) { return 0; }
    default void markPerformDraw() {}
    default long markScheduleVsyncLockedStart() { return 0; }
    default void onFrameHint(int step, Runnable run, boolean isBegin) {}
    default void onSurfaceCountChanged(boolean addOrRemove) {}
    default void perfHint(DisplayEventReceiver.VsyncEventData vsyncEventData) {}
    default void resetSurfaceCount() {}
    default void scheduleVsyncLockedFinally() {}
    default void setFlingStart(int numBuffers) {}
    default void setIsPageScroll(boolean isPageScroll) {}
    default void setTraversalCallbackCount(int count) {}
    default void updateViewRootImpl(ViewRootImpl viewRootImpl) {}
    default void windowFocusChanged(String windowTitle, boolean mHasFocus) {}
}
