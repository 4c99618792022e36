package com.miui.gallery.share;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums of this account that are shared, by local album id (written from its callers): the album rows that carry
 * the shared attribute (0x2000, as the share flow sets it) are read on first use, and the share flow adds and removes
 * albums as it shares and unshares them.
 */
public class ShareAlbumCacheManager {
    private static final String TAG = "ShareAlbumCacheManager";
    /** The album attribute bit of a shared album. */
    public static final long ATTRIBUTE_SHARED = 0x2000L;

    /** A shared album: its local id, creator, share type, owner's name and server id. */
    public static class ShareAlbum {
        public final String localId;
        public final String creatorId;
        public final int type;
        public final String ownerName;
        public final String serverId;

        public ShareAlbum(String localId, String creatorId, int type, String ownerName, String serverId) {
            this.localId = localId;
            this.creatorId = creatorId;
            this.type = type;
            this.ownerName = ownerName;
            this.serverId = serverId;
        }

        public String getServerId() {
            return serverId;
        }
    }

    private static volatile ShareAlbumCacheManager sInstance;

    private final Map<Long, ShareAlbum> mAlbums = new HashMap<>();

    private ShareAlbumCacheManager() {
    }

    public static ShareAlbumCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (ShareAlbumCacheManager.class) {
                if (sInstance == null) {
                    ShareAlbumCacheManager manager = new ShareAlbumCacheManager();
                    manager.load(GalleryApp.sGetAndroidContext());
                    sInstance = manager;
                }
            }
        }
        return sInstance;
    }

    private void load(Context context) {
        String[] projection = {"_id", "serverId"};
        String selection = "(attributes & ?) != 0";
        String[] args = {String.valueOf(ATTRIBUTE_SHARED)};
        String ownerName = context.getString(R.string.album_owner_share);
        try (Cursor cursor = context.getContentResolver().query(GalleryContract.Album.URI, projection, selection, args,
                null)) {
            if (cursor == null) {
                return;
            }
            synchronized (mAlbums) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    mAlbums.put(id, new ShareAlbum(String.valueOf(id), GalleryCloudUtils.getAccountName(), 1, ownerName,
                            cursor.getString(1)));
                }
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "load share albums failed", e);
        }
    }

    public void addAlbum(String localId, String creatorId, int type, String ownerName, String serverId) {
        Long id = parse(localId);
        if (id == null) {
            return;
        }
        synchronized (mAlbums) {
            mAlbums.put(id, new ShareAlbum(localId, creatorId, type, ownerName, serverId));
        }
    }

    public void removeAlbum(String localId) {
        Long id = parse(localId);
        if (id == null) {
            return;
        }
        synchronized (mAlbums) {
            mAlbums.remove(id);
        }
    }

    /** As containsKey(long), for a local id as text (no album for none or a text that is no number). */
    public boolean containsKey(String localId) {
        try {
            return localId != null && containsKey(Long.parseLong(localId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean containsKey(long localId) {
        synchronized (mAlbums) {
            return mAlbums.containsKey(localId);
        }
    }

    public ShareAlbum getShareAlbum(long localId) {
        synchronized (mAlbums) {
            return mAlbums.get(localId);
        }
    }

    public boolean isEmpty() {
        synchronized (mAlbums) {
            return mAlbums.isEmpty();
        }
    }

    /** The local ids of the shared albums, as text. */
    public List<String> getRealShareAlbumIdList() {
        List<String> ids = new ArrayList<>();
        synchronized (mAlbums) {
            for (Long id : mAlbums.keySet()) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    private static Long parse(String localId) {
        if (TextUtils.isEmpty(localId)) {
            return null;
        }
        try {
            return Long.parseLong(localId);
        } catch (NumberFormatException e) {
            DefaultLogger.w(TAG, "not a local album id: %s", localId);
            return null;
        }
    }
}
