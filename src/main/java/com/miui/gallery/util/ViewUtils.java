package com.miui.gallery.util;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

/**
 * View helpers. Written from its callers.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** The text cut with an ellipsis at its end so that it fits maxWidth pixels at textSize pixels. */
    public static String getTextContentExceedMaxWidth(Context context, float maxWidth, String text, float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END).toString();
    }

    /** Whether a touch moved from start to current by more than the touch slop on one axis. */
    public static boolean isMove(int start, int current, int touchSlop) {
        return Math.abs(current - start) > touchSlop;
    }

    /**
     * Keeps the view clear of the system bars when the window draws edge to edge (Android 15): the view's own
     * padding plus the bars' left, right and bottom insets (the action bar takes the top).
     */
    public static void setOnApplyWindowInsetsListener(View view) {
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            v.setPadding(left + bars.left, top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        view.requestApplyInsets();
    }
}
