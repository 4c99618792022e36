package com.miui.gallery.ui.album.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.PickGalleryActivity;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.album.DoReplaceAlbumCoverMethod;
import com.miui.gallery.ui.featured.type.MultiItemType;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Replaces the cover of albums, people and groups. For albums the user picks one photo of the album in the
 * gallery's picker (one item, its id as result; the albums go along as "extra_operation_albums_when_replace_cover"
 * and come back with the result), then {@link #handleReplaceAlbumCoverResult} makes it the cover of each album
 * through {@link DoReplaceAlbumCoverMethod} and tells the callback on the main thread.
 */
public class ReplaceAlbumCoverUtils {
    private static final String TAG = "ReplaceAlbumCoverUtils";
    public static final String EXTRA_OPERATION_ALBUMS = "extra_operation_albums_when_replace_cover";

    /** Told, for each album, what the replacement did. */
    public interface CallBack {
        void onSuccess(List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>> result);
    }

    private ReplaceAlbumCoverUtils() {
    }

    /** Opens the picker for the albums' new cover; the result comes to the fragment's onActivityResult. */
    public static void startReplaceAlbumCover(GalleryFragment fragment, Collection<Album> albums, CallBack callBack,
            int requestCode, Bundle extras, MultiItemType type) {
        Intent intent = buildPickIntent(fragment, albums, extras);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /** Opens the picker for the albums' new cover through the fragment's launcher. */
    public static void startReplaceAlbumCover(Fragment fragment, Collection<Album> albums, CallBack callBack,
            ActivityResultLauncher<Intent> launcher, Bundle extras, int requestCode) {
        Intent intent = buildPickIntent(fragment, albums, extras);
        if (intent != null && launcher != null) {
            launcher.launch(intent);
        }
    }

    private static Intent buildPickIntent(Fragment fragment, Collection<Album> albums, Bundle extras) {
        if (fragment == null || fragment.getContext() == null || albums == null || albums.isEmpty()) {
            return null;
        }
        Album first = albums.iterator().next();
        Intent intent = new Intent(fragment.getContext(), PickGalleryActivity.class);
        intent.putExtra("pick-upper-bound", 1);
        intent.putExtra("pick-lower-bound", 1);
        intent.putExtra("pick-need-id", true);
        intent.putExtra("album_id", first.getAlbumId());
        intent.putParcelableArrayListExtra(EXTRA_OPERATION_ALBUMS, new ArrayList<android.os.Parcelable>(albums));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Makes the picked photo (the first id of "pick-result-data") the cover of each album, off the main thread;
     * the callback hears the albums with their results on the main thread. Nothing picked does nothing.
     */
    @SuppressWarnings("unchecked")
    public static void handleReplaceAlbumCoverResult(Context context, List<Album> albums, Intent data,
            CallBack callBack) {
        if (data == null || albums == null || albums.isEmpty()) {
            return;
        }
        ArrayList<Long> picked = (ArrayList<Long>) data.getSerializableExtra("pick-result-data");
        if (picked == null || picked.isEmpty() || picked.get(0) == null) {
            return;
        }
        long coverId = picked.get(0);
        List<Album> operated = new ArrayList<>(albums);
        Context appContext = context != null ? context.getApplicationContext() : GalleryApp.sGetAndroidContext();
        ThreadManager.execute(47, () -> {
            List<Pair<Album, DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult>> results = new ArrayList<>();
            for (Album album : operated) {
                results.add(new Pair<>(album, replaceAlbumCover(appContext, album.getAlbumId(), coverId)));
            }
            if (callBack != null) {
                ThreadManager.runOnMainThread(() -> callBack.onSuccess(results));
            }
        });
    }

    /** Makes the medium the album's cover through the cloud manager's method. */
    public static DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult replaceAlbumCover(Context context, long albumId,
            long coverId) {
        Bundle extras = new Bundle();
        extras.putLong("album_id", albumId);
        extras.putLong("cover_id", coverId);
        Bundle result = new Bundle();
        try {
            new DoReplaceAlbumCoverMethod().doExecute(context, GalleryDBHelper.getInstance().getWritableDatabase(),
                    MediaManager.getInstance(), UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        } catch (Exception e) {
            DefaultLogger.e(TAG, "replace cover of album " + albumId + " failed", e);
            return new DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult(albumId, coverId, -1);
        }
        return DoReplaceAlbumCoverMethod.DoReplaceAlbumCoverResult.fromBundle(result);
    }

    /**
     * Makes the face of the person (a face cluster) in the medium the person's cover.
     *
     * @return the number of people changed (0 when the medium holds no face of the person)
     */
    public static int replacePeopleFaceCover(String clusterId, String mediaId) {
        if (TextUtils.isEmpty(clusterId) || TextUtils.isEmpty(mediaId)) {
            return 0;
        }
        Context context = GalleryApp.sGetAndroidContext();
        String faceId = SafeDBUtil.safeQuery(context, GalleryContract.FaceInfo.FACE_INFO_URI, new String[]{"faceId"},
                "groupId = ? AND mediaId = ?", new String[]{clusterId, mediaId}, null,
                cursor -> cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
        if (faceId == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("coverFaceId", faceId);
        return SafeDBUtil.safeUpdate(context, GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI, values,
                "clusterId = ?", new String[]{clusterId});
    }

    /**
     * Makes the medium (with its cloud id, when it has one) the cover of the people group.
     *
     * @return the number of groups changed
     */
    public static int replacePeopleGroupCover(String groupId, String mediaId, String serverId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(mediaId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("coverMediaId", mediaId);
        values.put("coverServerId", serverId);
        values.put("clientModifyTime", System.currentTimeMillis());
        return SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI, values,
                "localId = ?", new String[]{groupId});
    }
}
