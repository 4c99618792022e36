package com.miui.gallery.picker

import com.miui.gallery.activity.BaseActivity

/**
 * The gallery's picker as other apps and the gallery's own pages start it (GET_CONTENT, PICK, or this class
 * with the "pick-*" extras); [com.miui.gallery.picker.helper.PickViewModel] reads those extras.
 *
 * This is the smallest version that the picker's view model and its callers need: the host of the picking
 * pages (PickerActivity with its wrapper fragments) is not in the build yet.
 */
open class PickGalleryActivity : BaseActivity() {

    /**
     * Where the picker was opened from, passed as the serializable extra "picker_enter_type"; the share album
     * pages open it to create an album, change its background or add photos to it.
     */
    enum class EnterType {
        TYPE_NORMAL,
        TYPR_SHARE_ALBUM_CREATION,
        TYPE_SHARE_ALBUM_CHANGE_BG,
        TYPE_SHARE_ALBUM_ADD_PHOTO
    }
}
