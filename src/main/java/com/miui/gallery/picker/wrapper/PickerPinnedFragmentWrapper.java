/*
 * Picker screen that hosts GalleryPinnedFragment inside a back decor titled with the common
 * gallery label.
 */
package com.miui.gallery.picker.wrapper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.miui.gallery.R;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.pinned.fragment.GalleryPinnedFragment;

public class PickerPinnedFragmentWrapper extends BaseWrapperPickerFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment is started under the tag "GalleryPinnedFragment".
        startFragment(new GalleryPinnedFragment(), "GalleryPinnedFragment", false, true);
    }

    @Override
    public Decor onCreateDecor() {
        return new BackDecor(this);
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(getResources().getString(R.string.gallery_common));
    }

    @Override
    public int getThemeRes() {
        // This theme matches the BackDecor returned by onCreateDecor.
        return R.style.GalleryTheme_Picker_BackDecor;
    }
}
