/*
 * Renders one or more text runs into a canvas texture sized to fit them. The newInstance overloads
 * set up a TextPaint, optionally bold and ellipsized to a width limit, then wrap the text,
 * separator and postfix in a StringTextureText and measure each segment to size the texture.
 * onDraw draws each segment's text, a faint separator and the postfix from left to right on a
 * shared baseline. setText replaces one segment's text and marks the content for redraw.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.miui.gallery.common.Utils;

public class StringTexture extends CanvasTexture {
    private final TextPaint mPaint;
    private final StringTextureSegment[] mSegments;

    private StringTexture(StringTextureSegment[] segments, TextPaint paint, int width, int height) {
        super(width, height);
        mSegments = segments;
        mPaint = paint;
    }

    /**
     * Anti-aliased paint with a 2-pixel black shadow, used by every public factory except the one
     * that takes its own paint.
     */
    private static TextPaint getDefaultPaint() {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setShadowLayer(2f, 0f, 0f, Color.BLACK);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color, TextPaint paint) {
        return newInstance(text, null, null, textSize, color, 0, paint);
    }

    public static StringTexture newInstance(String text, float textSize, int color) {
        return newInstance(text, null, null, textSize, color, 0, getDefaultPaint());
    }

    public static StringTexture newInstance(String text, float textSize,
            int color, float lengthLimit, boolean isBold) {
        return newInstance(text, textSize, color, lengthLimit, isBold, null, null);
    }

    /**
     * Room for the separator and postfix is reserved only when both are non-empty, and only the
     * main text is ellipsized. For example, a lengthLimit of 200 with separator plus postfix
     * measuring 40 ellipsizes the text to 160 pixels.
     */
    public static StringTexture newInstance(String text, float textSize,
            int color, float lengthLimit, boolean isBold, String textSeparator, String textPostfix) {
        TextPaint paint = getDefaultPaint();
        paint.setTextSize(textSize);
        if(isBold){
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        float separatorLength = 0f;
        if(!TextUtils.isEmpty(textSeparator) && !TextUtils.isEmpty(textPostfix)) {
            separatorLength = paint.measureText(textSeparator + textPostfix);
        }
        text = TextUtils.ellipsize(text, paint, lengthLimit - separatorLength,
                TextUtils.TruncateAt.END).toString();
        return newInstance(text, textSeparator, Utils.ensureNotNull(textPostfix), textSize, color, 0, paint);
    }

    private static StringTexture newInstance(String text, String textSeparator, String textPostfix,
            float textSize, int color, int leftMargin, TextPaint paint) {
        StringTextureText textInfo = new StringTextureText();
        textInfo.color = color;
        textInfo.text = text;
        textInfo.textSeparator = textSeparator;
        textInfo.textPostfix = textPostfix;
        textInfo.textSize = textSize;
        textInfo.leftMargin = leftMargin;
        StringTextureText[] textInfos = new StringTextureText[] { textInfo };
        return newInstance(textInfos, paint);
    }

    /**
     * Each segment's width is the ceiling of text plus separator plus postfix, measured at that
     * segment's own size. The texture width sums the margins and widths, and its height is the
     * tallest bottom-minus-top from the font metrics. Both are raised to at least 1, so the
     * texture never has a zero size.
     */
    private static StringTexture newInstance(StringTextureText[] textInfos, TextPaint paint) {
        int width = 0, height = 0;
        StringTextureSegment[] segments = new StringTextureSegment[textInfos.length];

        for (int i = 0; i < textInfos.length; i++) {
            StringTextureText textInfo = textInfos[i];
            StringTextureSegment segment = new StringTextureSegment();
            segments[i] = segment;
            segment.textInfo = textInfo;
            paint.setTextSize(textInfo.textSize);
            segment.metrics = paint.getFontMetricsInt();
            // String.valueOf turns a null text into "null" for measuring, while onDraw skips null
            // or empty text.
            String text = String.valueOf(textInfo.text);
            if (textInfo.textSeparator != null)
                text += textInfo.textSeparator;
            if (textInfo.textPostfix != null)
                text += textInfo.textPostfix;
            int textWidth = (int) Math.ceil(paint.measureText(text));
            width += textInfo.leftMargin + textWidth;
            segment.width = textWidth;
            height = Math.max(height, segment.metrics.bottom - segment.metrics.top);
        }
        if (width <= 0)
            width = 1;
        if (height <= 0)
            height = 1;

        return new StringTexture(segments, paint, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        if (mSegments == null || mSegments.length == 0) {
            return;
        }
        // y holds the horizontal pen position; the vertical placement comes from the translate.
        int y = 0;
        for (StringTextureSegment segment : mSegments) {
            StringTextureText textInfo = segment.textInfo;
            if (TextUtils.isEmpty(textInfo.text)) {
                continue;
            }
            canvas.save();
            // Shifting down by the first segment's ascent puts glyph tops at the texture's top
            // edge, and every segment reuses that first segment's ascent.
            canvas.translate(0, -mSegments[0].metrics.ascent);
            y += textInfo.leftMargin;
            mPaint.setTextSize(textInfo.textSize);
            mPaint.setColor(textInfo.color);
            canvas.drawText(textInfo.text, y, 0, mPaint);
            // The separator uses the text color at alpha 60 of 255, and it is drawn only when a
            // postfix follows it.
            int separatorColor = Color.argb(60, Color.red(textInfo.color), Color.green(textInfo.color), Color.blue(textInfo.color));
            if(!TextUtils.isEmpty(textInfo.textSeparator) && !TextUtils.isEmpty(textInfo.textPostfix)) {
                mPaint.setColor(separatorColor);
                y += (int) Math.ceil(mPaint.measureText(textInfo.text));
                canvas.drawText(textInfo.textSeparator, y, 0, mPaint);
            }
            // The postfix starts after the separator when there is one, and otherwise right after
            // the text.
            if (!TextUtils.isEmpty(textInfo.textPostfix)) {
                mPaint.setColor(textInfo.color);
                if (!TextUtils.isEmpty(textInfo.textSeparator)) {
                    y += (int) Math.ceil(mPaint.measureText(textInfo.textSeparator));
                } else {
                    y += (int) Math.ceil(mPaint.measureText(textInfo.text));
                }
                canvas.drawText(textInfo.textPostfix, y, 0, mPaint);
            }
            y += segment.width;
            canvas.restore();
        }
    }

    /**
     * Only the text changes: the width and height measured at creation stay as they were, and
     * segmentIndex must be within the segments array.
     */
    public void setText(String text, int segmentIndex) {
        mSegments[segmentIndex].textInfo.text = text;
        invalidateContent();
    }
}
