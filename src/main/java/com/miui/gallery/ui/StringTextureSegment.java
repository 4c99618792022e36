/*
 * Plain holder pairing a text style with its font metrics and width.
 */
package com.miui.gallery.ui;

import android.graphics.Paint;

final class StringTextureSegment {
    public Paint.FontMetricsInt metrics;
    public StringTextureText textInfo;
    public int width;
}
