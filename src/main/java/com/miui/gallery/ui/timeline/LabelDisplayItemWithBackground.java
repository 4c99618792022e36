/*
 * Timeline label drawn on a nine-patch background that switches to a pressed texture between
 * onDown and onUp, and carries an extra data object used to find the label on a touch. Its drawn
 * size is its text size plus the nine-patch paddings and the configured vertical paddings. The
 * text is held to the box width minus the horizontal paddings.
 */
package com.miui.gallery.ui.timeline;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miui.gallery.app.Config;
import com.miui.gallery.ui.GLCanvas;
import com.miui.gallery.ui.NinePatchTexture;
import com.miui.gallery.ui.StringTexture;

class LabelDisplayItemWithBackground extends TimelineView.LabelDisplayItem {
    private Object mExtraData;

    /**
     * Loaded once, from the first instance's context, and shared by all instances.
     */
    private static NinePatchTexture sBgNormal;
    private static NinePatchTexture sBgPressed;
    private boolean mPressed;

    public LabelDisplayItemWithBackground(float boxWidth, Context context, Object extraData) {
        super(boxWidth, context);
        if (sBgNormal == null) {
            sBgNormal = new NinePatchTexture(context, 2130837731);
            sBgPressed = new NinePatchTexture(context, 2130837732);
        }

        mExtraData = extraData;
    }

    @Override
    public int render(GLCanvas canvas, int pass) {
        // draw background first
        RectF bgBound = getBgBound();
        NinePatchTexture bgTex = mPressed ? sBgPressed : sBgNormal;
        bgTex.draw(canvas, bgBound.left, bgBound.top,
                bgBound.width(), bgBound.height());

        canvas.save();
        // The text is offset by the normal texture's paddings in both states, plus the configured
        // top padding.
        Rect bgPaddings = sBgNormal.getPaddings();
        canvas.translate(bgPaddings.left, bgPaddings.top + Config.TimelineViewConfig.get().mPaddingTop, 0);
        int more = super.render(canvas, pass);
        canvas.restore();
        return more;
    }

    private RectF getBgBound() {
        Rect bgPaddings = sBgNormal.getPaddings();
        // Example: 100x30 text, paddings 10/10/5/5 and config paddings 4/4 give a 120x48 label.
        float width = (getContentWidth() + bgPaddings.left + bgPaddings.right);
        float height = getContentHeight() + bgPaddings.top + bgPaddings.bottom
                + Config.TimelineViewConfig.get().mPaddingTop + Config.TimelineViewConfig.get().mPaddingBottom;
        return new RectF(0, 0, width, height);
    }

    public float getLabelWidth() {
        return getBgBound().width();
    }

    public float getLabelHeight() {
        return getBgBound().height();
    }

    public Object getExtraData() {
        return mExtraData;
    }

    public void onUp() {
        mPressed = false;
    }

    public void onDown() {
        mPressed = true;
    }

    /**
     * Does nothing here; DisplayItemMore overrides it to open its popup.
     */
    public void onSingleTapUp() {

    }

    @Override
    protected StringTexture newStringTextureInstance() {
        Rect bgPaddings = sBgNormal.getPaddings();
        // Text width is held to the box width minus the horizontal paddings, so widths set by
        // allocWidth keep the text inside its background.
        StringTexture texture = StringTexture.newInstance(mStr, Config.TimelineViewConfig.get().placefontSize,
                -1275068417, mBoxWidth - bgPaddings.left - bgPaddings.right,
                false, null, "");
        return texture;
    }
}
