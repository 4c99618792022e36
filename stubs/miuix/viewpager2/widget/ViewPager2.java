package miuix.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager2.widget.OriginalViewPager2;

/**
 * Stand-in for the vendor UI SDK's pager: the AndroidX pager of {@link OriginalViewPager2}; the spring (over
 * scroll bounce) is the vendor's and is only remembered.
 */
public class ViewPager2 extends OriginalViewPager2 {
    private boolean mSpringEnabled = true;

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpringEnabled(boolean enabled) {
        mSpringEnabled = enabled;
    }

    public boolean isSpringEnabled() {
        return mSpringEnabled;
    }
}
