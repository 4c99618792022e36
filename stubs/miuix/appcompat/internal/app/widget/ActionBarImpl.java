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
    private boolean mBlur;

    public ActionBarImpl(Context context, androidx.appcompat.app.ActionBar delegate) {
        super(context, delegate);
    }

    public View getActionBarContainer() {
        return mContainer;
    }

    /** Whether the bar blurs what scrolls under it; the framework bar draws its background plainly. */
    public void setBlur(boolean blur) {
        mBlur = blur;
    }

    public boolean isBlur() {
        return mBlur;
    }

    /**
     * The vendor bar blurs its background while content scrolls under it; the blur is the vendor renderer's
     * and is not drawn here.
     */
    public void updateBackgroundViewBlurState(boolean blur) {
    }
}
