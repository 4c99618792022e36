package com.miui.gallery.provider.peoplecover;

import android.database.Cursor;
import android.graphics.RectF;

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
     * The face's place in its image, as fractions of the image's width and height: the face
     * rows' left-top and right-bottom corners (columns 6 to 9, leftTopX, leftTopY, rightBottomX,
     * rightBottomY, as the face strategies' projection has them).
     */
    public RectF getFacePositionRect(Cursor cursor) {
        return new RectF(cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8), cursor.getFloat(9));
    }

    /**
     * Called once a full cover pass is over.
     */
    public void onFinish() {
    }
}
