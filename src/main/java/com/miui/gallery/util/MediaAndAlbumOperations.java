package com.miui.gallery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.MacaronsActivity;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.AddSecretMethod;
import com.miui.gallery.provider.deprecated.GalleryCloudColumns;
import com.miui.gallery.ui.DeletionTask;
import com.miui.gallery.ui.ProduceCreationDialogWithMediaEditorConfig;
import com.miui.gallery.ui.album.main.utils.splitgroup.AlbumSplitGroupHelper;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.creation.CreationModel;
import com.miui.gallery.util.logger.DefaultLogger;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import miuix.appcompat.app.AlertDialog;
import miuix.bottomsheet.BottomSheetModal;

/**
 * Operations on the gallery's media and albums through its provider.
 */
public class MediaAndAlbumOperations {
    private static final String TAG = "MediaAndAlbumOperations";

    /**
     * Takes the media (cloud table id) out of the favorites, through the cloud manager's favorite method.
     *
     * @return the favorite ids removed, or null when the method failed
     */
    public static long[] removeFromFavoritesById(long id) {
        Bundle extras = new Bundle();
        extras.putInt("add_remove_by", 1);
        extras.putInt("operation_type", 2);
        extras.putLongArray("extra_src_media_ids", new long[]{id});
        Bundle result = new Bundle();
        try {
            new AddRemoveFavoriteMethod().doExecute(GalleryApp.sGetAndroidContext(),
                    GalleryDBHelper.getInstance().getWritableDatabase(), MediaManager.getInstance(),
                    UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        } catch (Exception e) {
            DefaultLogger.e("MediaAndAlbumOperations", "removeFromFavoritesById failed", e);
            return null;
        }
        return result.getLongArray("ids");
    }

    /**
     * Turns the auto-upload bit of the albums' attributes on or off, through the provider's album table. A manual
     * change also sets the bit that says the user chose it. Returns the number of albums changed.
     */
    public static int doChangeAutoUpload(Context context, long[] albumIds, boolean enable, boolean manual) {
        if (context == null || albumIds == null) {
            return 0;
        }
        int changed = 0;
        for (long albumId : albumIds) {
            String[] args = {String.valueOf(albumId)};
            Long attributes = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"attributes"},
                    "_id = ?", args, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
            if (attributes == null) {
                DefaultLogger.w(TAG, "doChangeAutoUpload: no album %d", albumId);
                continue;
            }
            long newAttributes = enable ? attributes | GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT
                    : attributes & ~GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT;
            if (manual) {
                newAttributes |= GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_MANUAL;
            }
            if (newAttributes == attributes) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("attributes", newAttributes);
            changed += SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?", args);
        }
        DefaultLogger.d(TAG, "doChangeAutoUpload enable=%s changed %d of %d", enable, changed, albumIds.length);
        return changed;
    }

    /**
     * Writes the albums' sort infos (packed "position:group"): a virtual album's is kept in the preferences, a real
     * album's row keeps the position as its sortBy. byUser tells a move that the user made from a re-sort of the
     * page (the pages here re-sort on their own and pass false); both are written alike. Returns the number of
     * albums changed.
     */
    public static int doChangeAlbumSortPosition(Context context, long[] albumIds, String[] sortInfos, boolean byUser) {
        if (context == null || albumIds == null || sortInfos == null || albumIds.length != sortInfos.length) {
            return 0;
        }
        int changed = 0;
        for (int i = 0; i < albumIds.length; i++) {
            if (com.miui.gallery.model.dto.Album.isVirtualAlbum(albumIds[i])) {
                GalleryPreferences.Album.setVirtualAlbumSortPosition(albumIds[i], sortInfos[i]);
                changed++;
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("sortBy", (long) AlbumSplitGroupHelper.getSortPosition(sortInfos[i]));
            changed += SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?",
                    new String[]{String.valueOf(albumIds[i])});
        }
        DefaultLogger.d(TAG, "doChangeAlbumSortPosition byUser=%s changed %d of %d", byUser, changed, albumIds.length);
        return changed;
    }

    /**
     * Asks whether to delete the media (count of them, the ids) of an album, then deletes them with a
     * {@link DeletionTask} (the reason code tells the cloud manager where the deletion came from) and tells the
     * listener. The cloud option is not offered in this build (its callers pass false). Cancelling calls the
     * cancel listener. Returns the dialog shown (null when nothing is to be deleted).
     */
    public static AlertDialog delete(FragmentActivity activity, String tag, boolean showDeleteCloudOption,
            DeletionTask.OnDeletionCompleteListener listener, DialogInterface.OnClickListener cancelListener,
            long albumId, String albumName, int deleteReason, int count, long... ids) {
        if (activity == null || activity.isFinishing() || ids == null || ids.length == 0) {
            return null;
        }
        DefaultLogger.d(TAG, "delete %d items of album %d (%s), dialog %s", count, albumId, albumName, tag);
        return new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(activity.getString(R.string.delete))
                .setMessage(activity.getString(R.string.delete_to_trash_tips))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    DeletionTask.Param param = new DeletionTask.Param(ids, albumId, albumName, deleteReason, 0);
                    DeletionTask task = new DeletionTask();
                    task.setOnDeletionCompleteListener(listener);
                    task.showProgress(activity, param);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                })
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /**
     * Shows the secret album's alert before its media go there, then adds them
     * ({@link #addToSecretAlbum(FragmentActivity, OnCompleteListener, boolean, long...)}); cancelling calls the
     * cancel listener.
     */
    public static void promptLocalSecretTip(FragmentActivity activity, OnCompleteListener listener, boolean hasVideo,
            DialogInterface.OnClickListener cancelListener, long... ids) {
        if (activity == null || activity.isFinishing() || ids == null || ids.length == 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(activity.getString(R.string.alert_secret_album_title))
                .setMessage(activity.getString(R.string.alert_secret_album_message))
                .setPositiveButton(R.string.ok, (dialog, which) -> addToSecretAlbum(activity, listener, hasVideo, ids))
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /** Puts the media (cloud table ids) into the secret album through the cloud manager's add-to-secret method. */
    public static void addToSecretAlbum(FragmentActivity activity, OnCompleteListener listener, boolean hasVideo,
            long... ids) {
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_ids", ids);
        addToSecretAlbum(activity, listener, extras, hasVideo);
    }

    /** Puts the media that the uris name (content or file uris) into the secret album. */
    public static void addToSecretAlbum(FragmentActivity activity, OnCompleteListener listener, ArrayList<Uri> uris,
            boolean hasVideo) {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("extra_src_uris", uris);
        addToSecretAlbum(activity, listener, extras, hasVideo);
    }

    /**
     * Runs the add-to-secret method off the main thread; then tells the user how it went (each answer is the
     * media's id when done, else an error code) and hands the listener the answers.
     */
    private static void addToSecretAlbum(FragmentActivity activity, OnCompleteListener listener, Bundle extras,
            boolean hasVideo) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        runSecretMethod(activity.getApplicationContext(), new AddSecretMethod(), UUID.randomUUID().toString(), extras,
                R.string.add_to_secret_successful, R.string.add_to_secret_fail, listener);
    }

    /**
     * Takes the media (cloud table ids) out of the secret album into the camera album through the cloud manager's
     * remove-from-secret method; then tells the user how it went and hands the listener the answers.
     */
    public static void removeFromSecretAlbum(Context context, OnCompleteListener listener, long... ids) {
        if (context == null || ids == null || ids.length == 0) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putLongArray("extra_src_media_ids", ids);
        Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            long cameraAlbumId = -1;
            try (android.database.Cursor cursor = appContext.getContentResolver().query(GalleryContract.Album.URI_ALL,
                    new String[]{"_id"}, "localPath = ? COLLATE NOCASE", new String[]{StorageUtils.LEAF_CAMERA_FILE_PATH}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    cameraAlbumId = cursor.getLong(0);
                }
            }
            runSecretMethod(appContext,
                    new com.miui.gallery.provider.cloudmanager.method.cloud.secret.remove.RemoveSecretMethod(),
                    String.valueOf(cameraAlbumId), extras, R.string.remove_from_secret_successful,
                    R.string.remove_from_secret_fail, listener);
        });
    }

    /**
     * Runs a secret album method (its album argument, its extras) off the main thread; then tells the user how it
     * went (each answer is the media's id when done, else an error code) and hands the listener the answers.
     */
    private static void runSecretMethod(Context context, com.miui.gallery.provider.cloudmanager.method.IMethod method,
            String albumArg, Bundle extras, int successRes, int failRes, OnCompleteListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            long[] result = null;
            try {
                result = method.execute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                        MediaManager.getInstance(), albumArg, extras).getLongArray("ids");
            } catch (Exception e) {
                DefaultLogger.e(TAG, "%s failed", method.getClass().getSimpleName(), e);
            }
            int done = 0;
            if (result != null) {
                for (long id : result) {
                    if (id > 0) {
                        done++;
                    }
                }
            }
            if (done > 0) {
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(GalleryContract.Cloud.CLOUD_URI, null, 32768);
                resolver.notifyChange(GalleryContract.Media.URI, null, 32768);
                resolver.notifyChange(GalleryContract.Album.URI, null, 32768);
            }
            long[] answers = result;
            int successes = done;
            ThreadManager.runOnMainThread(() -> {
                ToastUtils.makeText(context, answers != null && successes == answers.length ? successRes : failRes);
                if (listener != null) {
                    listener.onComplete(answers);
                }
            });
        });
    }

    /** Hears the end of adding media to an album: the ids that made it and whether the originals were moved. */
    public interface OnAddAlbumListener {
        void onComplete(long[] ids, boolean isMove);
    }

    /**
     * Adds the media (cloud table ids) to an album that the user picks from the albums' list: copied, or moved
     * when {@code isMove}, through {@link com.miui.gallery.ui.CopyMoveDialogFragment}. {@code showCreate} and
     * {@code showShare} let the list offer the other albums only; {@code hasVideo} is kept for the pick's title.
     */
    public static void addToAlbum(FragmentActivity activity, OnAddAlbumListener listener, boolean isMove,
            boolean showCreate, boolean showShare, boolean hasVideo, long... ids) {
        addToAlbum(activity, listener, isMove, showCreate, showShare, false, hasVideo, ids);
    }

    /**
     * {@link #addToAlbum(FragmentActivity, OnAddAlbumListener, boolean, boolean, boolean, boolean, long...)} whose
     * list, with {@code showSecret}, also offers the private album: its tip, then the media move there
     * ({@link #promptLocalSecretTip}).
     */
    public static void addToAlbum(FragmentActivity activity, OnAddAlbumListener listener, boolean isMove,
            boolean showCreate, boolean showShare, boolean showSecret, boolean hasVideo, long... ids) {
        if (activity == null || ids == null || ids.length == 0) {
            return;
        }
        List<Long> albumIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(GalleryContract.Album.URI,
                new String[]{"_id", "name"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    albumIds.add(cursor.getLong(0));
                    names.add(cursor.getString(1));
                }
            }
        }
        if (showSecret) {
            names.add(activity.getString(R.string.operation_add_secret));
        }
        if (names.isEmpty()) {
            DefaultLogger.w(TAG, "addToAlbum: no album to add to");
            return;
        }
        new android.app.AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_album)
                .setItems(names.toArray(new CharSequence[0]), (dialog, which) -> {
                    if (which == albumIds.size()) {
                        promptLocalSecretTip(activity, listener == null ? null : keys -> listener.onComplete(keys, true),
                                hasVideo, null, ids);
                    } else {
                        com.miui.gallery.ui.CopyMoveDialogFragment.show(activity.getSupportFragmentManager(),
                                albumIds.get(which), ids, isMove, result -> {
                                    if (listener != null) {
                                        listener.onComplete(result, isMove);
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Hears the end of an operation on media, with the ids of the media that it ran on. */
    public interface OnCompleteListener {
        void onComplete(long[] keys);
    }

    /**
     * {@link #doProduceCreation(Activity, OnCompleteListener, List)} for media named by their ids: their files and
     * types are read from the cloud table first.
     */
    public static void doProduceCreation(Activity activity, OnCompleteListener listener, long[] ids) {
        if (activity == null || activity.isFinishing() || ids == null || ids.length == 0) {
            return;
        }
        List<CheckableAdapter.CheckedItem> items = new ArrayList<>(ids.length);
        String selection = "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")";
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        try (Cursor cursor = activity.getContentResolver().query(GalleryContract.Cloud.CLOUD_URI,
                new String[]{"_id", "mimeType", "localFile", "thumbnailFile", "microthumbfile"}, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(new CheckableAdapter.CheckedItem.Builder()
                        .setId(cursor.getLong(0))
                        .setMimeType(cursor.getString(1))
                        .setOriginFile(cursor.getString(2))
                        .setThumbnailFile(cursor.getString(3))
                        .setMicroThumbnailFile(cursor.getString(4))
                        .build());
            }
        }
        doProduceCreation(activity, listener, items);
    }

    /**
     * Makes a creation of the checked media: the creation sheet (ui.ProduceCreationDialogWithMediaEditorConfig)
     * offers the creations that fit them in a bottom sheet; a chosen one that passes its checks opens with the
     * media (the media editor's functions in the editor, Macaron in its page) and the listener is told (the caller
     * ends its action mode).
     */
    public static void doProduceCreation(Activity activity, OnCompleteListener listener,
            List<CheckableAdapter.CheckedItem> checkedItems) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || checkedItems == null
                || checkedItems.isEmpty()) {
            return;
        }
        FragmentActivity host = (FragmentActivity) activity;
        long[] ids = new long[checkedItems.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkedItems.get(i).getId();
        }
        DefaultLogger.d(TAG, "doProduceCreation of %d items", ids.length);
        ProduceCreationDialogWithMediaEditorConfig sheet = new ProduceCreationDialogWithMediaEditorConfig();
        sheet.setCheckedItems(checkedItems);
        BottomSheetModal modal = new BottomSheetModal(host);
        sheet.setBottomSheetModal(modal);
        sheet.setOnOperationSelectedListener(creationModel -> {
            if (!ProduceCreationDialogWithMediaEditorConfig.checkCreationCondition(host, creationModel, checkedItems)) {
                return false;
            }
            if (!startCreation(host, creationModel, checkedItems)) {
                return false;
            }
            if (listener != null) {
                listener.onComplete(ids);
            }
            return true;
        });
        host.getSupportFragmentManager().beginTransaction().add(sheet, "ProduceCreationDialog").commitNow();
        modal.setContentView(sheet.getView());
        modal.setOnDismissListener(() -> {
            if (!host.isFinishing() && !host.getSupportFragmentManager().isStateSaved()) {
                host.getSupportFragmentManager().beginTransaction().remove(sheet).commitAllowingStateLoss();
            }
        });
        modal.show();
    }

    /**
     * Opens the chosen creation with the checked media (their uris in the intent's clip data, as a picker hands
     * them on): Macaron in its page, a media editor function in the editor. Returns false for a creation that
     * this build can't open (print, PDF, pasting edit points).
     */
    private static boolean startCreation(FragmentActivity activity, CreationModel creationModel,
            List<CheckableAdapter.CheckedItem> checkedItems) {
        Intent intent = new Intent();
        ClipData clipData = null;
        for (CheckableAdapter.CheckedItem item : checkedItems) {
            Uri uri = ContentUris.withAppendedId(GalleryContract.Media.URI, item.getId());
            if (clipData == null) {
                clipData = ClipData.newRawUri(null, uri);
            } else {
                clipData.addItem(new ClipData.Item(uri));
            }
        }
        intent.setClipData(clipData);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (creationModel.isMediaEditorFunction && creationModel.functionModel != null
                && creationModel.functionModel.getFunctionClassName1() != null) {
            intent.setComponent(new ComponentName("com.miui.mediaeditor",
                    creationModel.functionModel.getFunctionClassName1()));
        } else if (creationModel.creationId == 4) {
            intent.setComponent(new ComponentName(activity, MacaronsActivity.class));
        } else {
            DefaultLogger.w(TAG, "creation %d is not in this build", creationModel.creationId);
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no page for creation %d", creationModel.creationId);
            return false;
        }
    }
}
