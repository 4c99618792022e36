package com.miui.gallery.picker

/**
 * The gallery's picker as the gallery's own pages start it (this class with the "pick-*" extras): the picker's
 * sheet on the gallery page ([PickerActivity]'s default page); [com.miui.gallery.picker.helper.PickViewModel] reads
 * those extras.
 */
open class PickGalleryActivity : PickerActivity() {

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
