/*
 * Toggles the picked state of a tapped grid item in the shared pick view model and syncs the
 * tapped view's checked mark to the result. A cursor row that belongs to a burst group is picked
 * or removed as a whole group. Any other row is toggled on its own.
 */
package com.miui.gallery.picker.helper;

import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;

import com.miui.gallery.picker.albumdetail.IPickAlbumDetail;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.List;

public class PickerItemCheckedListener {
    public IPickAlbumDetail mAlbumDetail;
    public PickViewModel mViewModel;

    public PickerItemCheckedListener(IPickAlbumDetail albumDetail, PickViewModel model) {
        mViewModel = model;
        mAlbumDetail = albumDetail;
    }

    public void onItemChecked(Cursor cursor, View view) {
        BasePickItem item;
        // A valid (non-empty) burst list means the row belongs to a group; whether its first entry
        // is already picked decides the toggle for the whole group, so a partly picked group is
        // treated as fully picked or fully unpicked based on that one entry.
        List<BasePickItem> burstGroups = mAlbumDetail.getBurstGroupPickItems(cursor, mViewModel);
        if (BaseMiscUtil.isValid(burstGroups)) {
            item = burstGroups.get(0);
            boolean isChecked = mViewModel.contains(item);
            if (isChecked)
                mViewModel.remove(burstGroups);
            else
                mViewModel.pick(burstGroups);
        } else {
            item = mAlbumDetail.genPickItemFromCursor(cursor);
            boolean isChecked = mViewModel.contains(item);
            if (isChecked)
                mViewModel.remove(item);
            else
                mViewModel.pick(item);
        }
        // The checked mark is read back from the model rather than inverted locally, so the view
        // shows whatever state the model actually holds after pick or remove.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(mViewModel.contains(item));
        }
    }
}
