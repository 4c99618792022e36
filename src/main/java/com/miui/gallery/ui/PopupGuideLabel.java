/*
 * Draws a timeline label as bold white text on a background made of two nine-patch halves, a left
 * one and a right one. The first instance loads the shared textures and dimensions, and every
 * later instance reuses them. render works out the background bounds and text offsets from the
 * content size and draws both halves. It then shifts the canvas so the superclass draws the text
 * inside the padding. getLabelWidth and getLabelHeight rebuild the same bounds on each call.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.TextPaint;

import com.miui.gallery.R;
import com.miui.gallery.ui.timeline.TimelineView;

class PopupGuideLabel extends TimelineView.LabelDisplayItem {
    /**
     * Shared by every instance; the left texture draws the left half of the background and the
     * right texture draws the right half.
     */
    private static NinePatchTexture sPopupGuideBgLeft;
    private static NinePatchTexture sPopupGuideBgRight;

    /**
     * Pixel sizes read once from resources: the minimum background height, and the padding added
     * on each side of the text.
     */
    private static float sBackgroundMinHeight;
    private static float sLeftRightPadding;

    public PopupGuideLabel(Context context) {
        super((float) Integer.MAX_VALUE, context);
        // Only the left texture is tested, but all four statics are set together in this block, so
        // one null check covers them all.
        if (sPopupGuideBgLeft == null) {
            sPopupGuideBgLeft = new NinePatchTexture(context, R.drawable.mark_bg_left);
            sPopupGuideBgRight = new NinePatchTexture(context, R.drawable.mark_bg_right);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA adds the source colour unscaled and scales the
            // destination by one minus source alpha, which is premultiplied-alpha blending.
            sPopupGuideBgLeft.setBlendFuncFactor(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            sPopupGuideBgRight.setBlendFuncFactor(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            sBackgroundMinHeight = context.getResources().getDimension(R.dimen.popup_guide_label_bg_min_height);
            sLeftRightPadding = context.getResources().getDimension(R.dimen.popup_guide_label_left_right_padding);
        }

        updateContent(context.getString(R.string.popup_guide_label_text));
    }

    @Override
    protected StringTexture newStringTextureInstance() {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // mStr is the text set by updateContent; 0xffffffff is opaque white.
        StringTexture textTexture = StringTexture.newInstance(mStr, mContext.getResources().getDimensionPixelSize(R.dimen.popup_guide_label_text_size), 0xffffffff, textPaint);
        textTexture.useLinearFilter = true;
        return textTexture;
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        RectF bgBound = new RectF();
        RectF paddings = new RectF();
        getBgBoundAndPadding(bgBound, paddings);

        sPopupGuideBgLeft.draw(canvas, bgBound.left, bgBound.top, bgBound.width() / 2f, bgBound.height());
        // The right half starts half a pixel before the midpoint, so the halves overlap slightly;
        // for width 100 the left half spans 0 to 50 and the right half spans 49.5 to 99.5.
        sPopupGuideBgRight.draw(canvas, bgBound.left + bgBound.width() / 2f - 0.5f, bgBound.top, bgBound.width() / 2f, bgBound.height());

        canvas.save(4);
        // Only the left and top padding are applied; restore below removes the shift before
        // returning.
        canvas.translate(paddings.left, paddings.top, 0);

        int anim = super.render(canvas, pass);

        canvas.restore();
        return anim;
    }

    /**
     * Width is the content width plus the side padding on both sides. Height is the content height
     * plus the nine-patch top and bottom padding, raised to the minimum, with the extra split
     * evenly between top and bottom. For example, content 40 with paddings 5 and 5 gives 50; a
     * minimum of 60 gives a background of 60 and a top offset of 5 + 5 = 10.
     */
    private void getBgBoundAndPadding(RectF bgBound, RectF padding) {
        // The vertical paddings of the left texture are used for the whole label.
        Rect paddings = sPopupGuideBgLeft.getPaddings();
        float width = getContentWidth() + sLeftRightPadding * 2;
        float height = getContentHeight() + paddings.top + paddings.bottom;
        bgBound.set(0, 0, width, Math.max(height, sBackgroundMinHeight));
        padding.set(sLeftRightPadding, paddings.top + (Math.max(height, sBackgroundMinHeight) - height) / 2, sLeftRightPadding, paddings.bottom + (Math.max(height, sBackgroundMinHeight) - height) / 2);
    }

    private RectF getBgBound() {
        RectF bgBoundF = new RectF();
        getBgBoundAndPadding(bgBoundF, new RectF());
        return bgBoundF;
    }

    /**
     * Builds fresh bounds and discards the padding on every call.
     */
    public float getLabelHeight() {
        return getBgBound().height();
    }

    public float getLabelWidth() {
        return getBgBound().width();
    }

}
