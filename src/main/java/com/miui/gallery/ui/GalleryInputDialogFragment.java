package com.miui.gallery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * The base of the gallery's input dialogs (rename a person, an album, a PDF, a card licence type): a dialog whose
 * view is one text input. Subclasses build the dialog from {@link #mCustomView} and keep it in {@link #mDialog};
 * the confirm button is fetched once the dialog shows. A subclass that makes its own layout says so through
 * {@link #resetEditLayout()}. Written from its subclasses.
 */
public class GalleryInputDialogFragment extends GalleryDialogFragment {
    protected View mCustomView;
    protected EditTextPreIme mInputView;
    protected AlertDialog mDialog;
    protected Button mConfirmButton;
    /** The name the input starts with. */
    protected String mDefaultName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!resetEditLayout()) {
            mCustomView = LayoutInflater.from(requireActivity()).inflate(R.layout.edit_text_dialog, null, false);
            mInputView = mCustomView.findViewById(R.id.edit_text);
        }
    }

    /** True when the subclass inflates its own input layout (then it sets the view and the input itself). */
    public boolean resetEditLayout() {
        return false;
    }

    /**
     * The vendor dialog of Android 14 (U) puts its own margin around a custom view, which the input had to undo;
     * the AndroidX dialog that shows these adds none, so the input keeps its layout's padding.
     */
    protected void adjustDialogInputMarginForU() {
    }
}
