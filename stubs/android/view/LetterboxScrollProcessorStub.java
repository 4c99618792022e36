package android.view;

import android.content.Context;
import android.graphics.Rect;

/**
 * Stand-in for the host framework's stub LetterboxScrollProcessorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class LetterboxScrollProcessorStub {
    public float calculateOffsetForScale(float eventPos, int appBoundSide) { return 0; }
    public Rect getAppBounds(Context context) { return null; }
    public float getOffsetX() { return 0; }
    public float getOffsetY() { return 0; }
    public float getScale() { return 0; }
    public int getStatus() { return 0; }
    public void setOffsetX(float offsetX) {}
    public void setOffsetY(float offsetY) {}
    public void setScrollingFromLetterboxStatus(int status) {}
}
