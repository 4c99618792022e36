package miuix.navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor UI SDK's bottom tab bar of the navigation (its tabs are the navigation's menu).
 */
public class BottomTabView extends FrameLayout {

    public BottomTabView(Context context) {
        super(context);
    }

    public void hide(boolean animate, boolean keepSpace) {
        setVisibility(keepSpace ? View.INVISIBLE : View.GONE);
    }
}
