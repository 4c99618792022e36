/*
 * Abstract action-bar decoration for a picker fragment. The constructor captures the fragment, its
 * view model and a background drawable built from a theme color; subclasses use these in
 * applyActionBar and the title setters.
 */
package com.miui.gallery.picker.decor;

import android.graphics.drawable.ColorDrawable;

import com.miui.gallery.R;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.helper.PickViewModel;

public abstract class Decor {

    public BaseWrapperPickerFragment mFragment;
    public PickViewModel mViewModel;
    public ColorDrawable mBackgroundDrawable;

    public Decor(BaseWrapperPickerFragment fragment) {
        mFragment = fragment;
        mViewModel = mFragment.getViewModel();
        // Resolved once here, so the fragment must already be attached when the decor is created,
        // since Fragment.getResources needs a context.
        mBackgroundDrawable = new ColorDrawable(mFragment.getResources().getColor(R.color.os2_pop_window_background));
    }

    public abstract void applyActionBar();

    public abstract void setTitle(CharSequence title);

    public abstract void setTitleVisibility(int View);

    public abstract void setPickerTitle(CharSequence title);
}
