package android.widget;

import android.content.Context;

/**
 * Stand-in for the host framework's stub OverScrollerSplineOverScrollerStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface OverScrollerSplineOverScrollerStub {
    default int adjustDuration(int newDistance) { return 0; }
    default void fling(int start, int velocity, int min, int max, int over) {}
    default long getAdjustedAnimationClockInNanos(long timeInNanos) { return 0; }
    default double getFlingDistance(int velocity) { return 0; }
    default int getFlingDuration(int velocity) { return 0; }
    default int getFlingVelocityThreshold() { return 0; }
    default int getScrollerMode() { return 0; }
    default double getUpdateDistance(float velocity, float velocityThreshold) { return 0; }
    default double getUpdateDistance(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) { return 0; }
    default float getUpdateVelocity(float mVelocity, long currentTime) { return 0; }
    default float getUpdateVelocity(long currentTime, long lastUpdateTime, int mSplineDuration, int mSplineDistance) { return 0; }
    default void initialize(FlingAnimationStub flingAnimationStub, Context context, boolean scrollY) {}
    default boolean interceptUpdate() { return false; }
    default boolean isOptimizeEnable() { return false; }
    default void setRefreshRateByVelocity(float velocity) {}
    default UpdateOptimizeResult updateByMiuiOptimize(int elapsedTime, float currVelocity, int start, int currentPosition,
                                                      int splineDuration, int splineDistance) { return null; }

    /** What one optimized fling update gives the scroller: whether to go on, and the new velocity and position. */
    class UpdateOptimizeResult {
        public boolean isUpdate;
        public boolean isVelocityAndPositionValid;
        public float currVelocity;
        public int currentPosition;

        @Override
        public String toString() {
            return "UpdateOptimizeResult{isUpdate=" + isUpdate + ", isVelocityAndPositionValid=" + isVelocityAndPositionValid
                    + ", currVelocity=" + currVelocity + ", currentPosition=" + currentPosition + "}";
        }
    }
}
