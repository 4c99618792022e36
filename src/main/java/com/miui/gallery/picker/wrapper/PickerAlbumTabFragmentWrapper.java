/*
 * Picker screen that hosts the album page. onCreate starts PickAlbumPageFragment, and a back decor
 * shows the album page label as its title.
 */
package com.miui.gallery.picker.wrapper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.miui.gallery.R;
import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.decor.BackDecor;
import com.miui.gallery.picker.decor.Decor;
import com.miui.gallery.ui.album.picker.PickAlbumPageFragment;

public class PickerAlbumTabFragmentWrapper extends BaseWrapperPickerFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment is started under the tag "albumTab".
        startFragment(new PickAlbumPageFragment(), "albumTab", false, true);
    }

    @Override
    public Decor onCreateDecor() {
        return new BackDecor(this);
    }

    @Override
    public void updateMainTitle() {
        mDecor.setPickerTitle(getResources().getString(R.string.album_page_label));
    }

    @Override
    public int getThemeRes() {
        // This theme matches the BackDecor returned by onCreateDecor.
        return R.style.GalleryTheme_Picker_BackDecor;
    }
}
