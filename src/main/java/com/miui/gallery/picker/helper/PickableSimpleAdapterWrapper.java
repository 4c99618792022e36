/*
 * Makes a cursor adapter's cells show the picker's selection: views come from the wrapped adapter,
 * and outside single mode a Checkable view is made checkable and checked when the picker holds its
 * row's sha1.
 */
package com.miui.gallery.picker.helper;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.miui.gallery.ui.Checkable;

/**
 * A adapter wrapper that makes item pickable.
 */
public class PickableSimpleAdapterWrapper extends AbsAdapterWrapper {
    private Picker mPicker;
    private CursorAdapter mWrapped;

    public PickableSimpleAdapterWrapper(Picker p, CursorAdapter wrapped) {
        super(wrapped);
        mPicker = p;
        mWrapped = wrapped;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mWrapped.getView(position, convertView, parent);
        if (mPicker.getMode() != Picker.Mode.SINGLE && view instanceof Checkable) {
            Checkable checkable = (Checkable) view;
            checkable.setCheckable(true);

            Cursor c = mWrapped.getCursor();
            // The cursor is moved here because getSha1 reads the current row, and it throws when
            // the cursor has no sha1 column.
            c.moveToPosition(position);
            checkable.setChecked(mPicker.contains(CursorUtils.getSha1(c)));
        }
        return view;
    }
}
