/*
 * Identifies one pet group by its id and optional name.
 */
package com.miui.gallery.people.pet

data class PetOperationModel(
    val groupId: Long,
    val groupName: String?
)
