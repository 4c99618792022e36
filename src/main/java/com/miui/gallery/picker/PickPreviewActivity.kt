/*
 * Opens the picker preview by returning a PickerPreviewWrapper from createFragment.
 */
package com.miui.gallery.picker

import com.miui.gallery.picker.base.BaseWrapperPickerFragment
import com.miui.gallery.picker.wrapper.PickerPreviewWrapper

class PickPreviewActivity : PickerActivity() {

    override fun createFragment(): BaseWrapperPickerFragment {
        return PickerPreviewWrapper()
    }
}
