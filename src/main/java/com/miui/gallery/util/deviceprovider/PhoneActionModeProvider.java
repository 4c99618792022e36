/*
 * Supplies the phone's action-mode text values and sets the select-all button label.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.ActionMode;

import miui.v5.view.EditableActionMode;

public class PhoneActionModeProvider implements ActionModeProviderInterface {
    public int getSelectItemText() {
        return 101450235;
    }

    public int getItemsSelectedText() {
        return 101711888;
    }

    /**
     * Picker mode always uses the platform OK string; otherwise the label follows isSelectedAll. A
     * null action mode, or one that is not an EditableActionMode, is left unchanged.
     */
    public void setSelectAllButton(ActionMode actionMode, boolean isPicker, boolean isSelectedAll) {
        int textId;
        if (isPicker) {
            textId = android.R.string.ok;
        } else if (isSelectedAll) {
            textId = 101450234;
        } else {
            textId = 101450237;
        }
        if (actionMode != null && (actionMode instanceof EditableActionMode)) {
            ((EditableActionMode) actionMode).setButtonText(android.R.id.button2, textId);
        }
    }
}
