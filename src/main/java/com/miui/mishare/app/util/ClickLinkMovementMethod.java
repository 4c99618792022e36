/*
 * A link movement method that removes the text selection when a touch is released, so a tapped
 * link is not left highlighted, and otherwise behaves as LinkMovementMethod.
 */
package com.miui.mishare.app.util;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickLinkMovementMethod extends LinkMovementMethod {
    public static ClickLinkMovementMethod sInstance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ClickLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP. The selection is removed before super runs, so the
        // superclass still handles the tap on the link.
        if (1 == event.getAction()) {
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
