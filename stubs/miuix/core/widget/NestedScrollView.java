package miuix.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI SDK's NestedScrollView: AndroidX's, with the scroll listener typed to this
 * class.
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener == null ? null
                : (androidx.core.widget.NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) ->
                        listener.onScrollChange(this, x, y, oldX, oldY));
    }
}
