// Stand-in for the vendor UI SDK's miuix.androidbasewidget.widget.SeekBar (no registry serves it): the
// framework's seek bar, which it extends with the vendor's look.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBar extends android.widget.SeekBar {
    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
