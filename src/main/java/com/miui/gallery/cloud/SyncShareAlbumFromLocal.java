package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.AlbumShareOperations;
import com.miui.gallery.share.AsyncResult;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The push of the local changes of the albums that others share with the account (written from its caller,
 * PushShareDataAdapter): an album that the user left here (shareAlbum localFlag 2) is left on the server
 * (AlbumShareOperations.exitAlbumShare); once the server took it, the album's row and its media rows (shareImage localGroupId: the row's _id) go. An album
 * whose request failed keeps its mark for the next sync.
 */
public class SyncShareAlbumFromLocal {
    private static final String TAG = "SyncShareAlbumFromLocal";
    private static final String SELECTION_LEFT = "localFlag = 2";

    private final Context mContext;

    public SyncShareAlbumFromLocal(Context context, Account account, GalleryExtendedAuthToken authToken) {
        mContext = context;
    }

    public void sync() {
        List<String[]> albums = GalleryUtils.safeQuery(GalleryContract.ShareAlbum.OTHER_SHARE_URI,
                new String[]{"_id", "albumId"}, SELECTION_LEFT, null, null, cursor -> {
                    List<String[]> rows = new ArrayList<>();
                    while (cursor != null && cursor.moveToNext()) {
                        rows.add(new String[]{cursor.getString(0), cursor.getString(1)});
                    }
                    return rows;
                });
        if (albums == null) {
            return;
        }
        ContentResolver resolver = mContext.getContentResolver();
        for (String[] album : albums) {
            AsyncResult<Void> result = AlbumShareOperations.exitAlbumShare(album[1]);
            SyncLogger.d(TAG, "exit share album %s: %d", album[1], result.mError);
            if (result.mError != 0) {
                continue;
            }
            deleteLocalAlbum(resolver, album[0]);
        }
    }

    /** Removes an album that the account left (its share album row's _id) and its media from this device. */
    public static void deleteLocalAlbum(ContentResolver resolver, String id) {
        resolver.delete(GalleryContract.ShareImage.SHARE_URI, "localGroupId = ?", new String[]{id});
        resolver.delete(GalleryContract.ShareAlbum.OTHER_SHARE_URI, "_id = ?", new String[]{id});
    }
}
