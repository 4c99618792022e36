package miuix.nestedheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor UI SDK's nested header layout (a header that scrolls away with the content below it,
 * the content blurred where it passes under the bar). Here the header and the content are stacked in a plain
 * vertical layout: the header stays, and the blur is the vendor renderer's, so the blur state never changes and
 * the listener is kept but not called.
 */
public class NestedHeaderLayout extends LinearLayout {
    /** Told when the content starts or stops passing under the bar blurred. */
    public interface NestedHeaderChangedListener {
        void onOverViewBlurStateChanged(boolean isBlur);
    }

    private boolean mEnableBlur = true;
    private NestedHeaderChangedListener mListener;

    public NestedHeaderLayout(Context context) {
        this(context, null);
    }

    public NestedHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public boolean getEnableBlur() {
        return mEnableBlur;
    }

    public void setEnableBlur(boolean enableBlur) {
        mEnableBlur = enableBlur;
    }

    public void setNestedHeaderChangedListener(NestedHeaderChangedListener listener) {
        mListener = listener;
    }
}
