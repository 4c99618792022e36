package com.miui.gallery.widget.editwrapper;

import android.view.ActionMode;

/**
 * Hears a list's choice (action) mode: the action mode's own calls, and each change of the checked items, one item
 * at a time or all at once (select all, deselect all).
 */
public interface MultiChoiceModeListener extends ActionMode.Callback {
    /** A listener that keeps no state of single items (the that-year page's calls this first) needs nothing here. */
    default void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    /** A listener that only follows single items (the people page's) needs nothing here. */
    default void onAllItemsCheckedStateChanged(ActionMode mode, boolean checked) {
    }

    /** Refreshes the action mode's menu for the items checked now; a listener without such a menu needs nothing. */
    default void updateMenuState() {
    }
}
