/*
 * Clears the entity's photoSupportDof edit flag, then has the fragment show its unsupported toast.
 */
package com.miui.gallery.gallerywidget.custom.ui

import com.miui.gallery.gallerywidget.ui.editor.entity.ImageEntity

internal fun ImageEntity.markDofUnsupported(fragment: CustomImageEditorFragment) {
    this.editParam.photoSupportDof = false
    fragment.toastDofUnSupported()
}
