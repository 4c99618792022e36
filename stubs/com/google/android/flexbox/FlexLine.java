package com.google.android.flexbox;

/**
 * Stand-in for the flexbox library's FlexLine (com.google.android.flexbox, served only from the
 * Google repository, which this build does not reach): one wrapped line of a FlexboxLayout.
 */
public class FlexLine {
    int mItemCount;
    int mMainSize;
    int mCrossSize;

    public int getItemCount() {
        return mItemCount;
    }

    public int getMainSize() {
        return mMainSize;
    }

    public int getCrossSize() {
        return mCrossSize;
    }
}
