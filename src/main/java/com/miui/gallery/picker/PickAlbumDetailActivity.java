package com.miui.gallery.picker;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.wrapper.PickAlbumDetailWrapper;

/**
 * The picker opened on one album: the album's page, built from the launching intent.
 */
public class PickAlbumDetailActivity extends PickerActivity {
    @Override
    public BaseWrapperPickerFragment createFragment() {
        return new PickAlbumDetailWrapper(getIntent().getExtras(), getIntent().getData());
    }
}
