/*
 * Looks up one album's cover and hands the consumer a micro-thumbnail result built from it. The
 * constructor binds the album id into the parent's query. handleCursor reads only the first row,
 * prefers the stored cover path, and otherwise derives one from the cover SHA-1, then delivers the
 * result and closes the cursor.
 */
package com.miui.gallery.search.core.display.icon;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.search.utils.Consumer;
import com.miui.gallery.util.StorageUtil;

public class AlbumCoverLoaderTask extends IconLoaderTask {
    /**
     * These indexes must follow the column order in PROJECTION.
     */
    private static final int COLUMN_INDEX_CLOUD_ID = 0;

    private static final int COLUMN_INDEX_COVER_PATH = 1;

    private static final int COLUMN_INDEX_COVER_SHA1 = 2;

    private static final String[] PROJECTION = new String[] { "cover_id", "cover_path", "cover_sha1" };

    /**
     * The single placeholder is bound to the album id given to the constructor.
     */
    private static final String SELECTION = "server_id=? and (media_count>0  OR (flag!=7 AND (server_id IS NULL OR server_id NOT IN (2,-2147483647,-2147483645,-2147483644))) OR _id=2147483646)";

    private static final String TAG = "AlbumCoverLoaderTask";

    public AlbumCoverLoaderTask(Context context, String albumId, Consumer<IconLoaderResult> consumer, Handler handler) {
        super(context, GalleryContract.Album.URI_ALL, SELECTION, new String[]{
                albumId
        }, consumer, handler);
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected void handleCursor(Cursor cursor) {
        IconLoaderResult result = null;
        // A null or empty cursor leaves result null, and that null is still passed to the
        // consumer.
        if (cursor != null && cursor.moveToFirst()) {
            String coverPath = cursor.getString(COLUMN_INDEX_COVER_PATH);
            if (TextUtils.isEmpty(coverPath)) {
                coverPath = StorageUtil.getMicroThumbPath(cursor.getString(COLUMN_INDEX_COVER_SHA1));
            }
            long cloudId = cursor.getLong(COLUMN_INDEX_CLOUD_ID);
            // The download URI comes from cover_id, not from the album id.
            result = new IconLoaderResult(coverPath, getDownloadUri(cloudId), DownloadType.MICRO);
        }
        // The result is delivered before the cursor is closed.
        consumeResult(result);
        closeCursor(cursor);
    }
}
