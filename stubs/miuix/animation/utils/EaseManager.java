package miuix.animation.utils;

/**
 * Stand-in for the vendor UI SDK's easing curves: a style (-2 a spring of damping and response in seconds,
 * others a timed curve whose first factor is its duration in milliseconds) and its factors. The framework
 * animation that the stand-in runs takes the duration from it.
 */
public class EaseManager {
    private static final long DEFAULT_DURATION = 300;

    private EaseManager() {
    }

    public static EaseStyle getStyle(int style, float... factors) {
        return new EaseStyle(style, factors);
    }

    public static class EaseStyle {
        public final int style;
        public final float[] factors;

        public EaseStyle(int style, float... factors) {
            this.style = style;
            this.factors = factors != null ? factors : new float[0];
        }

        public long getDuration() {
            if (style == -2) {
                return factors.length > 1 && factors[1] > 0 ? (long) (factors[1] * 1000) : DEFAULT_DURATION;
            }
            return factors.length > 0 && factors[0] > 0 ? (long) factors[0] : DEFAULT_DURATION;
        }
    }
}
