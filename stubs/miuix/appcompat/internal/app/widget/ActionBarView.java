package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the vendor UI SDK's action bar view (the bar's title area). The AndroidX action bar draws the bar
 * here, so this view shows or hides that bar's title. It holds the vendor bar's up button, a frame
 * ({@code R.id.up}) whose first child is the back arrow's image, which the pages tint and give their tap.
 */
public class ActionBarView extends FrameLayout {
    private final androidx.appcompat.app.ActionBar mDelegate;

    public ActionBarView(Context context, androidx.appcompat.app.ActionBar delegate) {
        super(context);
        mDelegate = delegate;
        FrameLayout up = new FrameLayout(context);
        up.setId(com.miui.gallery.R.id.up);
        up.addView(new ImageView(context));
        addView(up);
    }

    public void setTitleVisible(boolean visible, boolean animate) {
        mDelegate.setDisplayShowTitleEnabled(visible);
    }

    /** The AndroidX bar has one height: it neither expands nor collapses. */
    public boolean isResizable() {
        return false;
    }

    public int getExpandedHeight() {
        return getHeight();
    }

    public int getCollapsedHeight() {
        return getHeight();
    }
}
