/*
 * Intermediate Decor base supplying an empty applyActionBar, so subclasses can call super as a
 * no-op and add only their own setup.
 */
package com.miui.gallery.picker.decor;

import com.miui.gallery.picker.base.BaseWrapperPickerFragment;

public abstract class CommonDecor extends Decor {

    public CommonDecor(BaseWrapperPickerFragment fragment) {
        super(fragment);
    }

    @Override
    public void applyActionBar() {

    }

}
