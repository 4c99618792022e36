package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI SDK's progress bar: the platform progress bar, which does the work.
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context) {
        super(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
