/*
 * Picker album-detail activity that hosts a PickTipOffWrapper, built from the launching intent's
 * extras and data URI.
 */
package com.miui.gallery.picker;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;
import com.miui.gallery.picker.wrapper.PickTipOffWrapper;

public class PickTipOffPicActivity extends PickAlbumDetailActivity {
    @Override
    public BaseWrapperPickerFragment createFragment() {
        return new PickTipOffWrapper(getIntent().getExtras(), getIntent().getData());
    }
}
