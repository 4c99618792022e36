/*
 * Base MediaItem whose metadata all come from a FileInfo describing a storage file: dates, names,
 * location, size, dimensions and rotation. It builds the details list, the storage content Uri and
 * a file Uri. Deletion goes through AppHelper with a callback that removes the matching
 * media-database rows. updateContent reloads the info and bumps the data version when the file's
 * modified time no longer matches.
 */
package com.miui.gallery.data;

import android.net.Uri;

import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.StorageExplorer.FileInfo;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.util.GalleryTimeUtils;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.nio.CharBuffer;

abstract public class StorageMediaItem extends MediaItem {
    protected FileInfo mFileInfo;
    private static final CharBuffer sTimeBuffer = CharBuffer.allocate(64);

    public StorageMediaItem(Path path, FileInfo fileInfo, long version) {
        super(path, version);
        mFileInfo = fileInfo;
    }

    @Override
    public long getDateForTimeClusteringInMs() {
        return mFileInfo.mDateTaken;
    }

    @Override
    public long getDateModifiedInMs() {
        return mFileInfo.mDateModified;
    }

    @Override
    public String getNameForDisplay() {
        return mFileInfo.mTitle;
    }

    @Override
    public String getNameForCompare() {
        return mFileInfo.mFileName;
    }

    @Override
    public void getLatLong(double[] latLong) {
        // The caller supplies an array of at least two; index 0 receives latitude and index 1
        // longitude.
        latLong[0] = mFileInfo.mLatitude;
        latLong[1] = mFileInfo.mLongitude;
    }

    protected double getLatitude() {
        return mFileInfo.mLatitude;
    }

    protected double getLongitude() {
        return mFileInfo.mLongitude;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        String filePath = mFileInfo.mPath;
        // Adds the path, the title without its extension and the modified time, not the taken
        // time. Location is added only when valid, and size only when positive.
        details.addDetail(200, filePath);
        details.addDetail(4,
                GalleryUtils.getFileNameWithoutExt(mFileInfo.mTitle));
        details.addDetail(2,
                GalleryTimeUtils.getTakenDateTimeLT(mFileInfo.mDateModified));
        if (GalleryUtils.isValidLocation(mFileInfo.mLatitude, mFileInfo.mLongitude)) {
            details.addDetail(3,
                    new double[] { mFileInfo.mLatitude, mFileInfo.mLongitude });
        }

        if (this.getSize() > 0) {
            details.addDetail(13, this.getSize());
        }
        return details;
    }

    @Override
    public String getMimeType() {
        return StorageUtils.getMimeType(mFileInfo.mPath);
    }

    @Override
    public long getSize() {
        return mFileInfo.mSize;
    }

    @Override
    public boolean exists() {
        // Checks mPath, while isValid checks getAbsolutePath and also a null info.
        return new File(getFilePath()).exists();
    }

    @Override
    public String getFilePath() {
        return mFileInfo.mPath;
    }

    @Override
    public void delete() {
        // Must not run on the render thread, which is checked before AppHelper is called.
        GalleryUtils.assertNotInRenderThread();

        AppHelper.DeleteDatabaseInfo dbInfo = new DeleteStorageMediaItem();
        // The first argument is null, and DeleteStorageMediaItem supplies the database step.
        AppHelper.deleteMediaItem(null, this, dbInfo);
    }

    @Override
    public int getRotation() {
        return mFileInfo.getOrientation();
    }

    @Override
    public int getWidth() {
        return mFileInfo.getWidth();
    }

    @Override
    public int getHeight() {
        return mFileInfo.getHeight();
    }

    @Override
    public Uri getContentUriForGallery() {
        return getContentUriForGallery(getFilePath(), mFileInfo.isVideo());
    }

    @Override
    public Uri getContentUriForExternal() {
        return Uri.fromFile(new File(getFilePath()));
    }

    public static Uri getContentUriForGallery(String filePath, boolean isVideo) {
        Uri mediaBaseUri = Uri.parse("content://storage/"
                + (isVideo ? "video/item" : "image/item"));
        filePath = DataManager.addBracesToPath(filePath);
        return mediaBaseUri.buildUpon().appendPath("/" + filePath).build();
    }

    protected void updateContent(FileInfo newInfo) {
        // Compares the stored modified time with the file at newInfo's path. On a mismatch it
        // reloads mFileInfo itself (newInfo is not kept) and takes a new version number.
        if (mFileInfo.mDateModified != new File(newInfo.mPath).lastModified()) {
            mFileInfo.loadAllData();
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public boolean isValid() {
        return mFileInfo != null && new File(mFileInfo.getAbsolutePath()).exists();
    }

    protected abstract Uri getBaseUriToDeleteFromMediaDb();

    public class DeleteStorageMediaItem implements AppHelper.DeleteDatabaseInfo {
        @Override
        public void delete() {
            // Matches lower(_data) against the lower-cased path, so rows that differ only in case
            // are deleted too.
            String key = "_data";
            GalleryUtils.safeDelete(getBaseUriToDeleteFromMediaDb(),
                    String.format("lower(%s) = ?", key),
                    new String[] { getFilePath().toLowerCase() });
        }
    }
}
