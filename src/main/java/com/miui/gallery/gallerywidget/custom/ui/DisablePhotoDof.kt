/*
 * Clears the DOF support flag on the view model's current image, if there is one.
 */
package com.miui.gallery.gallerywidget.custom.ui

/**
 * disable dof
 */
internal fun CustomImageEditorFragment.disablePhotoDof() {
    val imageEntity = mViewModel.currentImageData.value
    imageEntity?.editParam?.photoSupportDof = false
}
