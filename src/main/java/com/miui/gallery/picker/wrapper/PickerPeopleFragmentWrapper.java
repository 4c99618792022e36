/*
 * Picker screen that hosts the people page inside a back decor. The title starts as the people
 * page label and can be replaced with any text.
 */
package com.miui.gallery.picker.wrapper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.miui.gallery.R;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.ui.PeoplePageFragment;

public class PickerPeopleFragmentWrapper extends BaseWrapperPickerFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment is started under the tag "PeoplePageFragment".
        startFragment(new PeoplePageFragment(), "PeoplePageFragment", false, true);
    }

    @Override
    public Decor onCreateDecor() {
        return new BackDecor(this);
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(getResources().getString(R.string.people_page_label));
    }

    /**
     * Overload that sets any given text as the title, in place of the fixed label used by
     * updateMainTitle().
     */
    public void updateMainTitle(String title) {
        mDecor.setPickerTitle(title);
    }

    @Override
    public int getThemeRes() {
        // This theme matches the BackDecor returned by onCreateDecor.
        return R.style.GalleryTheme_Picker_BackDecor;
    }
}
