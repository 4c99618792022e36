package miuix.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor UI SDK's two-level popup menu: an AndroidX PopupMenu at its anchor whose top-level
 * items (primary, by position) and sub-menu items (secondary, by the id of their sub-menu, one flag per
 * position) show as checked from the maps that its user hands in. It holds the PopupMenu rather than extending
 * it, so that its one click listener (which answers nothing) is the only one it offers.
 */
public class HyperPopupMenu {
    private final PopupMenu mPopupMenu;
    private final Map<Integer, Boolean> mPrimaryChecked = new HashMap<>();
    private final Map<Integer, Boolean[]> mSecondaryChecked = new HashMap<>();

    public HyperPopupMenu(Context context, View anchor) {
        mPopupMenu = new PopupMenu(context, anchor);
    }

    public Menu getMenu() {
        return mPopupMenu.getMenu();
    }

    public void show() {
        mPopupMenu.show();
    }

    public void dismiss() {
        mPopupMenu.dismiss();
    }

    public void preCheckPrimaryItem(Map<Integer, Boolean> checked) {
        savePrimaryCheckedMap(checked);
    }

    public void preCheckSecondaryItem(Map<Integer, Boolean[]> checked) {
        saveSecondaryCheckedMap(checked);
    }

    public void savePrimaryCheckedMap(Map<Integer, Boolean> checked) {
        mPrimaryChecked.clear();
        if (checked != null) {
            mPrimaryChecked.putAll(checked);
        }
        applyChecks();
    }

    public void saveSecondaryCheckedMap(Map<Integer, Boolean[]> checked) {
        mSecondaryChecked.clear();
        if (checked != null) {
            mSecondaryChecked.putAll(checked);
        }
        applyChecks();
    }

    public void inflate(int menuRes) {
        mPopupMenu.inflate(menuRes);
        applyChecks();
    }

    /**
     * Shows the menu's items (their visibility, checks) as they are now.
     */
    public void notifyDataChanged() {
        applyChecks();
    }

    public void setOnMenuItemClickListener(HyperPopupWindow.OnMenuItemClickListener listener) {
        mPopupMenu.setOnMenuItemClickListener(listener == null ? null : item -> {
            if (item.hasSubMenu()) {
                // A sub-menu's header only opens its sub-menu.
                return false;
            }
            listener.onMenuItemClick(item);
            return true;
        });
    }

    private void applyChecks() {
        Menu menu = getMenu();
        // The unchecked items first: an item of a single-choice group is checked by setChecked whatever it is
        // handed, and the checked one then unchecks the others of its group.
        for (boolean checked : new boolean[]{false, true}) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Boolean primary = mPrimaryChecked.get(i);
                if (primary != null && primary == checked) {
                    item.setCheckable(true).setChecked(checked);
                }
                SubMenu subMenu = item.getSubMenu();
                Boolean[] secondary = mSecondaryChecked.get(item.getItemId());
                if (subMenu != null && secondary != null) {
                    for (int j = 0; j < subMenu.size() && j < secondary.length; j++) {
                        if (Boolean.TRUE.equals(secondary[j]) == checked) {
                            subMenu.getItem(j).setCheckable(true).setChecked(checked);
                        }
                    }
                }
            }
        }
    }
}
