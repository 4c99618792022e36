/*
 * Styles the picker fragment's action bar as collapsed and non-resizable. After the base setup it
 * fixes the expand state at 0, installs a non-resizable strategy and the shared background,
 * focuses the bar view, and ties main-title refreshes to changes in the view model's pick data.
 * Title and title-visibility calls are ignored; only setPickerTitle reaches the action bar.
 */
package com.miui.gallery.picker.decor;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.ui.actionBar.NonResizableActionBarStrategy;

import miuix.appcompat.app.ActionBar;

public class BackDecor extends CommonDecor {

    public ActionBar actionBar;

    public BackDecor(BaseWrapperPickerFragment fragment) {
        super(fragment);
    }

    @Override
    public void applyActionBar() {
        super.applyActionBar();

        actionBar = mFragment.getActionBar();
        // Without an action bar nothing is configured and no pick-data observer is registered.
        if (actionBar == null) {
            return;
        }
        actionBar.setExpandState(0);
        actionBar.setResizable(false);
        actionBar.setActionBarStrategy(new NonResizableActionBarStrategy());
        actionBar.setBackgroundDrawable(mBackgroundDrawable);

        if (actionBar.getActionBarView() != null) {
            actionBar.getActionBarView().requestFocus();
        }
        // Registered with the fragment as lifecycle owner, so each pick-data change recomputes the
        // main title while the fragment is alive.
        mViewModel.getMPickData().observe(mFragment, basePickItems -> mFragment.updateMainTitle());

    }


    @Override
    public void setTitle(CharSequence title) {
        //do nothing, action bar is collapse
    }

    @Override
    public void setTitleVisibility(int visibility) {
        //do nothing, action bar is collapse
    }

    @Override
    public void setPickerTitle(CharSequence title) {
        // Uses the actionBar field stored by applyActionBar, so that call must have run and found
        // an action bar first.
        actionBar.setTitle(title);
    }
}
