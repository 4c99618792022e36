package miuix.navigator;

import android.view.MenuItem;

/**
 * Stand-in for the vendor UI SDK's navigator listener of a content fragment: a menu item of the navigation was
 * chosen, the navigation mode changed, the content was shown or hidden.
 */
public interface NavigatorFragmentListener {
    default void onNavigationMenuSelected(MenuItem item) {
    }

    default void onNavigatorModeChanged(Navigator.Mode oldMode, Navigator.Mode mode) {
    }

    default void onContentVisibilityChanged(int visible) {
    }
}
