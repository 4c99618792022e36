/*
 * Sets the photoSupportDof flag in the entity's edit parameters to true.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity

internal fun ImageEntity.markDofSupported() {
    this.editParam.photoSupportDof = true
}
