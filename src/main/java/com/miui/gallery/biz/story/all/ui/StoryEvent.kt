/*
 * Story list events: prompt to rename a card, or show a toast.
 */
package com.miui.gallery.biz.story.all.ui

import com.miui.gallery.card.Card

sealed class StoryEvent {
    class ShowRenameDialog(val card : Card) : StoryEvent()
    class ShowToast(val res : Int) : StoryEvent()
}
