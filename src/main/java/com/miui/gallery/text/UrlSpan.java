/*
 * Clickable span drawn as an underlined link in a fixed blue that hands each click to an optional
 * no-argument listener.
 */
package com.miui.gallery.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UrlSpan extends ClickableSpan {

    public UrlSpanOnClickListener mOnClickListener;

    public UrlSpan(UrlSpanOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(true);
        // The alpha byte is 0xFF, so the link color is fully opaque.
        paint.setColor(0xFF0097FF);
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click does nothing.
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    public interface UrlSpanOnClickListener {
        void onClick();
    }
}
