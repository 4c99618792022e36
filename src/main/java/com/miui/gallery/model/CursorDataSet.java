package com.miui.gallery.model;

import android.database.Cursor;

import com.miui.gallery.util.MiscUtil;

public abstract class CursorDataSet extends BaseDataSet {
    protected Cursor mCursor;

    public CursorDataSet(Cursor cursor) {
        mCursor = cursor;
    }

    public CursorDataSet(Cursor cursor, int initPos) {
        super(initPos);
        mCursor = cursor;
    }

    @Override
    public int getCount() {
        // A null or closed cursor reports zero items instead of throwing.
        return isValidate() ? mCursor.getCount() : 0;
    }

    @Override
    public void onRelease() {
        MiscUtil.closeSilently(mCursor);
    }

    @Override
    protected BaseDataItem createItem(int position) {
        CloudItem item = null;
        // A null or closed cursor, or a position outside 0..count-1, yields a null item, so
        // callers must check for null.
        if (isValidate(position)) {
            item = new CloudItem();
            bindItem(item, position);
        }
        return item;
    }

    protected boolean isValidate() {
        return mCursor != null && !mCursor.isClosed();
    }

    protected boolean isValidate(int pos) {
        return isValidate() && pos >= 0 && pos < mCursor.getCount();
    }
}
