package android.util;

/**
 * Stand-in for the vendor framework's scroll optimizer state android.util.MiuiScrollOptimizerStub (vendor
 * framework, which can't be had): the fling speed level that the fling promotion sets and resets (0 when none
 * is set) and the position of the running fling, which the vendor's overscroller reports; no such overscroller
 * is here, so it stays 0.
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

    public static int getFlingPosition() {
        return sFlingPosition;
    }
}
