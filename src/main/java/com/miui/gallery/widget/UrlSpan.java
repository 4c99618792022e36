/*
 * Clickable text span drawn underlined in blue that hands each tap to an optional no-argument
 * listener, so callers react to the click without needing the view.
 */
package com.miui.gallery.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UrlSpan extends ClickableSpan {
    private UrlSpanOnClickListener mOnClickListener;

    public UrlSpan(UrlSpanOnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(Color.BLUE);
    }

    @Override
    public void onClick(View widget) {
        // A null listener is allowed; the tap is then ignored.
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    public interface UrlSpanOnClickListener {
        void onClick();
    }
}
