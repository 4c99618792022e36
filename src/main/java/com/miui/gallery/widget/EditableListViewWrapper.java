package com.miui.gallery.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Selection on a grid or list view (the older pages on AbsListView; the recycler pages have
 * widget.editwrapper.EditableListViewWrapper): a page may open in selection mode with nothing checked; then a
 * tap checks or unchecks an item, and the listener hears each change and the action mode's menu.
 */
public class EditableListViewWrapper {

    public interface MultiChoiceModeListener extends AbsListView.MultiChoiceModeListener {
        void onAllItemsCheckedStateChanged(ActionMode mode, boolean checked);
    }

    private final AbsListView mListView;
    private MultiChoiceModeListener mListener;
    private ActionMode mActionMode;

    public EditableListViewWrapper(AbsListView listView) {
        mListView = listView;
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mActionMode != null && mListener != null) {
                mListener.onItemCheckedStateChanged(mActionMode, position, id, mListView.isItemChecked(position));
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void setChoiceMode(int choiceMode) {
        mListView.setChoiceMode(choiceMode);
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mListener = listener;
        mListView.setMultiChoiceModeListener(listener);
    }

    /** Opens the selection mode with nothing checked; its end clears the checks. */
    public void startActionMode() {
        if (mActionMode != null || mListener == null) {
            return;
        }
        final int choiceMode = mListView.getChoiceMode();
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mActionMode = mListView.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return mListener.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return mListener.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return mListener.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mListener.onDestroyActionMode(mode);
                mActionMode = null;
                mListView.clearChoices();
                mListView.setChoiceMode(choiceMode);
            }
        });
    }

    public int getCheckedItemCount() {
        return mListView.getCheckedItemCount();
    }

    public long[] getCheckedItemIds() {
        return mListView.getCheckedItemIds();
    }

    /** The items changed under the selection (some were removed): nothing stays checked. */
    public void handleDataInvalid() {
        mListView.clearChoices();
        mListView.requestLayout();
        if (mListener != null) {
            mListener.onAllItemsCheckedStateChanged(mActionMode, false);
        }
    }
}
