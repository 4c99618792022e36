package com.miui.gallery.biz.story;

import android.net.Uri;

import com.miui.gallery.provider.GalleryProvider;
import com.miui.gallery.provider.InternalContract;
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter;

/**
 * The story album's media columns: {@link #PROJECTION} for the media URIs, {@link #CLOUD_PROJECTION} the same
 * columns in the same order for the cloud table, so that one cursor reader ({@code biz.story.data.MediaInfo})
 * serves both; and the download URI of a media item that is not on the device yet.
 */
public class StoryAlbumAdapter {
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_SHA1 = 1;
    public static final int COLUMN_LOCAL_FILE = 2;
    public static final int COLUMN_THUMBNAIL_FILE = 3;
    public static final int COLUMN_MICRO_THUMBNAIL_FILE = 4;
    public static final int COLUMN_MIME_TYPE = 5;
    public static final int COLUMN_SIZE = 6;
    public static final int COLUMN_CREATE_TIME = 7;
    public static final int COLUMN_DURATION = 8;
    public static final int COLUMN_LOCATION = 9;
    public static final int COLUMN_IS_FAVORITE = 10;
    public static final int COLUMN_SYNC_STATE = 11;
    public static final int COLUMN_WIDTH = 12;
    public static final int COLUMN_HEIGHT = 13;
    public static final int COLUMN_ORIENTATION = 14;
    public static final int COLUMN_SPECIAL_TYPE_FLAGS = 15;
    public static final int COLUMN_SERVER_TYPE = 16;
    public static final int COLUMN_ALBUM_ID = 17;
    public static final int COLUMN_DATE_MODIFIED = 18;
    public static final int COLUMN_DATE_TAKEN = 19;
    public static final int COLUMN_SERVER_ID = 20;
    public static final int COLUMN_LOCAL_FLAG = 21;
    public static final int COLUMN_SERVER_STATUS = 22;
    public static final int COLUMN_FILE_NAME = 23;
    public static final int COLUMN_BURST_GROUP_ID = 24;
    public static final int COLUMN_SPECIAL_TYPE_FLAGS_NEW = 25;
    public static final int COLUMN_ADDRESS = 26;
    /** The title, which names a burst frame ({@code <name>_BURST<n>}). */
    public static final int COLUMN_BURST_IDENTIFIER = 27;

    public static final String[] PROJECTION = {
            "_id",
            "sha1",
            "localFile",
            "thumbnailFile",
            "microthumbfile",
            "mimeType",
            "size",
            "alias_create_time",
            "duration",
            "location",
            "alias_is_favorite",
            "alias_sync_state",
            "exifImageWidth",
            "exifImageLength",
            "exifOrientation",
            "specialTypeFlags",
            "serverType",
            "localGroupId",
            "dateModified",
            "dateTaken",
            "serverId",
            "localFlag",
            "serverStatus",
            "fileName",
            "burst_group_id",
            "specialTypeFlagsNew",
            "address",
            "title"
    };

    public static final String[] CLOUD_PROJECTION = cloudProjection();

    /** {@link #PROJECTION} with the columns that the media URIs compute, computed on the cloud table. */
    private static String[] cloudProjection() {
        String[] columns = PROJECTION.clone();
        columns[COLUMN_CREATE_TIME] = InternalContract.Cloud.ALIAS_CREATE_TIME + " AS alias_create_time";
        columns[COLUMN_IS_FAVORITE] = GalleryProvider.ALIAS_IS_FAVORITE + " AS alias_is_favorite";
        columns[COLUMN_SYNC_STATE] = InternalContract.Cloud.ALIAS_SYNC_STATE + " AS alias_sync_state";
        columns[COLUMN_BURST_GROUP_ID] = GalleryProvider.ALIAS_BURST_GROUP_ID + " AS burst_group_id";
        return columns;
    }

    /** The URI that downloads a media item whose sync state is 0 (in the cloud), else null. */
    public static Uri getDownloadUri(int syncState, long id) {
        return syncState == 0 ? CloudUriAdapter.getDownloadUri(id) : null;
    }
}
