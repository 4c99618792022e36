package miui.video.transcoder;

import android.graphics.Bitmap;

/**
 * A rendered subtitle: its box on the frame (origin, width, height), the bitmap it was drawn into
 * and the same pixels as planar Y, U, V, A bytes for blending onto a frame.
 */
public class TextInfo {
    private int mTextXAxis;
    private int mTextYAxis;
    private int mTextWidth;
    private int mTextHeight;
    private int mTextBitmapSize;
    private Bitmap mTextBitmap;
    private byte[] mTextBuffer;

    public int getTextXAxis() {
        return mTextXAxis;
    }

    public void setTextXAxis(int textXAxis) {
        mTextXAxis = textXAxis;
    }

    public int getTextYAxis() {
        return mTextYAxis;
    }

    public void setTextYAxis(int textYAxis) {
        mTextYAxis = textYAxis;
    }

    public int getTextWidth() {
        return mTextWidth;
    }

    public void setTextWidth(int textWidth) {
        mTextWidth = textWidth;
    }

    public int getTextHeight() {
        return mTextHeight;
    }

    public void setTextHeight(int textHeight) {
        mTextHeight = textHeight;
    }

    public int getTextBitmapSize() {
        return mTextBitmapSize;
    }

    public void setTextBitmapSize(int textBitmapSize) {
        mTextBitmapSize = textBitmapSize;
    }

    public Bitmap getTextBitmap() {
        return mTextBitmap;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        mTextBitmap = textBitmap;
    }

    public byte[] getTextBuffer() {
        return mTextBuffer;
    }

    public void setTextBuffer(byte[] textBuffer) {
        mTextBuffer = textBuffer;
    }
}
