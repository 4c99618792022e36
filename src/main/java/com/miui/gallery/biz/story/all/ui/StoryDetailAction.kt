package com.miui.gallery.biz.story.all.ui

/**
 * Sealed, so a when over actions can cover both subclasses exhaustively without an else branch.
 */
sealed class StoryDetailAction {

    class ViewImageAction(val initPosition: Int) : StoryDetailAction()

    /**
     * Holds only an enum constant, unlike ViewImageAction's position.
     */
    class SimpleAction(val type: SimpleActionType) : StoryDetailAction()

    enum class SimpleActionType {
        ACTION_PINNED_CARD,
        ACTION_UNPIN_CARD,
        ACTION_RENAME_CARD,
        ACTION_DELETE_CARD,
        ACTION_REMOVE_IMAGE,
        ACTION_PRODUCE_IMAGE,
        ACTION_SHARE_IMAGE,
        ACTION_DELETE_IMAGE,
        ACTION_MEDIA_EDITOR,
    }
}
