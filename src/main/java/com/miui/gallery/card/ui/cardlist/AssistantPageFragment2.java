package com.miui.gallery.card.ui.cardlist;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import miuix.appcompat.app.Fragment;

/**
 * The assistant (story card) page. The members that the project uses are the callback through which the AI photo
 * entrance tells the page to show or hide it, and the launcher through which its cards open a detail page for a
 * result.
 */
public class AssistantPageFragment2 extends Fragment {

    /**
     * Registered when the page is made, as results must be. The page holds no card list of its own here, so a
     * detail page's result asks it for nothing.
     */
    private final ActivityResultLauncher<Intent> mRequestDataLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            });

    public interface AIPhotoViewVisibilityChange {
        /** visibility is View.VISIBLE or View.GONE. */
        void visibilityChange(int visibility);
    }

    public ActivityResultLauncher<Intent> getRequestDataLauncher() {
        return mRequestDataLauncher;
    }
}
