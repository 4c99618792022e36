/*
 * Holds a pair of drawables and four fractional insets that shrink a rectangle inward. Subclasses
 * fill the two protected drawables in readDrawable, and until then the getters return null.
 * configRect works on its own without either drawable.
 */
package com.miui.gallery.editor.photo.editors.text.dialog;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class BaseDialogModel {
    protected Drawable mDialogDrawable;
    protected Drawable mDialogDrawableSmall;
    public final float mLeftOffsetPercent;
    public final float mTopOffsetPercent;
    public final float mRightOffsetPercent;
    public final float mBottomOffsetPercent;

    public BaseDialogModel(float leftOffsetPercent, float topOffsetPercent, float rightOffsetPercent, float bottomOffsetPercent) {
        mLeftOffsetPercent = leftOffsetPercent;
        mTopOffsetPercent = topOffsetPercent;
        mRightOffsetPercent = rightOffsetPercent;
        mBottomOffsetPercent = bottomOffsetPercent;
    }

    public abstract void readDrawable(Context context);

    public Drawable getDialogDrawable() {
        return mDialogDrawable;
    }

    public Drawable getDialogDrawableSmall() {
        return mDialogDrawableSmall;
    }

    /**
     * Insets rect in place by fractions of its original width and height, which are read before
     * any edge moves. Example: width 200, left 0.1 and right 0.2 give left += 20 and right -= 40
     * unflipped, or left += 40 and right -= 20 flipped.
     */
    public void configRect(RectF rect, boolean flip) {
        float w = rect.width();
        float h = rect.height();
        // When flipped, the left and right insets swap sides.
        rect.left += flip ? w * mRightOffsetPercent : w * mLeftOffsetPercent;
        rect.right -= flip ? w * mLeftOffsetPercent : w * mRightOffsetPercent;
        rect.top += h * mTopOffsetPercent;
        rect.bottom -= h * mBottomOffsetPercent;
    }

}
