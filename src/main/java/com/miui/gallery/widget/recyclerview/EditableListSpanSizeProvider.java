/*
 * Answers grid span questions by passing them to the editable list wrapper, along with the layout
 * manager's current span count. A single-column grid returns span size 1 at index 0 without asking
 * the wrapper.
 */
package com.miui.gallery.widget.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

import com.miui.gallery.widget.editwrapper.EditableListViewWrapper;

public class EditableListSpanSizeProvider implements SpanSizeProvider {
    public final EditableListViewWrapper mEditableWrapper;
    public final GridLayoutManager mLayoutManager;

    public EditableListSpanSizeProvider(EditableListViewWrapper editableWrapper, GridLayoutManager layoutManager) {
        mEditableWrapper = editableWrapper;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (mLayoutManager.getSpanCount() == 1){
            return 1;
        }
        // The span count is read on every call, so a later change in column count is picked up.
        return mEditableWrapper.getSpanSize(position, mLayoutManager.getSpanCount());
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        if (mLayoutManager.getSpanCount() == 1){
            return 0;
        }
        return mEditableWrapper.getSpanIndex(position, mLayoutManager.getSpanCount());
    }
}
