/*
 * Fits text into a dialog box. One routine steps a paint's text size up and then down until the
 * text fits, and the other cuts the text to the longest prefix whose wrapped height fits. Both
 * measure through a DynamicLayout bound to the text they change, so the height is read again after
 * each span change or edit.
 */
package com.miui.gallery.editor.photo.editors.text.utils;

import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class DialogTextSizeHelper {

    /**
     * Returns nothing: the fitted size is left in textPaint, which is both input and result. Width
     * is measured with the whole text on one line, so growth stops as soon as the unwrapped text
     * reaches width.
     */
    public static void countTextSize(String text, int width, float height, TextPaint textPaint, int minSize, float step) {
        SpannableString spannableString = new SpannableString(text);
        float textSize = textPaint.getTextSize();
        spannableString.setSpan(new AbsoluteSizeSpan((int)textSize), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        DynamicLayout dynamicLayout = new DynamicLayout(spannableString, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0, true);
        float textHeight = dynamicLayout.getHeight();
        float textWidth = Layout.getDesiredWidth(text, textPaint);
        // The size grows first and then shrinks back. With width 300 and step 2, sizes 40 and 42
        // measure 280 and 294 and keep growing; 44 measures 308 and stops growth, and the second
        // loop returns to 42.
        while (textWidth  < width && textHeight < height) {
            textSize += step;
            textPaint.setTextSize(textSize);
            spannableString.setSpan(new AbsoluteSizeSpan((int)textSize), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textWidth = Layout.getDesiredWidth(text, textPaint);
            textHeight = dynamicLayout.getHeight();
        }
        // Shrinking stops once the size is at or below minSize. With minSize 10, step 4 and size
        // 12, the last pass gives 8.
        while ((textWidth  > width || textHeight > height) && textSize > minSize) {
            textSize -= step;
            textPaint.setTextSize(textSize);
            spannableString.setSpan(new AbsoluteSizeSpan((int)textSize), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textWidth = Layout.getDesiredWidth(text, textPaint);
            textHeight = dynamicLayout.getHeight();
        }
    }

    public static String cutText(String text, int width, float height, TextPaint textPaint) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int end = 0;
        spannableStringBuilder.append(text, 0, end);
        DynamicLayout dynamicLayout = new DynamicLayout(spannableStringBuilder, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0, true);
        float textHeight = dynamicLayout.getHeight();
        // Append in chunks of up to 5 characters until the height is reached
        while (textHeight  < height && end < text.length()) {
            int start = end;
            if (text.length() - end < 5) {
                end += text.length() - end;
            } else {
                end += 5;
            }
            spannableStringBuilder.append(text, start, end);
            textHeight = dynamicLayout.getHeight();
        }
        // Then trim one character at a time until it fits
        while (textHeight  > height && end > 0) {
            // The prefix decrement runs before end + 1 is evaluated, so this removes exactly one
            // character, the one at the new end.
            spannableStringBuilder.delete(--end, end + 1);
            textHeight = dynamicLayout.getHeight();
        }
        return spannableStringBuilder.toString();
    }

}
