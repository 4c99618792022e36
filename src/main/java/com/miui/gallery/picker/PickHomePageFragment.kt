package com.miui.gallery.picker

import android.os.Bundle
import android.view.View

/**
 * The picker's first tab: all the user's media, newest first, in a grid to pick from (the secret album's stay
 * out, as in every pick). It loads when shown and again when the storage permissions were checked.
 */
class PickHomePageFragment : PickAlbumDetailFragment() {
    override fun baseSelection(): String = "localGroupId != -1000"

    override fun baseSelectionArgs(): Array<String>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    /** The storage permissions were checked: the media may be readable now. */
    fun onPermissionsChecked() {
        reload()
    }
}
