package miuix.appcompat.internal.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the vendor UI SDK's collapsed action bar title: a text view.
 */
public class CollapseTitleColorTransitionTextView extends AppCompatTextView {
    public CollapseTitleColorTransitionTextView(Context context) {
        super(context);
    }

    public CollapseTitleColorTransitionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
