package com.miui.gallery.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;

/**
 * The timeline headers' texts (written from their callers): a front text in its own size and, after it, a
 * second text set apart by a divider drawable (e.g. "12 May | Beijing" or "Today | 3 photos").
 */
public class RichTextUtil {
    /** The longest front text (a location) that a header shows before it is cut with an ellipsis. */
    private static final int MAX_FRONT_LENGTH = 24;

    private RichTextUtil() {
    }

    /** The text in the given pixel size. */
    public static CharSequence setFrontText(Context context, CharSequence text, int frontTextSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (frontTextSize > 0 && builder.length() > 0) {
            builder.setSpan(new AbsoluteSizeSpan(frontTextSize), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The front text in its size (cut with an ellipsis when longer than a header holds), the divider, then the
     * behind text; with no behind text the front text alone.
     */
    public static CharSequence splitLongLocationTextWithDrawable(Context context, CharSequence front, int frontTextSize,
                                                                 CharSequence behind, int dividerRes) {
        CharSequence shortFront = front;
        if (front != null && front.length() > MAX_FRONT_LENGTH) {
            shortFront = TextUtils.concat(front.subSequence(0, MAX_FRONT_LENGTH - 1), "\u2026");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(setFrontText(context, shortFront, frontTextSize));
        appendDivided(context, builder, behind, dividerRes);
        return builder;
    }

    /** The front text as it is (no size, no cut), the divider, then the behind text. */
    public static CharSequence splitLongTextWithDrawableWithoutFormat(Context context, CharSequence front, int frontTextSize,
                                                                      CharSequence behind, int dividerRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(front == null ? "" : front);
        appendDivided(context, builder, behind, dividerRes);
        return builder;
    }

    private static void appendDivided(Context context, SpannableStringBuilder builder, CharSequence behind, int dividerRes) {
        if (TextUtils.isEmpty(behind)) {
            return;
        }
        if (builder.length() > 0) {
            Drawable divider = context.getDrawable(dividerRes);
            builder.append(' ');
            if (divider != null) {
                int size = Math.max(1, divider.getIntrinsicWidth());
                int height = Math.max(1, divider.getIntrinsicHeight());
                divider.setBounds(0, 0, size, height);
                int start = builder.length();
                builder.append('|');
                builder.setSpan(new ImageSpan(divider, ImageSpan.ALIGN_BASELINE), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.append('|');
            }
            builder.append(' ');
        }
        builder.append(behind);
    }
}
