package miuix.container;

/**
 * Stand-in for the vendor UI SDK's extra padding policy: the side padding (in dp) that a page's
 * content gets by the width of its window, from width thresholds and the paddings between them.
 * A page hands it the window width through {@link #onContainerWidthChanged}.
 */
public class ExtraPaddingPolicy {
    private final int[] mThresholdsDp;
    private final int[] mPaddingsDp;
    private final int mWidthLimitedThresholdDp;
    private int mExtraPaddingDp;

    private ExtraPaddingPolicy(Builder builder) {
        mThresholdsDp = builder.mThresholdsDp;
        mPaddingsDp = builder.mPaddingsDp;
        mWidthLimitedThresholdDp = builder.mWidthLimitedThresholdDp;
        mExtraPaddingDp = mPaddingsDp.length > 0 ? mPaddingsDp[0] : 0;
    }

    /** Picks the padding for a window this wide: the first padding below the first threshold, and so on. */
    public void onContainerWidthChanged(int widthDp) {
        int index = 0;
        while (index < mThresholdsDp.length && widthDp >= mThresholdsDp[index]) {
            index++;
        }
        mExtraPaddingDp = mPaddingsDp.length == 0 ? 0 : mPaddingsDp[Math.min(index, mPaddingsDp.length - 1)];
    }

    public int getExtraPaddingDp() {
        return mExtraPaddingDp;
    }

    /** The width above which the content keeps a limited width (0: none). */
    public int getWidthLimitedThresholdDp() {
        return mWidthLimitedThresholdDp;
    }

    public static class Builder {
        private int[] mThresholdsDp = new int[0];
        private int[] mPaddingsDp = new int[0];
        private int mWidthLimitedThresholdDp;

        public Builder setThresholds(int... thresholdsDp) {
            mThresholdsDp = thresholdsDp.clone();
            return this;
        }

        public Builder setPaddingsDp(int... paddingsDp) {
            mPaddingsDp = paddingsDp.clone();
            return this;
        }

        public Builder setWidthLimitedThreshold(int thresholdDp) {
            mWidthLimitedThresholdDp = thresholdDp;
            return this;
        }

        public ExtraPaddingPolicy create() {
            return new ExtraPaddingPolicy(this);
        }
    }
}
