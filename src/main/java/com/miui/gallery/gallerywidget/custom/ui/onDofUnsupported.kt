/*
 * Marks the current image's edit parameters as not supporting depth-of-field, then shows the
 * unsupported toast even without a current entity.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity

internal fun CustomImageEditorFragment.onDofUnsupported() {
    (mViewModel.currentImageData.value as? ImageEntity)?.editParam?.apply {
        setPhotoSupportDof(false)
    }
    toastDofUnSupported()
}
