/*
 * Shows a cancelable confirmation alert whose title and message are plural strings chosen by the
 * number of photos to delete. The count travels through the fragment arguments: newInstance stores
 * it and onCreate reads it back before onCreateDialog formats the text. Tapping OK calls the
 * listener, if one is set, and Cancel passes no listener. The listener is a plain field, so a
 * dialog that has been recreated has none until setOnConfirmListener is called again.
 */
package com.miui.gallery.ui.burst.dialog

import android.os.Bundle
import com.miui.gallery.R
import com.miui.gallery.widget.GalleryDialogFragment
import miuix.appcompat.app.AlertDialog
import android.app.Dialog

class BurstPhotoDeleteConfirmDialog : GalleryDialogFragment() {
    var deleteCount: Int = 0
    var confirmListener: OnDeleteConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments give 0, which still selects a plural form and is formatted into the
        // text.
        deleteCount = arguments?.getInt("key_delete_count") ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 3 selects the "other" form and prints 3.
        val dialogTitle = resources.getQuantityString(R.plurals.burst_save_confirm_dialog_title, deleteCount, deleteCount)
        val dialogMessage = resources.getQuantityString(R.plurals.burst_save_confirm_dialog_message, deleteCount, deleteCount)

        return AlertDialog.Builder(activity!!)
                .setCancelable(true)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    confirmListener?.onConfirm()
                }
                .create()
    }

    fun interface OnDeleteConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnDeleteConfirmListener) {
        confirmListener = listener
    }

    companion object {
        /**
         * The count is stored in arguments rather than a field so it survives the fragment being
         * recreated.
         */
        fun newInstance(deleteCount: Int): BurstPhotoDeleteConfirmDialog {
            val dialog = BurstPhotoDeleteConfirmDialog()
            val args = Bundle().apply {
                putInt("key_delete_count", deleteCount)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
