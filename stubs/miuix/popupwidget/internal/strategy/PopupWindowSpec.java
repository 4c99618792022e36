package miuix.popupwidget.internal.strategy;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/**
 * Stand-in for the vendor UI SDK's popup placement input: the bounds of the anchor view and of the window's
 * decor view (in window coordinates), the safe insets, the popup's final size and gravity, and the layout
 * direction.
 */
public class PopupWindowSpec {
    public final Rect mAnchorViewBounds = new Rect();
    public final Rect mDecorViewBounds = new Rect();
    public final Rect mSafeInsets = new Rect();
    public int mFinalPopupWidth;
    public int mFinalPopupHeight;
    public int mGravity = Gravity.START;
    public int layoutDirection = View.LAYOUT_DIRECTION_LTR;
}
