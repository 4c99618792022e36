/*
 * Marks the current image's edit parameters as supporting depth-of-field and does nothing when no
 * ImageEntity is current.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity

internal fun CustomImageEditorFragment.onDofSupported() {
    (mViewModel.currentImageData.value as? ImageEntity)?.editParam?.apply {
        setPhotoSupportDof(true)
    }
}
