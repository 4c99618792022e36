/*
 * Applies spans to the part of a text enclosed between two marker strings, strips the markers from
 * the displayed text, and lets the TextView handle link clicks.
 */
package com.miui.mishare.app.util;

import android.text.SpannableString;
import android.util.Log;
import android.widget.TextView;

public class SpanUtils {

    public static void setSpannableString(TextView textView, String text, String startText, String endText,
                                          Object... spans) {
        // Start uses the first occurrence of startText and end the last occurrence of endText, so
        // the spans cover everything between the outermost markers.
        int startIndex = text.indexOf(startText);
        int endIndex = text.lastIndexOf(endText);

        if (startIndex >= endIndex || startIndex < 0) {
            Log.e("SpanUtils", "invalid targetTextStartIndex and targetTextEndIndex, targetTextStartIndex = "
                + startIndex + ", targetTextEndIndex = " + endIndex);
            return;
        }
        String replaceText = text.replace(startText, "").replace(endText, "");
        // Removing startText shifts the end left by its length; for "a<b>c</b>", start is 1, end 5
        // becomes 2, and the span covers "c" in "ac".
        endIndex = endIndex - startText.length();
        SpannableString targetSpannableString = new SpannableString(replaceText);
        for (Object span : spans) {
            targetSpannableString.setSpan(span, startIndex, endIndex, 33);
        }

        textView.setMovementMethod(ClickLinkMovementMethod.getInstance());
        textView.setText(targetSpannableString);
    }
}
