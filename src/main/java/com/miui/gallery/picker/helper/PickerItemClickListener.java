/*
 * Handles a tap on a picker grid by reading the tapped row's sha1 from the grid's real adapter and
 * updating the picker. In single mode the tap picks the item and finishes at once. Otherwise it
 * toggles the item, or shows a capacity toast when the picker is full.
 */
package com.miui.gallery.picker.helper;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.miui.gallery.R;
import com.miui.gallery.ui.Checkable;
import com.miui.gallery.util.ToastUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class PickerItemClickListener implements AdapterView.OnItemClickListener {
    private Picker mPicker;

    public PickerItemClickListener(Picker mPicker) {
        this.mPicker = mPicker;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StickyGridHeadersGridView gv = (StickyGridHeadersGridView) parent;
        ListAdapter la = gv.getRealAdapter();

        String sha1 = CursorUtils.getSha1((Cursor) la.getItem(position));
        if (mPicker.getMode() == Picker.Mode.SINGLE) {
            mPicker.pick(sha1);
            mPicker.done();
        } else {
            if (mPicker.contains(sha1)) {
                mPicker.remove(sha1);
            } else if (!mPicker.isFull()) {
                mPicker.pick(sha1);
            } else {
                ToastUtils.makeText(parent.getContext(), parent.getContext().getString(R.string.picker_full_format, mPicker.capacity()));
            }
        }

        // Reading contains after the change keeps the cell's check mark in line with the picker,
        // including the full case where nothing was added.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(mPicker.contains(sha1));
        }
    }
}
