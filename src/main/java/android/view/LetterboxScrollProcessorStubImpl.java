/*
 * Holds the state for scrolling from the letterbox: a status, a scale and x/y offsets that callers
 * set and read. getAppBounds returns the configuration's app bounds, shrunk by
 * calculateScaledBounds when the status equals 4. calculateOffsetForScale computes how far an
 * event position lies outside a bound.
 */
package android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Slog;

public class LetterboxScrollProcessorStubImpl extends LetterboxScrollProcessorStub {
    /**
     * Starts at 1 and changes only through setScale; a zero scale makes calculateOffsetForScale
     * log and return 0.
     */
    private float mScale = 1.f;
    private float mOffsetX = 0.0f;
    private float mOffsetY = 0.0f;
    private int mStatus;

    public Rect getAppBounds(Context context) {
        final int status = mStatus;
        final Rect appBounds = context.getResources().getConfiguration().windowConfiguration.getAppBounds();
        if (status == 4) {
            return calculateScaledBounds(appBounds);
        }

        return appBounds;
    }

    // Scales both sides by the ratio of the short side to the long side, keeping the top-left corner
    private Rect calculateScaledBounds(Rect appBounds) {
        // Null or empty bounds are returned unchanged, so getAppBounds can still return null.
        if (appBounds == null || appBounds.isEmpty()) {
            return appBounds;
        }
        final int width = appBounds.width();
        final int height = appBounds.height();
        if (width <= 0 || height <= 0) {
            return appBounds;
        }
        // Example: 1080 by 2400 gives ratio 0.45, so the result is 486 wide and 1080 tall,
        // anchored at the original left and top.
        final float ratio = (float) Math.min(width, height) / Math.max(width, height);
        final int scaledWidth = Math.round(width * ratio);
        final int scaledHeight = Math.round(height * ratio);
        return new Rect(
            appBounds.left,
            appBounds.top,
            appBounds.left + scaledWidth,
            appBounds.top + scaledHeight);
    }

    private void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * Returns the shift that brings eventPos back inside 0 to appBoundSide minus 1. A position of
     * -12 gives 12. With scale 1 and side 1000, a position of 1005 gives -6, landing on 999.
     * Positions already inside give 0.
     */
    public float calculateOffsetForScale(float eventPos, int appBoundSide) {
        if (mScale == 0) {
            Slog.d("ScrollingFromLetterbox", "Error scale");
            return 0;
        }
        if (eventPos < 0) {
            return -eventPos;
        }
        if (eventPos * mScale >= appBoundSide) {
            return -(eventPos - appBoundSide + 1);
        }
        return 0;
    }

    public void setOffsetX(float offsetX) {
        if (ViewRootImplStub.DEBUG_SCROLL_FROM_LETTERBOX) {
            Slog.d("ScrollingFromLetterbox", "setOffsetX: " + offsetX);
        }
        mOffsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        if (ViewRootImplStub.DEBUG_SCROLL_FROM_LETTERBOX) {
            Slog.d("ScrollingFromLetterbox", "setOffsetY: " + offsetY);
        }
        mOffsetY = offsetY;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setScrollingFromLetterboxStatus(int status) {
        if (ViewRootImplStub.DEBUG_SCROLL_FROM_LETTERBOX) {
            Slog.d("ScrollingFromLetterbox", "setStatus: " + status);
        }
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
