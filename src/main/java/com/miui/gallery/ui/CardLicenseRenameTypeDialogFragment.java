/*
 * Shows a dialog for renaming an existing card license type, prefilled with its current name. It
 * reports the new name together with the position and groupId it was opened with. onCreate reads
 * everything newInstance stored in the arguments before inflating the input view, so the current
 * name can go straight into the field. The positive button, wired in onShow, and the keyboard Done
 * action both call confirmRenameOperation. That method trims the text and closes quietly if the
 * name is unchanged. Otherwise it runs validateTypeName and matchTypeName, then notifies
 * mOnRenameDoneListener or a parent fragment implementing OnRenameDoneListener. A failed check
 * keeps the dialog open with the error in textInputLayout.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ToastUtils;

import java.util.ArrayList;

import miuix.androidbasewidget.widget.TextInputLayout;
import miuix.appcompat.app.AlertDialog;

public class CardLicenseRenameTypeDialogFragment extends GalleryInputDialogFragment {
    public OnRenameDoneListener mOnRenameDoneListener;
    /**
     * groupId and position are only read back from the arguments and passed through
     * onOperationDone, so the caller can locate the renamed item.
     */
    public long groupId;
    public int position;
    public TextInputLayout textInputLayout;
    // 存放手机自带类型
    public ArrayList<String> mSystemList;
    // 用户归纳类别
    public ArrayList<String> mCustomList;
    /**
     * Set as the positive button's own click listener in onShow, so only confirmRenameOperation
     * closes the dialog.
     */
    public final View.OnClickListener mConfirmListener = view -> confirmRenameOperation(true);

    /**
     * Both lists are stored in the arguments; a null list stays null after parseArguments and is
     * then skipped by matchTypeName.
     */
    public static CardLicenseRenameTypeDialogFragment newInstance(String packageGroupName, long groupId,int position,ArrayList<String> mSystemList,ArrayList<String> mCustomList) {
        Bundle args = new Bundle();
        args.putString("group_name", packageGroupName);
        args.putLong("group_id", groupId);
        args.putInt("position",position);
        args.putStringArrayList("key_system_list",mSystemList);
        args.putStringArrayList("key_custom_list",mCustomList);

        CardLicenseRenameTypeDialogFragment fragment = new CardLicenseRenameTypeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDefaultName = arguments.getString("group_name");
            groupId = arguments.getLong("group_id");
            position = arguments.getInt("position");
            mSystemList = arguments.getStringArrayList("key_system_list");
            mCustomList = arguments.getStringArrayList("key_custom_list");
        }
    }

    public boolean resetEditLayout() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so mDefaultName is known before the field is filled.
        parseArguments();
        mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.card_license_edit_text_dialog, null, false);
        textInputLayout = mCustomView.findViewById(R.id.textInputLayout);
        mInputView = mCustomView.findViewById(R.id.edit_text);
        // The text is set before the TextWatcher is added, so filling in the current name does not
        // trigger it; the cursor is then moved to the end.
        mInputView.setText(mDefaultName);
        if (mDefaultName != null) {
            mInputView.setSelection(mDefaultName.length());
        }
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing clears any shown validation error.
                if(null != textInputLayout && !TextUtils.isEmpty(textInputLayout.getError())){
                    textInputLayout.hideError();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is only fetched in onShow; from then on it is disabled while the
                // field is empty.
                if(null != mConfirmButton) {
                    mConfirmButton.setEnabled(!TextUtils.isEmpty(s));
                }
            }
        });
        mInputView.setOnBackKeyListener(() -> onDetach());
        mInputView.setHint(R.string.input_a_type);
        mInputView.setOnEditorActionListener((v, actionId, event) -> {
            // Done with a blank name is swallowed with no error shown; otherwise it confirms as
            // the button does, passing false.
            if (actionId == EditorInfo.IME_ACTION_DONE && mInputView.getText() != null) {
                   if (TextUtils.isEmpty(mInputView.getText().toString().trim())) {
                       return true;
                   }
                   confirmRenameOperation(false);
                   return true;
               }
               return false;
           });
        mInputView.setOnBackKeyListener(() -> {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new AlertDialog.Builder(getActivity())
                .setView(mCustomView)
                .setTitle(R.string.rename_license_type)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        mDialog.setOnShowListener(dialog -> {
            mConfirmButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            mConfirmButton.setOnClickListener(mConfirmListener);
            // Here the initial state depends on whether the prefilled name is empty.
            mConfirmButton.setEnabled(!TextUtils.isEmpty(mInputView.getText()));
            BaseMiscUtil.showInputMethod(mInputView);
        });
        return mDialog;
    }

    public void confirmRenameOperation(boolean checkAvailable) {
        // Trimmed before every comparison, so " Work " counts as "Work".
        String newName = mInputView.getText().toString().trim();
        // An unchanged name just closes the dialog, with no callback or toast; for example, " Work
        // " when the default is "Work". This also stops matchTypeName from rejecting the type's
        // own name when it appears in one of the lists.
        if (newName.equals(mDefaultName)) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            return;
        }
        if (!validateTypeName(newName, textInputLayout)) {
            return;
        }
        // An explicit listener comes first, then a parent fragment implementing
        // OnRenameDoneListener; with neither, nobody is told.
        if (mOnRenameDoneListener != null) {
            mOnRenameDoneListener.onOperationDone(position, groupId, newName);
        } else {
            Fragment targetFragment = getParentFragment();
            if (targetFragment instanceof OnRenameDoneListener) {
                ((OnRenameDoneListener) targetFragment).onOperationDone(position, groupId, newName);
            }
        }
        // The success toast and dismissal happen whether or not any listener received the name.
        ToastUtils.makeText(getActivity(), getString(R.string.rename_license_type_succeed));
        mDialog.dismiss();
    }

    /**
     * Checks run in order and stop at the first failure: empty, a leading '.' or '_', more than
     * 255 bytes in the default charset, a forbidden character, then a duplicate. Because newName
     * is already trimmed, the empty check also covers whitespace-only input, and the prefix check
     * sees the first visible character. Only the duplicate case selects the text.
     */
    public final boolean validateTypeName(String newName, TextInputLayout textInputLayout) {
        String nameTip;
        String Match = "._";
        String invalid = "/\\:@*?<>\r\n\t";
        if (TextUtils.isEmpty(newName)) {
            nameTip = getString(R.string.empty_type);
            textInputLayout.setError(nameTip);
            return false;
        } else if (Match.indexOf(newName.charAt(0)) >= 0) {
            nameTip = getString(R.string.new_type_invalid_prefix);
            textInputLayout.setError(nameTip);
            return false;
        } else if (newName.getBytes().length > 255) {
            nameTip = getString(R.string.new_type_invalid_byte);
            textInputLayout.setError(nameTip);
            return false;
        }
        for (int i = 0; i < newName.length(); i++) {
            char c = newName.charAt(i);
            if (invalid.indexOf(c) >= 0) {
                // Carriage return, newline and tab are shown as a space in the message.
                char tipChar = "\r\n\t".indexOf(c) >= 0 ? ' ' : c;
                nameTip = getString(R.string.new_type_invalid_char, tipChar);
                textInputLayout.setError(nameTip);
                return false;
            }
        }
        if (!matchTypeName(newName)) {
            return true;
        } else{
            nameTip = getString(R.string.new_type_existed);
            // Writes to the field, not the parameter; the only caller here passes the field, so
            // both are the same view.
            this.textInputLayout.setError(nameTip);
            mInputView.selectAll();
            return false;
        }

    }
    /**
     * Exact, case-sensitive match against both lists. The current name is not excluded, which is
     * why an unchanged name returns earlier in confirmRenameOperation.
     */
    private boolean matchTypeName(String newName) {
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

    public CardLicenseRenameTypeDialogFragment setOnRenameDoneListener(OnRenameDoneListener onRenameDoneListener) {
        mOnRenameDoneListener = onRenameDoneListener;
        return this;
    }

    public interface OnRenameDoneListener {
        void onOperationDone(int position,long groupId, String newName);
    }
}
