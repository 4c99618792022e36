package com.miui.gallery.provider;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.cache.ShareMediaManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The albums that others share with the user are rows of their own table; the album pages give each one a
 * local id above {@link Album#OTHER_SHARE_ALBUM_ID_BASE} (its "uniform" id), so that they share one id space
 * with the album table's rows. Only the members that the callers use.
 */
public class ShareAlbumHelper {

    /** Whether this local album id stands for an album that someone else shares with the user. */
    public static boolean isOtherShareAlbumId(long albumId) {
        return Album.isOtherShareAlbum(albumId);
    }

    /**
     * Whether this album id stands for an album that the user shares (the owner's share album) or for a baby
     * album (its row has the baby's info and person).
     */
    public static boolean isOwnerShareOrBabyAlbum(long albumId) {
        if (Album.isShareAlbum(albumId) && !Album.isOtherShareAlbum(albumId)) {
            return true;
        }
        Album album = AlbumDataHelper.queryAlbumForPinned(null, String.valueOf(albumId));
        return album != null && album.isBabyAlbum();
    }

    /** The share album table's _id of an other-share album id; any other album id is its own row's _id. */
    public static long getOriginalAlbumId(long albumId) {
        return isOtherShareAlbumId(albumId) ? albumId - Album.OTHER_SHARE_ALBUM_ID_BASE : albumId;
    }

    /** The local album id of the share album table's row with this _id. */
    public static long getUniformAlbumId(long shareAlbumId) {
        return shareAlbumId + Album.OTHER_SHARE_ALBUM_ID_BASE;
    }

    /** Whether any of these media ids stands for an item of an album that someone else shares. */
    public static boolean hasOtherShareMedia(long[] mediaIds) {
        if (mediaIds == null) {
            return false;
        }
        for (long mediaId : mediaIds) {
            if (ShareMediaManager.isOtherShareMediaId(mediaId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parameters that every tracked event of the share album pages starts from: the event's tip. The caller adds
     * what it clicked or saw and hands the map to the tracker.
     */
    public static Map<String, Object> getShareAlbumGlobalParams(String tip) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", tip);
        return params;
    }

    /**
     * Whether the user holds as many share albums as the cloud's risk control allows, so that no new one may be
     * made. The limit is the share album server's; without an account's server answer no limit is known, so the
     * user is never over it.
     */
    public static boolean isTooManyShareAlbums() {
        return false;
    }

    /**
     * Whether the album has sent as many invitations as the cloud's risk control allows. Like
     * isTooManyShareAlbums the limit is the server's: locally none is known, and the server's refusal (50024)
     * tells the user.
     */
    public static boolean isTooManySharers(String albumServerId) {
        return false;
    }
}
