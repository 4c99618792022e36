package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;

import miuix.appcompat.app.ProgressDialog;

/**
 * Copies (or moves) media into an album while a progress dialog shows, through the cloud manager's add-to-album
 * tasks: each medium's file goes into the album's folder (a name taken there already gets a number), a copy becomes
 * a new row of the album, a moved never-synced row keeps its id and takes the new file and album. The listener
 * hears the ids of the media that made it (empty when none did).
 */
public class CopyMoveDialogFragment extends DialogFragment {
    private static final String TAG = "CopyMoveDialogFragment";
    private static final String ARG_ALBUM_ID = "album_id";
    private static final String ARG_MEDIA_IDS = "media_ids";
    private static final String ARG_MOVE = "is_move";
    private static final String STATE_STARTED = "started";

    public interface OnCompleteListener {
        void onComplete(long[] result);
    }

    private OnCompleteListener mListener;
    private boolean mStarted;
    private boolean mRestored;

    public static void show(Fragment fragment, long albumId, long[] mediaIds, boolean isMove,
            OnCompleteListener listener) {
        if (fragment == null || !fragment.isAdded() || mediaIds == null || mediaIds.length == 0) {
            return;
        }
        show(fragment.getChildFragmentManager(), albumId, mediaIds, isMove, listener);
    }

    /** {@link #show(Fragment, long, long[], boolean, OnCompleteListener)} in the given fragment manager. */
    public static void show(FragmentManager manager, long albumId, long[] mediaIds, boolean isMove,
            OnCompleteListener listener) {
        if (manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        CopyMoveDialogFragment dialog = new CopyMoveDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ALBUM_ID, albumId);
        args.putLongArray(ARG_MEDIA_IDS, mediaIds);
        args.putBoolean(ARG_MOVE, isMove);
        dialog.setArguments(args);
        dialog.mListener = listener;
        dialog.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestored = savedInstanceState != null && savedInstanceState.getBoolean(STATE_STARTED);
        mStarted = mRestored;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_STARTED, mStarted);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(getString(R.string.operation_in_process));
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mStarted) {
            if (mRestored) {
                dismissAllowingStateLoss();
            }
            return;
        }
        mStarted = true;
        Bundle args = requireArguments();
        long albumId = args.getLong(ARG_ALBUM_ID);
        long[] ids = args.getLongArray(ARG_MEDIA_IDS);
        boolean move = args.getBoolean(ARG_MOVE);
        Context context = requireContext().getApplicationContext();
        ThreadManager.execute(0, () -> {
            long[] result = copyOrMove(context, albumId, ids, move);
            ThreadManager.runOnMainThread(() -> {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
                if (mListener != null) {
                    mListener.onComplete(result);
                }
            });
        });
    }

    /**
     * Runs the cloud manager's add-to-album tasks (CloudUtils.move): the ids of the media that made it into the
     * album (a copy answers its original's id); empty when none did or the album has no folder.
     */
    static long[] copyOrMove(Context context, long albumId, long[] ids, boolean move) {
        long[] results;
        try {
            results = CloudUtils.move(context, albumId, move, ids);
        } catch (StoragePermissionMissingException e) {
            DefaultLogger.w(TAG, "%s to album %d lacks storage permission", move ? "move" : "copy", albumId);
            return new long[0];
        }
        return results == null ? new long[0] : Arrays.stream(results).filter(id -> id > 0).toArray();
    }
}
