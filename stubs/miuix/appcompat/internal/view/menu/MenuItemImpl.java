package miuix.appcompat.internal.view.menu;

import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the vendor action bar's menu item: an item of the bar that knows the view which shows it there.
 * This build's action bar is AndroidX's, whose items are its own; none of them is one of these.
 */
public abstract class MenuItemImpl implements MenuItem {
    /** The view that shows this item in the action bar. */
    public abstract View getView();
}
