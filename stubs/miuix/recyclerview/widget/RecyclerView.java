package miuix.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI SDK's RecyclerView: AndroidX's RecyclerView with the overscroll spring switch. The
 * spring (pulling past the ends) is the vendor's drawing; here off means the list shows no overscroll at all.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    private boolean mSpringEnabled = true;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpringEnabled(boolean enabled) {
        mSpringEnabled = enabled;
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public boolean getSpringEnabled() {
        return mSpringEnabled;
    }
}
