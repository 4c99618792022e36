/*
 * Lists the one-off outputs of the burst logic: checked-state display, dialog or tip toggles with
 * typed params, success text, permission requests and closing.
 */
package com.miui.gallery.ui.burst.model

import com.miui.gallery.storage.strategies.IStoragePermissionStrategy

sealed class BurstPhotoEvent {
    class DisplayChecked(val selectItemSet: HashSet<Int>, val selected: Boolean,
                         val supportVideoExport: Boolean) : BurstPhotoEvent()

    class ShowDialogOrTips<T>(val type: BurstPhotoDialogType, val show: Boolean = true,
                          val params: T? = null) : BurstPhotoEvent()

    class HandleSuccess(val result: String) : BurstPhotoEvent()

    class RequestPermission : BurstPhotoEvent() {
        /**
         * Mutable and null until set after construction.
         */
        var list: List<IStoragePermissionStrategy.PermissionResult>? = null
    }

    object Close : BurstPhotoEvent()
}
