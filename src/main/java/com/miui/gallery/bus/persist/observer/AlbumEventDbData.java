/*
 * Loads one album row by its local id into a plain holder and decides from it whether the album
 * counts as deleted. queryByAlbumId picks the other-share album table or the owner album table by
 * the form of the id. It reads the first matching row by column position and returns null when no
 * row matches or the query throws. isDeleted then uses only the local flag and server status
 * copied from that row.
 */
package com.miui.gallery.bus.persist.observer;

import android.database.Cursor;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StaticContext;

public class AlbumEventDbData {
    public long mAlbumId;
    public String mAlbumServerId;
    public String mAlbumName;
    public int mAlbumLocalFlag;
    public String mAlbumServerStatus;
    public long mAlbumCoverId;

    /**
     * Both projections keep the same column order, so queryByAlbumId reads positions 1 to 5 the
     * same way for either table. Only the last column differs: name for owned albums and fileName
     * for other-share albums, and both land in mAlbumName.
     */
    public interface Contract {
        String[] PROJECTION_OWNER = new String[]{
                "_id",
                "serverId",
                "localFlag",
                "serverStatus",
                "coverId",
                "name"
        };
        String[] PROJECTION_OTHER = new String[]{
                "_id",
                "serverId",
                "localFlag",
                "serverStatus",
                "coverId",
                "fileName"
        };
    }

    public static AlbumEventDbData queryByAlbumId(long localAlbumId) {
        Cursor cursor = null;
        try {
            // For an other-share id the row is matched on the id from
            // ShareAlbumHelper.getOriginalAlbumId, yet mAlbumId below keeps the id the caller
            // passed in.
            if (ShareAlbumHelper.isOtherShareAlbumId(localAlbumId)) {
                cursor = SafeDBUtil.queryToCursor(
                        StaticContext.sGetAndroidContext(), GalleryContract.ShareAlbum.OTHER_SHARE_URI,
                        Contract.PROJECTION_OTHER,
                        "_id = ?",
                        new String[]{String.valueOf(ShareAlbumHelper.getOriginalAlbumId(localAlbumId))},
                        null
                );
            } else {
                cursor = SafeDBUtil.queryToCursor(
                        StaticContext.sGetAndroidContext(),
                        GalleryContract.Album.URI,
                        Contract.PROJECTION_OWNER,
                        "_id = ?",
                        new String[]{String.valueOf(localAlbumId)},
                        null
                );
            }

            // Only the first row is read, and column 0 (_id) is skipped because mAlbumId comes
            // from the argument.
            if (cursor != null && cursor.moveToFirst()) {
                AlbumEventDbData dbData = new AlbumEventDbData();
                dbData.mAlbumId = localAlbumId;
                dbData.mAlbumServerId = cursor.getString(1);
                dbData.mAlbumLocalFlag = cursor.getInt(2);
                dbData.mAlbumServerStatus = cursor.getString(3);
                dbData.mAlbumCoverId = cursor.getLong(4);
                dbData.mAlbumName = cursor.getString(5);
                return dbData;
            }
        } catch (Exception ignore) {
            // a failed query is treated as "no album"
        } finally {
            // Runs on every path, including the return inside the try and a thrown query, so the
            // cursor is released before the caller gets the holder.
            BaseMiscUtil.closeSilently(cursor);
        }
        return null;
    }

    public String getAlbumServerId() {
        return mAlbumServerId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * True when the local flag is 2 or -1, or when the server status is one of three strings. A
     * null status fails each string test because equals is called on the literals.
     */
    public boolean isDeleted() {
        return mAlbumLocalFlag == 2
                || mAlbumLocalFlag == -1
                || "deleted".equals(mAlbumServerStatus)
                || "toBePurged".equals(mAlbumServerStatus)
                || "purged".equals(mAlbumServerStatus);
    }
}
