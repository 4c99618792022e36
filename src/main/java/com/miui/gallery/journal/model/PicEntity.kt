package com.miui.gallery.journal.model

/**
 * One photo of a journal's group: the group (content) id, its 1-based place in the group, the
 * gallery's media id and the file path.
 */
data class PicEntity(
    val groupId: Int,
    val id: Int,
    val mediaId: Int,
    val path: String
)
