package com.miui.gallery.assistant.manager.request.param;

/**
 * An image as the native algorithms take it: its pixels as B, G, R bytes row by row, with the
 * width and height that they are laid out in.
 */
public class BgrParams {
    public final byte[] mPixels;
    public final int mWidth;
    public final int mHeight;

    public BgrParams(byte[] pixels, int width, int height) {
        mPixels = pixels;
        mWidth = width;
        mHeight = height;
    }
}
