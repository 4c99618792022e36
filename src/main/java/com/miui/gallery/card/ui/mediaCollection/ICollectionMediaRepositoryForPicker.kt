/*
 * Contract for loading one group's collection media for the picker, bounded by a limit;
 * queryCollectionName returns an empty string unless an implementation overrides it.
 */
package com.miui.gallery.card.ui.mediaCollection

import com.miui.gallery.picker.CollectionMedia
import com.miui.gallery.picker.helper.PickViewModel

/**
 * Group Collection  Repository
 */
interface ICollectionMediaRepositoryForPicker {

    companion object {
        val TAG: String = "JourneyCollectionRepositoryImpl"
    }

    fun queryCollectionMediasByGroupId(
        groupId: String,
        limit: Int,
        pickViewModel: PickViewModel
    ): List<CollectionMedia>


    fun queryCollectionName(groupId: String): String = ""

}
