package com.miui.gallery.card.ui.cardlist;

/**
 * The assistant (story card) page. Its one member that the project uses is the callback through which the AI
 * photo entrance tells the page to show or hide it.
 */
public class AssistantPageFragment2 {

    public interface AIPhotoViewVisibilityChange {
        /** visibility is View.VISIBLE or View.GONE. */
        void visibilityChange(int visibility);
    }
}
