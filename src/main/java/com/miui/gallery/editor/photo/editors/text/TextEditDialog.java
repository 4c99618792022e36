package com.miui.gallery.editor.photo.editors.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;

import com.miui.gallery.R;

/**
 * Edits the active text item's text: an edit field opened on the item's text (empty, with the text as its hint, where
 * the item still shows the hint) whose changes go to the text tool's watcher as they are typed.
 */
public class TextEditDialog extends DialogFragment {
    public static final String TAG = "TextEditDialog";

    private TextWatcher mTextWatcher;
    private String mText;
    private boolean mIsHint;
    private EditText mEditText;

    public void setTextWatch(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public void setWillEditText(String text) {
        setWillEditText(text, false);
    }

    /** {@code isHint}: the text is the item's hint, shown as the field's hint and not as its text. */
    public void setWillEditText(String text, boolean isHint) {
        mText = text;
        mIsHint = isHint;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mEditText = new EditText(getActivity());
        mEditText.setSingleLine(false);
        if (mIsHint) {
            mEditText.setHint(mText);
        } else if (mText != null) {
            mEditText.setText(mText);
            mEditText.setSelection(mText.length());
        }
        if (mTextWatcher != null) {
            mEditText.addTextChangedListener(mTextWatcher);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.text_append)
                .setView(mEditText)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        if (mEditText != null && mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mEditText = null;
        super.onDestroyView();
    }
}
