/*
 * Toggles the pick state of a tapped album item in the shared PickViewModel. The album detail
 * builds the items and performs the pick or remove. With burst support on, the whole burst group
 * is toggled together. A Checkable view is then set to the item's state after the toggle.
 */
package com.miui.gallery.picker.albumdetail;

import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;

import com.miui.gallery.picker.helper.BasePickItem;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.picker.helper.PickerItemCheckedListener;
import com.miui.gallery.util.BaseMiscUtil;

import java.util.List;

public class AlbumItemCheckListener extends PickerItemCheckedListener {
    /**
     * When false, every tap toggles only the single tapped item.
     */
    public boolean mSupportBurstPhoto = false;

    public AlbumItemCheckListener(IPickAlbumDetail albumDetail, PickViewModel viewModel) {
        super(albumDetail, viewModel);
    }

    public AlbumItemCheckListener(IPickAlbumDetail albumDetail, PickViewModel viewModel, boolean supportBurstPhoto) {
        super(albumDetail, viewModel);
        mSupportBurstPhoto = supportBurstPhoto;
    }

    @Override
    public void onItemChecked(Cursor cursor, View view) {
        if (mSupportBurstPhoto) {
            onBurstSupportChecked(cursor, view);
        } else {
            onSingleChecked(cursor, view);
        }
    }

    public final void onSingleChecked(Cursor cursor, View view) {
        BasePickItem pickItem = mAlbumDetail.genPickItemFromCursor(cursor);
        if (mViewModel.contains(pickItem)) {
            mAlbumDetail.remove(mViewModel, pickItem);
        } else {
            mAlbumDetail.pick(mViewModel, pickItem);
        }
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(mViewModel.contains(pickItem));
        }
    }

    public final void onBurstSupportChecked(Cursor cursor, View view) {
        List<BasePickItem> pickItems = mAlbumDetail.getBurstGroupPickItems(cursor, mViewModel);
        // An empty or invalid burst group falls back to a single-item toggle.
        if (!BaseMiscUtil.isValid(pickItems)) {
            onSingleChecked(cursor, view);
            return;
        }

        // The first item decides the direction, so a group that is partly picked is removed as a
        // whole if that item is picked.
        BasePickItem representativeItem = pickItems.get(0);
        if (mViewModel.contains(representativeItem)) {
            mAlbumDetail.remove(mViewModel, pickItems);
        } else {
            mAlbumDetail.pick(mViewModel, pickItems);
        }
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(mViewModel.contains(representativeItem));
        }
    }
}
