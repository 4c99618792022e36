package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * A dialog that asks for an album name and runs one album operation with it (create, rename): the subclass
 * names the operation ({@link #execAlbumOperation}, run off the main thread), its title and its messages. The
 * result bundle carries the new or renamed album's id under "id" (negative on failure; -103 and -105 are name
 * conflicts with the conflicting album under "conflict_album_id" or "album_source") and the album under
 * "album_source". The listener, else a parent fragment that listens, hears every result.
 */
public abstract class BaseAlbumOperationDialogFragment extends GalleryDialogFragment {

    /** Hears the result of the album operation: the album id (negative on failure), the name and the result. */
    public interface OnAlbumOperationListener {
        void onOperationDone(long albumId, String albumName, Bundle result);

        /** A name conflict with an existing album; true when the listener handled it. */
        default boolean onOperationFailedByConflict(Album album) {
            return false;
        }
    }

    /** Holds a listener that may be missing. */
    public static class OnAlbumOperationListenerWrapper implements OnAlbumOperationListener {
        private final OnAlbumOperationListener mListener;

        public OnAlbumOperationListenerWrapper(OnAlbumOperationListener listener) {
            mListener = listener;
        }

        @Override
        public void onOperationDone(long albumId, String albumName, Bundle result) {
            if (mListener != null) {
                mListener.onOperationDone(albumId, albumName, result);
            }
        }

        @Override
        public boolean onOperationFailedByConflict(Album album) {
            return mListener != null && mListener.onOperationFailedByConflict(album);
        }
    }

    public String mDefaultName;
    public EditText mInputView;
    public Button mConfirmButton;
    public AlertDialog mDialog;
    public OnAlbumOperationListenerWrapper mOnAlbumOperationListenerWrapper;

    public void setOnAlbumOperationListener(OnAlbumOperationListener listener) {
        mOnAlbumOperationListenerWrapper = listener == null ? null : new OnAlbumOperationListenerWrapper(listener);
    }

    public abstract void parseArguments();

    public abstract int getDialogTitle();

    public abstract int getOperationFailedString();

    /** 0 for no message. */
    public abstract int getOperationSucceededString();

    public abstract String getOperationTag();

    /** Runs the operation with the typed name (off the main thread) and gives its result. */
    public abstract Bundle execAlbumOperation(Context context, String value);

    /** True where the soft keyboard stays down in landscape. */
    public boolean isHideSoftInputForLand() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInputView = new EditText(requireContext());
        mInputView.setId(R.id.album_name);
        mInputView.setSingleLine(true);
        if (!TextUtils.isEmpty(mDefaultName)) {
            mInputView.setText(mDefaultName);
        }
        mDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getDialogTitle())
                .setView(mInputView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancelAlbumOperation())
                .create();
        mDialog.setOnShowListener(dialog -> {
            mConfirmButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (mConfirmButton != null) {
                // The dialog stays open until the operation has a result.
                mConfirmButton.setOnClickListener(v -> confirmAlbumOperation(false));
            }
            selectAll();
        });
        return mDialog;
    }

    /** Selects the whole name, so that a new one replaces it. */
    public void selectAll() {
        if (mInputView != null) {
            mInputView.requestFocus();
            mInputView.selectAll();
        }
    }

    public void cancelAlbumOperation() {
        hideSoftInput();
    }

    /** Runs the operation with the typed name; an empty name does nothing. */
    public void confirmAlbumOperation(boolean forceMerge) {
        String name = mInputView == null || mInputView.getText() == null ? "" : mInputView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (mConfirmButton != null) {
            mConfirmButton.setEnabled(false);
        }
        Context context = requireContext().getApplicationContext();
        ThreadManager.execute(47, () -> {
            Bundle result = execAlbumOperation(context, name);
            long id = result == null ? -101L : result.getLong("id", -1L);
            ThreadManager.runOnMainThread(() -> onOperationDone(id, name, result));
        });
    }

    /** The conflicting album's id of a failed result, -1 without one. */
    public long parseConflictAlbumId(Bundle result) {
        return result == null ? -1L : result.getLong("conflict_album_id", -1L);
    }

    /** Tells the listener of the album that holds the name; without a listener that handles it, a toast says so. */
    public void onAlbumConflict(Album album) {
        boolean handled = mOnAlbumOperationListenerWrapper != null
                && mOnAlbumOperationListenerWrapper.onOperationFailedByConflict(album);
        if (!handled && getActivity() != null && album != null) {
            ToastUtils.makeText(getActivity(), getString(R.string.album_already_exists_msg, album.getAlbumName()));
        }
    }

    public void onOperationDone(long result, String name, Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        if (mConfirmButton != null) {
            mConfirmButton.setEnabled(true);
        }
        if (result == -103L || result == -105L) {
            if (bundle != null && bundle.getParcelable("album_source") instanceof Album) {
                onAlbumConflict(bundle.getParcelable("album_source"));
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.album_already_exists_msg, name));
            }
            selectAll();
        } else if (result < 0) {
            ToastUtils.makeText(getActivity(), getOperationFailedString());
            selectAll();
        } else if (result > 0) {
            hideSoftInput();
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (getOperationSucceededString() > 0) {
                ToastUtils.makeText(getActivity(), getOperationSucceededString());
            }
        }
        if (mOnAlbumOperationListenerWrapper != null) {
            mOnAlbumOperationListenerWrapper.onOperationDone(result, name, bundle);
        } else {
            Fragment parent = getParentFragment();
            if (parent instanceof OnAlbumOperationListener) {
                ((OnAlbumOperationListener) parent).onOperationDone(result, name, bundle);
            }
        }
    }

    private void hideSoftInput() {
        if (mInputView == null || getContext() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        }
    }
}
