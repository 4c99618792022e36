/*
 * Sets the DOF support flag on the current image's edit params, and does nothing while either is
 * unset.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity

/**
 * enable photo dof
 */
internal fun CustomImageEditorFragment.enablePhotoDof() {
    val imageEntity: ImageEntity? = mViewModel.currentImageData.value
    imageEntity?.editParam?.photoSupportDof = true
}
