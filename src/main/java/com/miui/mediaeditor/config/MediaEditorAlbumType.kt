package com.miui.mediaeditor.config

/**
 * The kinds of album that the media editor makes a video from and that it asks the picker to pick from
 * (action com.miui.gallery.PICK_COLLECTION_ITEM with the kind's name). Each kind has the picker's album type
 * that it opens as; 101, the picker's default, is every photo.
 */
enum class MediaEditorAlbumType(val pickAlbumType: Int) {
    PEOPLE(102),
    PEOPLE_GROUP(103),
    JOURNEY(104),
    STORY(105);

    companion object {
        private const val PICK_ALBUM_TYPE_DEFAULT = 101

        /** The picker's album type for a kind's name; a name of no kind (or none) gives the default, 101. */
        @JvmStatic
        fun getPickAlbumTypeByName(name: String?): Int {
            return entries.firstOrNull { it.name == name }?.pickAlbumType ?: PICK_ALBUM_TYPE_DEFAULT
        }
    }
}
