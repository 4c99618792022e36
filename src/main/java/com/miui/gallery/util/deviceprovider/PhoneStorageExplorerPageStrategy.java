/*
 * Storage explorer strategy that extends the base title bar setup with a fixed title, a hidden
 * secondary text and a visible home icon. It labels the select-all button according to the
 * selection state. It asks for the options menu and does not push the editable list view up.
 */
package com.miui.gallery.util.deviceprovider;

import android.view.ActionMode;
import android.view.View;

import com.miui.gallery.app.StorageExplorerPage;

import miui.v5.app.TitleBar;
import miui.v5.view.EditableActionMode;

public class PhoneStorageExplorerPageStrategy extends PhoneActivityStateStrategy
        implements StorageExplorerPage.StorageExplorerPageStrategy {

    PhoneStorageExplorerPageStrategy(StorageExplorerPage activityState) {
        super(activityState);
    }

    @Override
    public void setTitleBar() {
        // The base setup runs first, so the settings below take effect after anything it sets.
        super.setTitleBar();
        TitleBar titleBar = mActivityState.getGalleryActivity().getTitleBar();
        titleBar.setPrimaryText(2131362311);
        titleBar.setSecondaryTextVisibility(View.GONE);
        titleBar.setHomeIconVisibility(View.VISIBLE);
    }

    @Override
    public void setSelectAllButtonText(ActionMode actionMode, boolean isAllSelected) {
        // Picks one of two fixed string ids depending on whether everything is selected.
        int textRes = isAllSelected ? 101450234 : 101450237;
        // A null action mode or one that is not an EditableActionMode is left unchanged.
        if (actionMode != null && actionMode instanceof EditableActionMode) {
            ((EditableActionMode) actionMode).setButtonText(android.R.id.button2, textRes);
        }
    }

    @Override
    public boolean showOptionsMenu() {
        return true;
    }

    @Override
    public boolean pushUpEditableListView() {
        return false;
    }
}
