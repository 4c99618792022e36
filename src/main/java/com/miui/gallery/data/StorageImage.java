/*
 * Image item read straight from a storage file through a FileInfo and addressed under
 * /storage/image/item. Decoding reuses LocalImage's thumbnail and region jobs, and supported
 * operations and extra details come from GalleryDBHelper. Deletion targets the external image
 * media table. Both factories construct the object and then call postConstruct, which the
 * protected constructor does not do.
 */
package com.miui.gallery.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.miui.gallery.StorageExplorer.FileInfo;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.ThreadPool;

public class StorageImage extends StorageMediaItem {
    static final Path ITEM_PATH = Path.fromString("/storage/image/item");
    private final GalleryApp mApplication;

    public static StorageImage newInstance(Path path, GalleryApp application, FileInfo fileInfo) {
        StorageImage image = new StorageImage(path, application, fileInfo);
        image.postConstruct();
        return image;
    }

    public static StorageImage newInstance(Path path, GalleryApp app, String filePath) {
        // Strips the braces that getContentUriForGallery adds to paths before the file info is
        // read.
        filePath = DataManager.removeBracesFromPath(filePath);
        StorageImage object = new StorageImage(path, app, FileInfo.getFileInfo(filePath));
        object.postConstruct();
        return object;
    }

    protected StorageImage(Path path, GalleryApp application, FileInfo fileInfo) {
        // Each new object takes a fresh version number.
        super(path, fileInfo, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new LocalImage.LocalImageRequest(mApplication, this, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // Decodes regions straight from the file path.
        return new LocalImage.LocalLargeImageRequest(this.getFilePath());
    }

    @Override
    public int getSupportedOperations() {
        return GalleryDBHelper.getImageSupportedOperations(getFilePath(), getMimeType(),
                getLatitude(), getLongitude());
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        return GalleryDBHelper.appendImageDetails(details, this);
    }

    @Override
    protected Uri getBaseUriToDeleteFromMediaDb() {
        return LocalImage.getBaseUri(false);
    }

    @Override
    public boolean isImage() {
        return true;
    }
}
