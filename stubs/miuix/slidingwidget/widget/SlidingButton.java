package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Stand-in for the UI SDK's sliding switch (miuix.slidingwidget.widget.SlidingButton): a checkable switch, here
 * AndroidX's SwitchCompat.
 */
public class SlidingButton extends SwitchCompat {
    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
