package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import miuix.core.view.ViewCompatOnScrollChangeListener;

/**
 * Stand-in for the vendor UI SDK's spring layout (a frame around one scrolling view that pulls past its ends and
 * springs back). Here it is a plain frame: the pull is the vendor renderer's and is not drawn; the spring can be
 * switched off and scroll listeners hear the frame's own scroll changes.
 */
public class SpringBackLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;

    private boolean mSpringBackEnable = true;
    private final List<ViewCompatOnScrollChangeListener> mScrollListeners = new ArrayList<>();

    public SpringBackLayout(Context context) {
        this(context, null);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpringBackEnable(boolean enable) {
        mSpringBackEnable = enable;
    }

    public boolean springBackEnable() {
        return mSpringBackEnable;
    }

    public void addOnScrollChangeListener(ViewCompatOnScrollChangeListener listener) {
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    public void removeOnScrollChangeListener(ViewCompatOnScrollChangeListener listener) {
        mScrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ViewCompatOnScrollChangeListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /** The scrolling child that the spring follows. */
    /** Lets a child keep (true) or give back (false) the touch stream that the layout would take for its pull. */
    public void internalRequestDisallowInterceptTouchEvent(boolean disallow) {
        requestDisallowInterceptTouchEvent(disallow);
    }

    public View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
