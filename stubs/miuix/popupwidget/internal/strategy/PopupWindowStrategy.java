package miuix.popupwidget.internal.strategy;

/**
 * Stand-in for the vendor UI SDK's popup placement: by default a popup starts at its anchor's start edge (its
 * end edge right to left) and lies below the anchor, or above it where there is no room below, kept inside
 * the decor view less the safe insets.
 */
public class PopupWindowStrategy {
    public int getXInWindow(PopupWindowSpec spec) {
        int left = spec.mDecorViewBounds.left + spec.mSafeInsets.left;
        int right = spec.mDecorViewBounds.right - spec.mSafeInsets.right;
        int x = spec.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
                ? spec.mAnchorViewBounds.right - spec.mFinalPopupWidth
                : spec.mAnchorViewBounds.left;
        return Math.max(left, Math.min(x, right - spec.mFinalPopupWidth));
    }

    public int getYInWindow(PopupWindowSpec spec) {
        int top = spec.mDecorViewBounds.top + spec.mSafeInsets.top;
        int bottom = spec.mDecorViewBounds.bottom - spec.mSafeInsets.bottom;
        int below = spec.mAnchorViewBounds.bottom;
        if (below + spec.mFinalPopupHeight <= bottom) {
            return below;
        }
        return Math.max(top, spec.mAnchorViewBounds.top - spec.mFinalPopupHeight);
    }
}
