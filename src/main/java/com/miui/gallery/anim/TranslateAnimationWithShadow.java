/*
 * Extends the translate animation by drawing a shadow texture just outside one horizontal and one
 * vertical edge of the moved canvas. The shadow is drawn after the translation, so it moves with
 * the content.
 */
package com.miui.gallery.anim;

import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.Texture;

public class TranslateAnimationWithShadow extends TranslateAnimation {
    public static final int LEFT = 0x001;
    public static final int TOP = 0x002;
    public static final int RIGHT = 0x004;
    public static final int BOTTOM = 0x008;

    private final Texture mShadow;
    private final int mDirect;
    public TranslateAnimationWithShadow(int fromXType, float fromX, float toX,
                                        int fromYType, float fromY, float toY,
                                        Texture texture, int direct) {
        super(fromXType, fromX, toX, fromYType, fromY, toY);
        mShadow = texture;
        mDirect = direct;
    }

    public void apply(GLCanvas canvas) {
        super.apply(canvas);
        if (mShadow != null) {
            // LEFT wins over RIGHT when both bits are set. The shadow is placed at negative x so
            // it ends at the canvas's left edge, and it is stretched to the canvas height.
            if ((mDirect & LEFT) != 0) {
                mShadow.draw(canvas, -mShadow.getWidth(), 0, mShadow.getWidth(), canvas.getHeight());
            } else if ((mDirect & RIGHT) != 0) {
                mShadow.draw(canvas, canvas.getWidth(), 0, mShadow.getWidth(), canvas.getHeight());
            }
            // Checked separately from the horizontal case, so both a side shadow and a top or
            // bottom shadow can be drawn. TOP wins over BOTTOM.
            if ((mDirect & TOP) != 0) {
                mShadow.draw(canvas, 0, -mShadow.getHeight(), canvas.getWidth(), mShadow.getHeight());
            } else if ((mDirect & BOTTOM) != 0) {
                mShadow.draw(canvas, 0, canvas.getHeight(), canvas.getWidth(), mShadow.getHeight());
            }
        }
    }
}
