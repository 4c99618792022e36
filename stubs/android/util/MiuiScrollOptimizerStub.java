package android.util;

import android.view.Choreographer;

/**
 * Stand-in for the vendor framework's scroll optimizer state android.util.MiuiScrollOptimizerStub (vendor
 * framework, which can't be had): the fling speed level that the fling promotion sets and resets (0 when none
 * is set) and the position of the running fling, which the vendor's overscroller reports; no such overscroller
 * is here, so it stays 0. The frame interval is the main thread choreographer's (60 Hz before it runs).
 */
public final class MiuiScrollOptimizerStub {
    private static final int FLING_SPEED_NONE = 0;

    private static volatile int sFlingSpeed = FLING_SPEED_NONE;
    private static volatile int sFlingPosition;

    private MiuiScrollOptimizerStub() {
    }

    public static int getFlingSpeed() {
        return sFlingSpeed;
    }

    public static void setFlingSpeed(int speed) {
        sFlingSpeed = speed;
    }

    public static void resetFlingSpeed() {
        sFlingSpeed = FLING_SPEED_NONE;
    }

    public static long getFrameInterval() {
        Choreographer choreographer = Choreographer.getMainThreadInstance();
        return choreographer != null ? choreographer.getFrameIntervalNanos() : 1_000_000_000L / 60;
    }

    public static int getFlingPosition() {
        return sFlingPosition;
    }
}
