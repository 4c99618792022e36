package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import miuix.core.view.ViewCompatOnScrollChangeListener;

/**
 * Stand-in for the vendor UI SDK's spring layout (a frame around one scrolling view that pulls past its ends and
 * springs back). Here a finger that pulls down while its scrolling view is at the top (the spring on) moves the
 * frame's content down with it and the content springs back when the finger lifts; the pull is the frame's own
 * scroll, which its scroll listeners hear (a trigger's actions among them).
 */
public class SpringBackLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;

    private boolean mSpringBackEnable = true;
    private float mDownY;
    private boolean mPulling;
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pull(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pull(event) || super.onTouchEvent(event);
    }

    /** Follows a pull down from the top: true while the finger pulls (the content moved down by the pull). */
    private boolean pull(MotionEvent event) {
        View target = getTarget();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float pulled = event.getY() - mDownY;
                if (!mPulling && mSpringBackEnable && pulled > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && (target == null || !target.canScrollVertically(-1))) {
                    mPulling = true;
                }
                if (mPulling) {
                    scrollTo(0, -(int) Math.max(0, pulled));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    scrollTo(0, 0);
                    mPulling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    /** Lets a child keep (true) or give back (false) the touch stream that the layout would take for its pull. */
    public void internalRequestDisallowInterceptTouchEvent(boolean disallow) {
        requestDisallowInterceptTouchEvent(disallow);
    }

    /** The scrolling child that the spring follows. */
    public View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
