package miuix.animation.base;

/**
 * Stand-in for the vendor UI SDK's animation settings: the ease (its style and parameters, the first of which
 * is taken as the duration in milliseconds for the framework animation) and a start delay.
 */
public class AnimConfig {
    private static final long DEFAULT_DURATION = 300;

    public int mEaseStyle = -1;
    public float[] mEaseFactors = new float[0];
    public long mDelay;

    public AnimConfig setEase(int style, float... factors) {
        mEaseStyle = style;
        mEaseFactors = factors != null ? factors : new float[0];
        return this;
    }

    public AnimConfig setDelay(long delay) {
        mDelay = delay;
        return this;
    }

    public long getDuration() {
        return mEaseFactors.length > 0 && mEaseFactors[0] > 0 ? (long) mEaseFactors[0] : DEFAULT_DURATION;
    }

    public static long durationOf(AnimConfig... configs) {
        return configs != null && configs.length > 0 && configs[0] != null ? configs[0].getDuration() : DEFAULT_DURATION;
    }
}
