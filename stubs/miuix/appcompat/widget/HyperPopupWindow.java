package miuix.appcompat.widget;

import android.view.MenuItem;

/**
 * Stand-in for the vendor UI SDK's menu popup window: what tells its user that an item was chosen.
 */
public class HyperPopupWindow {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    private HyperPopupWindow() {
    }
}
