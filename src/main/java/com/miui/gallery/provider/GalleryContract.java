package com.miui.gallery.provider;

import android.net.Uri;

/**
 * The contract of the gallery's main provider (authority com.miui.gallery.cloud.provider): its URIs and the
 * fixed projections that callers read by index. GalleryProvider matches the same paths.
 */
public final class GalleryContract {
    /**
     * Every URI below is derived from this string at class load, so changing it moves all of them.
     * Content resolvers route requests by authority, so it has to equal the authority the provider
     * is registered under.
     */
    public static final String AUTHORITY = "com.miui.gallery.cloud.provider";
    /**
     * Parsed once. buildUpon() gives a new builder on each call, so the appendPath chains in the
     * nested classes leave this base unchanged.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private constructor, since the class only holds constants and is never instantiated.
     */
    private GalleryContract() {
    }

    /** The query parameter that limits how many rows GalleryProvider returns. */
    public static final String PARAM_LIMIT = "limit";
    /** With "true", GalleryProvider returns one row for each file content (sha1) among the media rows. */
    public static final String PARAM_REMOVE_DUPLICATE_ITEMS = "remove_duplicate_items";

    /**
     * Groups the raw cloud table URI with the column list that trash conversion reads from a cloud
     * row.
     */
    public static final class Cloud {
        /** The cloud table itself: every media row, local or synced. */
        public static final Uri CLOUD_URI = AUTHORITY_URI.buildUpon().appendPath("gallery_cloud").build();

        public static final class TrashTrans {
            /** Columns of a cloud row that a trash bin item is made from; index 0 is _id. */
            public static final String[] TRASH_BIN_ITEM_TRANS_PROJECTION = {
                    "_id", "serverId", "fileName", "mimeType", "sha1", "localGroupId", "localFile",
                    "thumbnailFile", "microthumbfile", "size", "dateTaken", "mixedDateTime", "serverType",
                    "localFlag", "serverStatus", "groupId", "exifImageWidth", "exifImageLength", "duration",
                    "delete_time", "google_media_id"
            };
        }
    }

    /**
     * Loading MediaBase calls MediaCacheItem.cameraEntry() once, and all readers of CAMERA_ENTRY
     * then share that single snapshot object.
     */
    public static final class MediaBase {
        /** The picker's timeline item that stands for the camera entry (a tap starts the camera). */
        public static final com.miui.gallery.provider.cache.IMediaSnapshot CAMERA_ENTRY =
                com.miui.gallery.provider.cache.MediaCacheItem.cameraEntry();
    }

    /**
     * Every Media URI starts with the media segment, and the second segment picks the scope. URI
     * has no second segment, while URI_ALL adds all.
     */
    public static final class Media {
        /** Visible media (not deleted, not secret) of owner and share albums. */
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath("media").build();
        /** All media rows, deleted ones excepted, including hidden and secret albums. */
        public static final Uri URI_ALL = AUTHORITY_URI.buildUpon().appendPath("media").appendPath("all").build();
        /**
         * These four URIs differ from URI only by their second segment. For example, owner_album
         * and owner_album_detail are separate paths, not a parent and its child.
         */
        public static final Uri URI_OWNER_ALBUM_MEDIA = AUTHORITY_URI.buildUpon().appendPath("media").appendPath("owner_album").build();
        public static final Uri URI_OWNER_ALBUM_DETAIL_MEDIA = AUTHORITY_URI.buildUpon().appendPath("media").appendPath("owner_album_detail").build();
        public static final Uri URI_OTHER_ALBUM_MEDIA = AUTHORITY_URI.buildUpon().appendPath("media").appendPath("other_album").build();
        public static final Uri URI_PICKER = AUTHORITY_URI.buildUpon().appendPath("media").appendPath("picker").build();
    }

    /**
     * Album URIs are album, album/all and album/cache, following the same one-or-two-segment
     * pattern as Media.
     */
    public static final class Album {
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath("album").build();
        public static final Uri URI_ALL = AUTHORITY_URI.buildUpon().appendPath("album").appendPath("all").build();
        public static final Uri URI_CACHE = AUTHORITY_URI.buildUpon().appendPath("album").appendPath("cache").build();
        /** Server ids of the system albums: camera, screenshots, secret, ... (1..1000 are reserved). */
        public static final Long[] ALL_SYSTEM_ALBUM_SERVER_IDS = {1L, 2L, 1000L};
    }

    public static final class Favorites {
        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath("favorites").build();
    }

    public static final class ShareImage {
        public static final Uri SHARE_URI = AUTHORITY_URI.buildUpon().appendPath("share_image").build();
    }

    public static final class ShareAlbum {
        public static final Uri OTHER_SHARE_URI = AUTHORITY_URI.buildUpon().appendPath("share_album").build();
    }

    /**
     * ORDERED_GROUPS_URI is GROUPS_URI plus the segment ordered, giving group_info/ordered.
     */
    public static final class GroupInfo {
        public static final Uri GROUPS_URI = AUTHORITY_URI.buildUpon().appendPath("group_info").build();
        public static final Uri ORDERED_GROUPS_URI = AUTHORITY_URI.buildUpon().appendPath("group_info").appendPath("ordered").build();
    }

    public static final class GroupImageInfo {
        public static final Uri GROUPS_IMAGE_URI = AUTHORITY_URI.buildUpon().appendPath("group_image_info").build();
    }

    /**
     * The two URIs use different first segments, persons and person, so ONE_PERSON_URI is not a
     * child path of PERSONS_URI.
     */
    public static final class PeopleFace {
        public static final Uri PERSONS_URI = AUTHORITY_URI.buildUpon().appendPath("persons").build();
        public static final Uri ONE_PERSON_URI = AUTHORITY_URI.buildUpon().appendPath("person").build();
    }

    /**
     * This nested class shares its simple name with the model type
     * com.miui.gallery.assistant.model.FaceInfo. A file that imports the model type must qualify
     * this one as GalleryContract.FaceInfo.
     */
    public static final class FaceInfo {
        public static final Uri FACE_INFO_URI = AUTHORITY_URI.buildUpon().appendPath("face_info").build();
        public static final Uri ALL_FACES_URI = AUTHORITY_URI.buildUpon().appendPath("face_info").appendPath("all").build();
        public static final Uri COVER_FACE_URI = AUTHORITY_URI.buildUpon().appendPath("face_info").appendPath("cover").build();
        /**
         * Like the other face URIs, this one hangs under face_info, here with the segment
         * unsynced.
         */
        public static final Uri FACE_UNSYNCED = AUTHORITY_URI.buildUpon().appendPath("face_info").appendPath("unsynced").build();
    }

    /**
     * Also shares its simple name with the model class
     * com.miui.gallery.assistant.model.FaceClusterInfo, so qualify it in files that import that
     * model. Its four URIs are face_cluster_info plus none, all, ignore or score.
     */
    public static final class FaceClusterInfo {
        public static final Uri FACE_CLUSTER_INFO_URI = AUTHORITY_URI.buildUpon().appendPath("face_cluster_info").build();
        public static final Uri FACE_CLUSTER_INFO_ALL_URI = AUTHORITY_URI.buildUpon().appendPath("face_cluster_info").appendPath("all").build();
        public static final Uri IGNORE_FACE_URI = AUTHORITY_URI.buildUpon().appendPath("face_cluster_info").appendPath("ignore").build();
        public static final Uri FACE_SCORE_URI = AUTHORITY_URI.buildUpon().appendPath("face_cluster_info").appendPath("score").build();
    }

    /**
     * Holds the trash bin's URI and the column order that trash readers depend on.
     */
    public static final class TrashBin {
        public static final Uri TRASH_BIN_URI = AUTHORITY_URI.buildUpon().appendPath("trash_bin").build();
        /**
         * Fixed order: 0 _id, 1 cloudId (media id), 2 cloudServerId, 6 localGroupId are read by index; the
         * rest is what TrashBinItem.transFromFullProjectCursor reads by name.
         */
        public static final String[] PROJECTION = {
                "_id", "cloudId", "cloudServerId", "fileName", "mimeType", "sha1", "localGroupId",
                "trashFilePath", "status", "isOrigin", "deleteTime", "albumName", "albumServerId", "albumPath",
                "albumAttributes", "size", "dateExpires", "duration", "invokerTag", "serverTag", "mixedDateTime",
                "imageWidth", "imageHeight", "orientation", "microPath", "secretKey", "creatorId", "fromCloudStatus"
        };
    }

    /**
     * A single segment, card_license_media, so it sits outside both the media and page paths.
     */
    public static final class CardLicenseMedia {
        public static final Uri URI_CARD_LICENSE_DETAIL_MEDIA = AUTHORITY_URI.buildUpon().appendPath("card_license_media").build();
    }

    /**
     * Sits under the page segment like the Common URIs, giving page/recent_all_photos, rather than
     * under album or media.
     */
    public static final class RecentAlbum {
        public static final Uri ALL_PHOTOS_VIEW_PAGE_URI = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("recent_all_photos").build();
    }

    /** Page URIs that the gallery's action URI handler opens. */
    public static final class Common {
        public static final Uri URI_ALBUM_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("album").build();
        public static final Uri URI_CLEANER_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("cleaner").build();
        public static final Uri URI_RECOMMEND_TAB = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("recommend_tab").build();
        public static final Uri URI_TODAY_OF_YEAR = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("today_of_year").build();
        public static final Uri URI_PEOPLE_LIST_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("people_list").build();
        /**
         * people_list and people_album are distinct page names. Neither is a path under the other.
         */
        public static final Uri URI_PEOPLE_ALBUM_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("people_album").build();
        public static final Uri URI_JOURNEY_DETAIL = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("journey_detail").build();
        public static final Uri URI_COLLAGE_FROM_PICKER = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("collage_from_picker").build();
        public static final Uri URI_CARD_DETAIL = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("card_detail").build();
    }

    /**
     * Search's page URIs use the same page/<name> form as Common's, namely page/search,
     * page/tag_list and page/location_list.
     */
    public static final class Search {
        public static final Uri URI_SEARCH_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("search").build();
        public static final Uri URI_TAG_LIST_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("tag_list").build();
        public static final Uri URI_LOCATION_LIST_PAGE = AUTHORITY_URI.buildUpon().appendPath("page").appendPath("location_list").build();
    }
}
