/*
 * Represents a video stored in the gallery cloud provider as a media item. The newInstance
 * factories build the object through a private constructor and then call postConstruct, so
 * instances are only made through them. Thumbnails come from the local video request. Large-image
 * decoding is not supported and throws, and width and height report 0. Its database row is a
 * DBCloud, read from a cursor or created with the id "-1" when the cursor is null.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.LocalVideo;
import com.miui.gallery.data.MediaDetails;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.ThreadPool;

public class CloudVideo extends CloudMediaItem {

    /**
     * BASE_URI is used for queries and by the id constructor, while CLOUD_VIDEO_URI is the base
     * for content URIs.
     */
    private static final Uri BASE_URI = GalleryCloudUtils.CLOUD_URI;
    public static final Path ITEM_PATH = Path.fromString("/com.miui.gallery.cloud.provider/owner/video/item");
    static final Uri CLOUD_VIDEO_URI = Uri.parse("content://com.miui.gallery.cloud.provider/video/item");

    public static CloudVideo newInstance(Path path, Cursor cursor) {
        CloudVideo video = new CloudVideo(path, cursor);
        video.postConstruct();
        return video;
    }

    public static CloudVideo newInstance(Path path, int id) {
        CloudVideo video = new CloudVideo(path, id);
        video.postConstruct();
        return video;
    }

    private CloudVideo(Path path, Cursor cursor) {
        super(path, nextVersionNumber(), cursor);
    }

    private CloudVideo(Path path, int id) {
        super(BASE_URI, path, nextVersionNumber(), id);
    }

    @Override
    protected Uri getBaseUri() {
        return BASE_URI;
    }

    public static Path getItemPath() {
        return ITEM_PATH;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The job is built with the app-wide gallery context rather than one passed by the caller.
        return new LocalVideo.LocalVideoRequest(GalleryAppImpl.sGetGalleryContext(), this, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        throw new UnsupportedOperationException("Cannot regquest a large image to a cloud video!");
    }

    @Override
    public int getSupportedOperations() {
        // Allowed operations are decided from the item's file path.
        return GalleryDBHelper.getVideoSupportedOperations(getFilePath());
    }

    @Override
    public void delete() {
        // Delegates to the superclass overload, passing null.
        delete(null);
    }

    @Override
    protected Uri getBaseUriForContentUri() {
        return CLOUD_VIDEO_URI;
    }

    @Override
    public int getMediaType() {
        // video media type
        return 4;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        // Appends the stored duration to the details the superclass builds.
        return GalleryDBHelper.appendVideoDetails(details, mDBMediaItem.getDuration());
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    protected DBImage createDBMediaItem(Cursor cursor) {
        DBImage result;
        if (cursor == null) {
            result = new DBCloud("-1");
        } else {
            result = new DBCloud(cursor);
        }
        return result;
    }
}
