/*
 * Handles the result of an unpin operation. Success retitles the given menu item to the
 * force-common string. Both success and cancel report the same fixed label through the fragment's
 * trackSettingStatus.
 */
package com.miui.gallery.card.ui.mediaCollection

import android.view.MenuItem
import com.miui.gallery.R
import com.miui.gallery.people.operation.IOperationListener

class PeopleAndGroupUnpinListener(val item: MenuItem,
                                  val owner: PeopleAndGroupFragment
): IOperationListener {

    override fun onSuccess() {
        item.title = owner.getString(R.string.operation_force_common)
        owner.trackSettingStatus(
            "\u79fb\u9664\u7f6e\u9876"
        )
    }

    override fun onCancel() {
        owner.trackSettingStatus(
            "\u79fb\u9664\u7f6e\u9876"
        )
    }
}
