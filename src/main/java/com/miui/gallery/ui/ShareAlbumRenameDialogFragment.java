/*
 * A rename dialog for shared albums. newInstance stores the album id, default name and source in
 * the arguments, and parseArguments reads them back into fields. execAlbumOperation performs the
 * rename through CloudUtils.renameAlbum. Confirm and cancel each record a click event and notify
 * the do-operation listener. onOperationDone reads the result code: conflict codes look up the
 * clashing album, other negative codes show a failure toast, and positive codes dismiss the dialog
 * and hide the keyboard. Every result is then forwarded to the operation listener or to the parent
 * fragment.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.datalayer.utils.AlbumFileCache;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.provider.album.AlbumManager;
import com.miui.gallery.provider.cache.AlbumCacheManager;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Map;

public class ShareAlbumRenameDialogFragment extends BaseAlbumOperationDialogFragment {

    /**
     * Album being renamed; it is -1 when the arguments carry no id.
     */
    public long mAlbumId;
    public String mSource;
    /**
     * Separate from the base class's operation listener, which receives rename results in
     * onOperationDone. This one is only told about confirm and cancel presses.
     */
    public OnAlbumOperationListenerWrapper mOnDoOperationListener;

    /**
     * The action listener goes to the base class and later gets the rename result. onDoOperation
     * is notified when the user presses confirm or cancel.
     */
    public static ShareAlbumRenameDialogFragment newInstance(long albumId, String defaultName, String source, OnAlbumOperationListener onDoOperation, OnAlbumOperationListener action) {
        ShareAlbumRenameDialogFragment fragment = new ShareAlbumRenameDialogFragment();
        Bundle args = new Bundle();
        args.putLong("key_album_id", albumId);
        args.putString("key_album_default_name", defaultName);
        args.putString("key_source", source);
        fragment.setArguments(args);
        fragment.setOnAlbumOperationListener(action);
        fragment.setOnAlbumDoOperationListener(onDoOperation);
        return fragment;
    }

    public void setOnAlbumDoOperationListener(OnAlbumOperationListener listener) {
        // A wrapper is created even for a null listener. Each call replaces the previous wrapper.
        this.mOnDoOperationListener = new OnAlbumOperationListenerWrapper(listener);
    }

    @Override
    public void parseArguments() {
        Bundle bundle = getArguments();
        // The keys must match the ones written in newInstance.
        mAlbumId = bundle.getLong("key_album_id", -1);
        mDefaultName = bundle.getString("key_album_default_name");
        mSource = bundle.getString("key_source");
    }

    @Override
    public String getOperationTag() {
        return "rename_album";
    }

    @Override
    public Bundle execAlbumOperation(Context context, String value) {
        return CloudUtils.renameAlbum(context, mAlbumId, value);
    }

    @Override
    public void cancelAlbumOperation() {
        super.cancelAlbumOperation();
        // track
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.84.2.1.25213");
        params.put("click_content", ShareAlbumContract.TRACK_CONTENT.CANCEL.getType());
        TrackController.trackClick(params);

        if (mOnDoOperationListener != null) {
            // Passes the album id in the result position and the original default name, not any
            // newly entered text.
            mOnDoOperationListener.onOperationDone(mAlbumId, mDefaultName, null);
        }
    }

    @Override
    public void confirmAlbumOperation(boolean forceMerge) {
        super.confirmAlbumOperation(forceMerge);
        // track
        Map<String, Object> params = ShareAlbumHelper.getShareAlbumGlobalParams("403.84.2.1.25213");
        params.put("click_content", ShareAlbumContract.TRACK_CONTENT.CONFIRM.getType());
        TrackController.trackClick(params);

        if (mOnDoOperationListener != null) {
            // Reports the default name here as well, the same as on cancel.
            mOnDoOperationListener.onOperationDone(mAlbumId, mDefaultName, null);
        }
    }

    @Override
    public void onOperationDone(long result, String name, Bundle bundle) {
        // If the fragment is detached, all UI work is skipped, and the result is not forwarded to
        // any listener either.
        if (getActivity() == null) {
            return;
        }
        // Re-enables confirm for every result, so the user can retry after a failure.
        mConfirmButton.setEnabled(true);
        // These two codes take the conflict path. Every path through this block ends with the text
        // selected so it can be edited.
        if (result == -103L || result == -105L) {
            long conflictAlbumId = parseConflictAlbumId(bundle);
            // A conflict id below zero, or one equal to this album's own id, falls through to a
            // plain "already exists" toast.
            if (conflictAlbumId >= 0 && conflictAlbumId != mAlbumId) {
                Cursor cursor = null;
                // If the result bundle already carries the conflicting Album, that album is used
                // directly and no query is made.
                if (bundle.containsKey("album_source")) {
                    Album album = bundle.getParcelable("album_source");
                    onAlbumConflict(album);
                } else {
                    try {
                        // Otherwise the conflicting album is loaded by id from the album cache.
                        // Its name is replaced with the attempted name before the conflict is
                        // reported.
                        cursor = AlbumCacheManager.getInstance().query(AlbumManager.QUERY_ALBUM_PROJECTION,
                                "_id=?",
                                new String[]{String.valueOf(conflictAlbumId)},
                                null, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            Album album = Album.fromCursor(cursor);
                            album.setAlbumName(name);
                            onAlbumConflict(album);
                        } else if (conflictAlbumId == mAlbumId) {
                            DefaultLogger.d("ShareAlbumRenameDialogFragment", "album rename same name");
                        } else {
                            DefaultLogger.w("ShareAlbumRenameDialogFragment", "cannot query conflict album");
                            ToastUtils.makeText(getActivity(), getString(R.string.album_already_exists_msg, name));
                        }
                    } catch (Exception e) {
                        // Query errors are only logged, with no toast. The cursor is still closed
                        // in the finally block.
                        DefaultLogger.e("ShareAlbumRenameDialogFragment", e);
                    } finally {
                        BaseMiscUtil.closeSilently(cursor);
                    }
                }
            } else {
                ToastUtils.makeText(getActivity(), getString(R.string.album_already_exists_msg, name));
            }
            selectAll();
        } else if (result < 0) {
            ToastUtils.makeText(getActivity(), getOperationFailedString());
            selectAll();
        }
        // A result of zero shows no toast and keeps the dialog open, but it is still forwarded
        // below.
        if (result > 0) {
            String newName = AlbumFileCache.getInstance().getCache(AlbumFileCache.AlbumCacheType.SHARE, String.valueOf(mAlbumId), String.class);
            // Writes the default name into the share-album file cache only when no name is cached
            // yet for this album id.
            if (TextUtils.isEmpty(newName)) {
                AlbumFileCache.getInstance().saveCache(AlbumFileCache.AlbumCacheType.SHARE, String.valueOf(mAlbumId), mDefaultName, true);
            }
            mDialog.dismiss();
            // 确认完成后需要收起键盘
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
            }
            // A resource id of 0 means there is no success message to show.
            if (getOperationSucceededString() > 0) {
                ToastUtils.makeText(getActivity(), getOperationSucceededString());
            }
        }

        // A listener set on the base class takes priority. Without one, the parent fragment is
        // notified, but only if it implements the listener interface.
        if (mOnAlbumOperationListenerWrapper != null) {
            mOnAlbumOperationListenerWrapper.onOperationDone(result, name, bundle);
        } else {
            Fragment parent = getParentFragment();
            if (parent instanceof OnAlbumOperationListener) {
                ((OnAlbumOperationListener) parent).onOperationDone(result, name, bundle);
            }
        }
    }

    @Override
    public int getDialogTitle() {
        return R.string.rename_album;
    }

    @Override
    public int getOperationFailedString() {
        return R.string.rename_album_failed;
    }

    @Override
    public int getOperationSucceededString() {
        return R.string.rename_album_succeeded;
    }
}
