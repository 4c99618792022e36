package com.miui.gallery.share;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * A share album as the share pages read it (written from its callers): for an album of this account the row of the
 * album table (its name and server id; this account is the creator), for an album that someone else shares the row
 * of the provider's share album table (its "creator-serverId" album id, creator and name).
 */
public class CloudSharerMediaSet {
    private static final String TAG = "CloudSharerMediaSet";

    private final Path mPath;
    private String mDisplayName;
    private String mAlbumServerId;
    private String mCreatorId;
    private String mAlbumId;
    private boolean mIsSharedToTv;

    private CloudSharerMediaSet(Path path) {
        mPath = path;
    }

    static CloudSharerMediaSet load(Path path) {
        CloudSharerMediaSet set = new CloudSharerMediaSet(path);
        Context context = GalleryApp.sGetAndroidContext();
        if (path.isOtherShared()) {
            long id = ShareAlbumHelper.getOriginalAlbumId(path.getAlbumId());
            set.read(context, GalleryContract.ShareAlbum.OTHER_SHARE_URI, id);
        } else {
            set.mCreatorId = GalleryCloudUtils.getAccountName();
            set.read(context, GalleryContract.Album.URI, path.getAlbumId());
            set.mAlbumId = set.mAlbumServerId;
        }
        return set;
    }

    private void read(Context context, Uri uri, long id) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, "_id = ?",
                new String[]{String.valueOf(id)}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                DefaultLogger.w(TAG, "album %d not found in %s", id, uri);
                return;
            }
            String name = getString(cursor, "name");
            mDisplayName = name != null ? name : getString(cursor, "fileName");
            if (mPath.isOtherShared()) {
                mAlbumId = getString(cursor, "albumId");
                mCreatorId = getString(cursor, "creatorId");
                if (mAlbumId != null) {
                    String[] parts = mAlbumId.split("-", 2);
                    mAlbumServerId = mAlbumId;
                    if (TextUtils.isEmpty(mCreatorId) && parts.length == 2) {
                        mCreatorId = parts[0];
                    }
                }
            } else {
                mAlbumServerId = getString(cursor, "serverId");
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "read album failed", e);
        }
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public Path getPath() {
        return mPath;
    }

    /** The id that the album's users are kept under. */
    public String getAlbumId() {
        return mAlbumId;
    }

    /** The album's row id: the share album table's for an album that someone else shares (not its uniform id). */
    public String getAlbumLocalId() {
        return String.valueOf(ShareAlbumHelper.getOriginalAlbumId(mPath.getAlbumId()));
    }

    /** The server id: "creator-serverId" for an album that someone else shares, the bare id for one's own. */
    public String getAlbumServerId() {
        return mAlbumServerId;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isOtherSharerAlbum() {
        return mPath.isOtherShared();
    }

    /** Whether the album is shared to a TV: the server tells it when the page switches it, so false until then. */
    public boolean isSharedToTv() {
        return mIsSharedToTv;
    }
}
