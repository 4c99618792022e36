package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.view.View;

import miuix.appcompat.app.ActionBar;

/**
 * Stand-in for the vendor UI SDK's action bar implementation with its container view. The stand-in activity
 * hands out the plain {@link ActionBar}, so no bar is of this kind here.
 */
public class ActionBarImpl extends ActionBar {
    private View mContainer;

    public ActionBarImpl(Context context, androidx.appcompat.app.ActionBar delegate) {
        super(context, delegate);
    }

    public View getActionBarContainer() {
        return mContainer;
    }

    /**
     * The vendor bar blurs its background while content scrolls under it; the blur is the vendor renderer's
     * and is not drawn here.
     */
    public void updateBackgroundViewBlurState(boolean blur) {
    }
}
