package com.miui.gallery.ui;

import android.view.View;

import com.miui.gallery.app.fragment.GalleryFragment;

/**
 * The base of the gallery's content fragments: a {@link GalleryFragment} that names its page for
 * tracking ({@link #getPageName()}) and can say which of its views takes the window insets
 * ({@link #getCompatInsertView()}).
 */
public class BaseFragment extends GalleryFragment {
    protected String getPageName() {
        return null;
    }

    public View getCompatInsertView() {
        return null;
    }
}
