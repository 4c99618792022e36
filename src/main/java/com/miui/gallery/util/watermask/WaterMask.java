/*
 * Plain holder for watermark placement values read from image XMP; fields stay 0 when an attribute
 * is absent, and toString prints them all for logging.
 */
package com.miui.gallery.util.watermask;

public class WaterMask {
    public int length;
    public int offset;
    public int paddingX;
    public int paddingY;
    public int width;
    public int height;
    public int type;

    @Override
    public String toString() {
        return "WaterMask{" +
                "length=" + length +
                ", offset=" + offset +
                ", paddingX=" + paddingX +
                ", paddingY=" + paddingY +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                '}';
    }
}
