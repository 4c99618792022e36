/*
 * Shows a rename dialog for a PDF name, seeding the input from the "key_default_name" argument or
 * from text saved across recreation, then selecting all of it once the dialog is shown. The
 * positive button's handler checks the entry. Empty or invalid names keep the dialog open, an
 * unchanged name just closes it, and a new name is passed to the parent fragment through
 * ConfirmNameCallback before closing. setPdfNameOnShow has to run before onCreate, because
 * onCreate reads the arguments it writes.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SystemUiUtil;
import com.miui.gallery.util.ToastUtils;

import miuix.appcompat.app.AlertDialog;

public class PicToPdfRenameDialogFragment extends GalleryInputDialogFragment {
    /**
     * Name a confirmed entry is compared with; a match closes the dialog without calling the
     * parent, and each accepted new name replaces it.
     */
    public String mDefaultName;
    /**
     * Text placed in the input each time the dialog is shown, chosen once in onCreate.
     */
    public String mPdfNameOnShow;

    public static PicToPdfRenameDialogFragment newInstance() {
        return new PicToPdfRenameDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text saved on rotation or recreation wins over the argument. mDefaultName is always
        // read from the argument.
        mDefaultName = getArguments().getString("key_default_name");
        if (savedInstanceState != null && savedInstanceState.containsKey("state_input_name")) {
            mPdfNameOnShow = savedInstanceState.getString("state_input_name");
        } else {
            mPdfNameOnShow =getArguments().getString("key_default_name");
            mDefaultName = mPdfNameOnShow;
        }
        // Caps the input at 50 characters, so longer typed or pasted text is cut by the filter.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mInputView != null) {
            // Saves what the user typed, so that after recreation onCreate restores it instead of
            // the argument.
            Editable editable = mInputView.getText();
            if (editable != null) {
                outState.putString("state_input_name", editable.toString());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setView(mCustomView)
                .setTitle(R.string.photodetail_rename_title)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();

        mDialog.setOnShowListener(dialog -> {
            // set init name
            mInputView.setText(mPdfNameOnShow);
            // Posted so the select-all runs after the current show callback, once the new text is
            // in place, leaving the whole name highlighted for overwriting.
            mInputView.post(new Runnable() {
                @Override
                public void run() {
                    mInputView.selectAll();
                }
            });
            mConfirmButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            // adjust dialog input margin for MIUI U
            adjustDialogInputMarginForU();

            // request focus and show IME
            BaseMiscUtil.showInputMethod(mInputView);

            // empty name can't be confirmed
            mConfirmButton.setEnabled(!TextUtils.isEmpty(mInputView.getText()));

            // Setting this listener after show replaces the button's default handling, so each
            // path below decides for itself whether to close the dialog.
            mConfirmButton.setOnClickListener(view -> {

                if (TextUtils.isEmpty(mInputView.getText())) {
                    return;
                }

                String newName = mInputView.getText().toString();
                // A rejected name shows a toast and leaves the dialog open for editing.
                if (!verifyAlbumName(newName)) {
                    return;
                }

                if (TextUtils.equals(mDefaultName, newName)) {
                    mDialog.dismiss();
                    dismissSafely();
                    return;
                }

                Fragment fragment = getParentFragment();

                // When the parent does not implement the callback, the new name is accepted
                // without being passed anywhere.
                if (fragment instanceof ConfirmNameCallback) {
                    if (!((ConfirmNameCallback) fragment).confirmName(newName)) {
                        ToastUtils.makeText(getActivity(), R.string.photodetail_rename_failed);
                        mDialog.dismiss();
                        dismissSafely();
                        return;
                    }
                }

                // Remembered so that confirming the same name again is treated as unchanged.
                mDefaultName = newName;
                mDialog.dismiss();
                dismissSafely();
            });
        });
        return mDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInputView != null) {
            mInputView.requestFocus();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Wide screens, with smallest width at or above the big-window constant, and portrait keep
        // the normal window; only narrower landscape makes the dialog window full screen.
        if (newConfig.smallestScreenWidthDp >= BaseBuildUtil.BIG_HORIZONTAL_WINDOW_STANDARD || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            SystemUiUtil.clearWindowFullScreenFlag(mDialog.getWindow());
        } else {
            SystemUiUtil.setWindowFullScreenFlag(mDialog.getWindow());
        }
    }

    /**
     * Expects a non-empty name, because the click handler returns early on empty text. Rejects a
     * leading '.' or '_', or any listed forbidden character, and toasts the first one found; for
     * example "a/b" fails at index 1 and reports '/'.
     */
    private boolean verifyAlbumName(String albumName) {
        if ("._".indexOf(albumName.charAt(0)) >= 0) {
            ToastUtils.makeText(getActivity(), R.string.toast_invalid_prefix);
            return false;
        }

        for (int i = 0; i < albumName.length(); i++) {
            char c = albumName.charAt(i);
            if ("/\\:@*?<>\"\r\n\t".indexOf(c) >= 0) {
                // Carriage return, newline and tab are reported as a space so the toast text shows
                // no line break or tab.
                if ("\r\n\t".indexOf(c) >= 0) {
                    c = ' ';
                }
                ToastUtils.makeText(getActivity(), getString(R.string.toast_invalid_char, c));
                return false;
            }
        }
        return true;
    }

    public interface ConfirmNameCallback {
        boolean confirmName(String name);
    }

    /**
     * Stores the name in a fresh arguments bundle, replacing any earlier arguments; call it before
     * onCreate, which reads this key.
     */
    public void setPdfNameOnShow(String pdfNameOnShow) {
        Bundle bundle = new Bundle();
        bundle.putString("key_default_name", pdfNameOnShow);
        setArguments(bundle);
    }
}
