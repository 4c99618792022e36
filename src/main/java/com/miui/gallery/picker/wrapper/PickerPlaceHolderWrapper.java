/*
 * Picker screen that shows only the inherited layout, with an exit decor instead of the back decor
 * used by its sibling wrappers.
 */
package com.miui.gallery.picker.wrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.picker.decor.ExitDecor;

public class PickerPlaceHolderWrapper extends BaseWrapperPickerFragment {

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Passes false for attachToRoot, since the parent adds the returned view itself.
        return inflater.inflate(getLayoutRes(), parent, false);
    }

    @Override
    public Decor onCreateDecor() {
        return new ExitDecor(this);
    }
}
