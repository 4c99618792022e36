package com.miui.gallery.picker;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.wrapper.PickAlbumWrapper;

/**
 * The picker opened on the albums: the album list page, built from the launching intent.
 */
public class PickAlbumActivity extends PickerActivity {
    @Override
    public BaseWrapperPickerFragment createFragment() {
        return new PickAlbumWrapper(getIntent().getExtras(), getIntent().getData());
    }
}
