package com.miui.gallery.provider.peoplecover;

import android.database.Cursor;

/**
 * One rule for choosing a people cover: a face row (a cursor at that row) is a candidate when
 * {@link #isValid} passes, and its score under this rule counts {@link #getWeight} times.
 */
public abstract class BaseStrategy {
    public final int mWeight;

    public BaseStrategy(int weight) {
        mWeight = weight;
    }

    public abstract boolean isValid(Cursor cursor);

    public float getScore(Cursor cursor) {
        return 0F;
    }

    public int getWeight() {
        return mWeight;
    }

    /**
     * Called once a full cover pass is over.
     */
    public void onFinish() {
    }
}
