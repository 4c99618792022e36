/*
 * Device hook for the select-all button label and two selection text values in action mode.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.ActionMode;

public interface ActionModeProviderInterface {
    void setSelectAllButton(ActionMode actionMode, boolean isPicker, boolean isSelectedAll);

    int getSelectItemText();

    int getItemsSelectedText();
}
