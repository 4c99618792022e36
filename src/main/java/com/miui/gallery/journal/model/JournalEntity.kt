package com.miui.gallery.journal.model

/**
 * One journal as the journal database's Card table holds it: its row id, type, title, summary,
 * place (name and "latitude,longitude"), favourite flag, the day shown ("MM-dd weekday"), when
 * it was made and finished, and its photo groups (group title -> photos, in order).
 */
data class JournalEntity(
    val id: Int,
    val type: Int,
    var title: String?,
    var summary: String?,
    val location: String?,
    val coordinates: String?,
    var isFavorite: Boolean,
    val date: String?,
    val dateCreated: Long,
    val dateFinished: Long,
    var picGroups: MutableMap<String, List<PicEntity>>
)
