/*
 * Shows a dialog where the user types a name for a new card license type, checks the name, and
 * hands it to a listener. onCreate inflates the input view, wires its listeners and reads the
 * existing system and custom type lists from the arguments. onCreateDialog builds the dialog, and
 * once it is shown it takes over the positive button's click handling. The button and the keyboard
 * Done action both lead to confirmAlbumOperation. That method runs verityTypeName and
 * matchTypeName, reports the name through mOnCreateDoneListener or a parent fragment implementing
 * OnCreateDoneListener, then dismisses. A failed check leaves the dialog open with the error shown
 * in textInputLayout.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ToastUtils;

import java.util.ArrayList;

import miuix.androidbasewidget.widget.TextInputLayout;
import miuix.appcompat.app.AlertDialog;

public class CardLicenseCreateTypeDialogFragment extends GalleryInputDialogFragment {
    /**
     * Callback set through setOnCreateDoneListener; when it is null, the parent fragment is tried
     * instead.
     */
    public OnCreateDoneListener mOnCreateDoneListener;
    public TextInputLayout textInputLayout;
    /**
     * Names of built-in types read from "key_system_list"; it stays null when no arguments were
     * given, and the duplicate check then skips it.
     */
    public ArrayList<String> mSystemList;
    // 用户归纳类别
    public ArrayList<String> mCustomList;

    /**
     * Set as the positive button's own click listener in onShow, so only confirmAlbumOperation
     * decides when the dialog closes.
     */
    public View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            confirmAlbumOperation(true);
        }
    };

    /**
     * Copies args into a new Bundle so the fragment keeps its own Bundle; with null args no
     * arguments are set and both lists stay null.
     */
    public static CardLicenseCreateTypeDialogFragment newInstance(Bundle args) {
        CardLicenseCreateTypeDialogFragment  fragment = new CardLicenseCreateTypeDialogFragment();
        if (args != null) {
            Bundle savedArgs = new Bundle();
            savedArgs.putAll(args);
            fragment.setArguments(savedArgs);
        }
        return fragment;
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSystemList = arguments.getStringArrayList("key_system_list");
            mCustomList = arguments.getStringArrayList("key_custom_list");
        }
        // A new type always starts from an empty field.
        mDefaultName = "";
    }

    @Override
    public boolean resetEditLayout(){
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.card_license_edit_text_dialog, null, false);
        textInputLayout = mCustomView.findViewById(R.id.textInputLayout);
        mInputView = mCustomView.findViewById(R.id.edit_text);
        mInputView.selectAll();
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a shown validation error, so the message lasts only until the
                // user changes the text.
                if(null != textInputLayout && !TextUtils.isEmpty(textInputLayout.getError())){
                    textInputLayout.hideError();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mConfirmButton is only fetched in onShow, so edits made before the dialog shows
                // skip this; afterwards the button is disabled whenever the field is empty.
                if(null != mConfirmButton) {
                    mConfirmButton.setEnabled(!TextUtils.isEmpty(s));
                }
            }
        });

        mInputView.setOnBackKeyListener(() -> {
            onDetach();
        });
        mInputView.setHint(R.string.input_a_type);
        // parseArguments must run before setText because it is what sets mDefaultName.
        parseArguments();
        mInputView.setText(mDefaultName);
        mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action, a blank or whitespace-only name just reselects
                // the text and shows no error. Any other name confirms the same way the button
                // does, but passes false.
                if (actionId == EditorInfo.IME_ACTION_DONE && mInputView.getText() != null) {
                    if (TextUtils.isEmpty(mInputView.getText().toString().trim())) {
                        mInputView.selectAll();
                        return true;
                    }
                    confirmAlbumOperation(false);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setView(mCustomView)
                .setTitle(R.string.create_new_license_type)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Fetched here because the button only exists once the dialog is shown.
                mConfirmButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mConfirmButton.setOnClickListener(mConfirmListener);
                mConfirmButton.setEnabled(false);

                // This second call decides the state, and it depends on getText() being non-null
                // rather than non-empty. An empty name is still reported by verityTypeName when
                // the button is pressed.
                mConfirmButton.setEnabled(mInputView.getText()!=null);
                BaseMiscUtil.showInputMethod(mInputView);

                // Puts the cursor after the existing text.
                if (mInputView.getText()!=null)
                    mInputView.setSelection(mInputView.getText().length());
            }
        });
        return mDialog;
    }
    /**
     * Checks run in a fixed order and stop at the first failure: blank after trim, a leading '.'
     * or '_', more than 255 bytes, a forbidden character, then a duplicate name. Each failure sets
     * an error and selects the text. The prefix check uses the untrimmed first character, so " .a"
     * passes it.
     */
    public final boolean verityTypeName(String typeName,TextInputLayout textInputLayout) {
        String nameTip;
        String match ="._";
        String invalid = "/\\:@*?<>\r\n\t";
        if (TextUtils.isEmpty(typeName.trim())) {
            textInputLayout.setError(getString(R.string.empty_type));
            mInputView.selectAll();
            return false;
        }
        if (match.indexOf(typeName.charAt(0)) >= 0) {
            textInputLayout.setError(getString(R.string.new_type_invalid_prefix));
            mInputView.selectAll();
            return false;
        }
        // getBytes() uses the default charset, which is UTF-8 on Android. For example, 85
        // three-byte characters (255 bytes) pass and 86 (258 bytes) fail.
        if (typeName.getBytes().length > 255) {
            textInputLayout.setError(getString(R.string.new_type_invalid_byte));
            mInputView.selectAll();
            return false;
        }
        for (int i = 0; i < typeName.length(); i++) {
            char c = typeName.charAt(i);
            if (invalid.indexOf(c) >= 0) {
                // Carriage return, newline and tab are shown as a space in the message because
                // they would not be visible.
                char tipChar = "\r\n\t".indexOf(c) >= 0 ? ' ' : c;
                String result = getString(R.string.new_type_invalid_char, tipChar);
                textInputLayout.setError(result);
                mInputView.selectAll();
                return false;
            }
        }
        if (!matchTypeName(typeName)) {
            return true;
        } else{
            nameTip = getString(R.string.new_type_existed);
            textInputLayout.setError(nameTip);
            mInputView.selectAll();
            return false;
        }

    }
    /**
     * A validation failure returns early and keeps the dialog open. The name is passed on
     * untrimmed, so " Work" and "Work" count as different names for the duplicate check.
     */
    public void confirmAlbumOperation(boolean checkAvailable) {
        boolean overMaxine = false;
        String oldName = mInputView.getText().toString();
        if (!verityTypeName(oldName,textInputLayout)) {
            return;
        }
        // With five or more custom types, a toast is shown and overMaxine is set. The name is
        // still reported and the dialog still dismissed, which leaves the caller to act on the
        // flag; a list of 5 gives true, 4 gives false.
        if (mCustomList != null && mCustomList.size() >= 5) {
            String tip = getString(R.string.new_type_over_num, 5);
            ToastUtils.makeText(getActivity(), tip);
            overMaxine = true;
        }
        // An explicitly set listener wins, then a parent fragment implementing
        // OnCreateDoneListener. With neither, nobody is told, but the dialog still closes.
        if(null != mOnCreateDoneListener) {
            mOnCreateDoneListener.onOperationDone(oldName, overMaxine);
        }else {
            Fragment targetFragment = getParentFragment();
            if (targetFragment instanceof OnCreateDoneListener) {
                ((OnCreateDoneListener) targetFragment).onOperationDone(oldName,overMaxine);
            }
        }
        mDialog.dismiss();
    }
    /**
     * True when newName equals any entry of the system or custom list, compared case-sensitively
     * and untrimmed; a null list is skipped.
     */
    public final boolean matchTypeName(String newName) {
        if(mSystemList != null){
            for (String mTypeItemName : mSystemList) {
                if (mTypeItemName.equals(newName)) {
                    return true;
                }
            }
        }
        if(mCustomList != null) {
            for (String mTypeItemName : mCustomList) {
                if (mTypeItemName.equals(newName)) {
                    return true;
                }
            }
        }
        return false;
    }
    public CardLicenseCreateTypeDialogFragment setOnCreateDoneListener(OnCreateDoneListener onCreateDoneListener) {
        mOnCreateDoneListener = onCreateDoneListener;
        return this;
    }
    /**
     * Receives the validated name and whether the custom type count had already reached five.
     */
    public interface OnCreateDoneListener {
        void onOperationDone(String newName,boolean overMaxNumber);
    }
}
