/*
 * Events the story detail screen sends to whatever observes it, one subclass per action. Close
 * carries no data, so it is a singleton object. The others carry the query, card or resource data
 * their handler needs.
 */
package com.miui.gallery.biz.story.all.ui

import android.net.Uri
import com.miui.gallery.card.Card

sealed class StoryDetailEvent {
    class ViewImage(val uri: Uri, val selection: String, val args: Array<String>, val orderBy: String, val initPosition: Int) : StoryDetailEvent()
    class ProduceImage : StoryDetailEvent()
    class ShowToast : StoryDetailEvent() {
        /**
         * Unlike the other events, the message resource here is a mutable field that stays 0 until
         * it is set after construction.
         */
        var res: Int = 0
    }

    object Close: StoryDetailEvent()

    class UpdatePinMenu(val tipsRes: Int) : StoryDetailEvent()
    class UpdateFavorite(val id : Long, val isFavorite : Boolean) : StoryDetailEvent()
    class ShareImage(val uri: Uri,val selection: String, val args: Array<String>, val orderBy: String) : StoryDetailEvent()
    class RemoveImage : StoryDetailEvent()

    class DeleteImage : StoryDetailEvent()
    class DeleteCard : StoryDetailEvent()
    class RenameCard(val currentName : String) : StoryDetailEvent()
    class MediaEditor(val card: Card, val isVideo : Boolean) : StoryDetailEvent()

}
