package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.model.SaveParams;
import com.miui.gallery.scanner.utils.SaveToCloudUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ProgressDialog;

/**
 * Copies (or moves) media into an album while a progress dialog shows: each medium's file goes into the album's
 * folder (a name taken there already gets a number), a copy becomes a new row of the album through the scanner,
 * a moved row keeps its id and takes the new file and album. The listener hears the ids of the rows that are in
 * the album afterwards (empty when none made it).
 */
public class CopyMoveDialogFragment extends DialogFragment {
    private static final String TAG = "CopyMoveDialogFragment";
    private static final String ARG_ALBUM_ID = "album_id";
    private static final String ARG_MEDIA_IDS = "media_ids";
    private static final String ARG_MOVE = "is_move";
    private static final String[] MEDIA_PROJECTION = {"localFile", "fileName", "mimeType"};

    public interface OnCompleteListener {
        void onComplete(long[] result);
    }

    private OnCompleteListener mListener;
    private boolean mStarted;

    public static void show(Fragment fragment, long albumId, long[] mediaIds, boolean isMove,
            OnCompleteListener listener) {
        if (fragment == null || !fragment.isAdded() || mediaIds == null || mediaIds.length == 0) {
            return;
        }
        FragmentManager manager = fragment.getChildFragmentManager();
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

    /** The ids of the rows that are in the album afterwards. */
    static long[] copyOrMove(Context context, long albumId, long[] ids, boolean move) {
        String albumPath = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"localPath"},
                "_id = ?", new String[]{String.valueOf(albumId)}, null,
                cursor -> cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
        if (TextUtils.isEmpty(albumPath)) {
            DefaultLogger.w(TAG, "album %d has no folder", albumId);
            return new long[0];
        }
        File folder = new File(StorageUtils.getPathInPriorStorage(albumPath));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            DefaultLogger.w(TAG, "can't make %s", folder);
            return new long[0];
        }
        List<Long> done = new ArrayList<>();
        for (long id : ids) {
            String[] row = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, MEDIA_PROJECTION, "_id = ?",
                    new String[]{String.valueOf(id)}, null,
                    cursor -> cursor != null && cursor.moveToFirst()
                            ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null);
            if (row == null || TextUtils.isEmpty(row[0]) || !new File(row[0]).isFile()) {
                DefaultLogger.w(TAG, "media %d has no local file", id);
                continue;
            }
            File source = new File(row[0]);
            if (folder.equals(source.getParentFile())) {
                done.add(id);
                continue;
            }
            File target = uniqueTarget(folder, TextUtils.isEmpty(row[1]) ? source.getName() : row[1]);
            try {
                if (move) {
                    Files.move(source.toPath(), target.toPath());
                    ContentValues values = new ContentValues();
                    values.put("localFile", target.getAbsolutePath());
                    values.put("localGroupId", albumId);
                    values.put("fileName", target.getName());
                    if (SafeDBUtil.safeUpdate(context, GalleryContract.Cloud.CLOUD_URI, values, "_id = ?",
                            new String[]{String.valueOf(id)}) > 0) {
                        done.add(id);
                    }
                } else {
                    Files.copy(source.toPath(), target.toPath());
                    SaveToCloudUtil.saveToCloudDB(context, new SaveParams.Builder()
                            .setSaveFile(target)
                            .setAlbumId(albumId)
                            .setLocalFlag(8)
                            .setFileName(target.getName())
                            .setMimeType(row[2])
                            .build());
                    Long newId = SafeDBUtil.safeQuery(context, GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                            "localFile = ?", new String[]{target.getAbsolutePath()}, null,
                            cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
                    if (newId != null) {
                        done.add(newId);
                    }
                }
            } catch (IOException e) {
                DefaultLogger.w(TAG, "%s %s to %s failed: %s", move ? "move" : "copy", source, target, e.getMessage());
            }
        }
        long[] result = new long[done.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = done.get(i);
        }
        return result;
    }

    /** A file of this name in the folder, or "name_1.ext", "name_2.ext"... when the name is taken. */
    private static File uniqueTarget(File folder, String name) {
        File target = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; target.exists(); i++) {
            target = new File(folder, base + "_" + i + ext);
        }
        return target;
    }
}
