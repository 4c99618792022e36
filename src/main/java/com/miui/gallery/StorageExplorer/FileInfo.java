/*
 * Describes one file in the storage browser, with its name, size and times, and metadata read on
 * demand. getFileInfo returns a DirInfo for a directory, a FileInfo for a plain file and null if
 * the path does not exist. Size and modification time are read at construction and again whenever
 * the modified flags are cleared, which is what isModified compares. loadAllDataInternal fills
 * EXIF or MediaStore fields before the base loading and then requests a small thumbnail.
 * copyLoadedData lets a new instance take those fields from an older one without reading the file
 * again.
 */
package com.miui.gallery.StorageExplorer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Utils;

import java.util.Calendar;
import java.util.Date;

public class FileInfo extends BaseMeta {

    public String mFileName;
    protected FileFactory.CommonFile mFile;

    public static FileInfo getFileInfo(String path) {
        // No filter is passed, so a directory built by this overload gets a DirInfo with a null
        // filter.
        return getFileInfo(FileFactory.safeCreateFile(path), null);
    }

    public static FileInfo getFileInfo(FileFactory.CommonFile file, MediaFileFilter filter) {
        if (file != null && file.exists()) {
            return file.isDirectory() ? new DirInfo(file, filter) : new FileInfo(file);
        }
        return null;
    }

    FileInfo(FileFactory.CommonFile file) {
        super(file.getAbsolutePath());
        mFile = file;
        mFileName = StorageUtils.getFilename(mPath);
        mTitle = mFileName;
        updateTimeAndSize();
    }

    public boolean isDir() {
        return false;
    }

    protected long getSize() {
        return mFile.length();
    }

    @Override
    public boolean isModified() {
        // True until all data is loaded, or when the file's stored modification time or its length
        // no longer match.
        return !mAllDataLoaded || mFile.isDirty(mDateModified) || mSize != this.getSize();
    }

    @Override
    protected void clearModifiedFlags() {
        super.clearModifiedFlags();
        updateTimeAndSize();
    }

    /**
     * call mFile.length(), and recalculate date modified
     * and date taken.
     */
    private void updateTimeAndSize() {
        mSize = getSize();
        mDateModified = mFile.lastModified();

        // This is global time, when the file modify.
        if (mDateTaken == 0) {
            // Zone and DST offsets are read before setTime, so they reflect the current moment
            // rather than the file's date; e.g. at UTC+8 with no DST, 28,800,000 ms is added to
            // mDateModified.
            Calendar calendar = Calendar.getInstance();
            int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
            int dstOffset = calendar.get(Calendar.DST_OFFSET);
            calendar.setTime(new Date(mDateModified));
            calendar.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
            mDateTaken = calendar.getTimeInMillis();
        }
    }

    @Override
    protected void loadAllDataInternal() {
        // EXIF runs before the base load so the date taken and size fields are set when the base
        // class uses them.
        loadExifInfo();
        super.loadAllDataInternal();
        // We load a small thumbnail firstly
        ThumbnailCacheManager.getThumbnail(this, 1, true, false);
    }

    private void loadExifInfo() {
        // Videos keep whatever time and location values they already have.
        if (mIsVideo) {
            return;
        }
        boolean isExifInterfaceUsed = false;
        // Now we only use ExifInterface for JPEG file.
        if (mIsJpeg) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(mPath);
                isExifInterfaceUsed = true;
            } catch (Exception e) {
                // ignore
            }
            if (exif != null) {
                mDateTaken = exif.getDateTime();
                if (mDateTaken == -1) {// no date in exif
                    // A missing EXIF date becomes 0, so the next updateTimeAndSize falls back to
                    // the shifted modification time.
                    mDateTaken = 0;
                }
                mHasExifThumbnail = exif.hasThumbnail();
                // Missing tags leave width and height at -1.
                mWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1);
                mHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1);
                mOrientation = Utils.exifOrientationToDegrees(
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL));
                float[] latLong = new float[2];
                if (exif.getLatLong(latLong)) {
                    mLatitude = latLong[0];
                    mLongitude = latLong[1];
                }
            }
        }
        // Used for non-JPEG images or when ExifInterface could not be built; only orientation and
        // location come from MediaStore, and only the first matching row is read.
        if (!isExifInterfaceUsed) {
            Uri uri = StorageUtils.isInternal(mPath)
                    ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = GalleryAppImpl.sGetAndroidContext().getContentResolver();
            Cursor cursor = cr.query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION,
                            MediaStore.Images.ImageColumns.LATITUDE,
                            MediaStore.Images.ImageColumns.LONGITUDE}, "_data = ?",
                    new String[]{mPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mOrientation = cursor.getInt(0);
                    mLatitude = cursor.getDouble(1);
                    mLongitude = cursor.getDouble(2);
                }
                cursor.close();
            }
        }
    }

    @Override
    public void copyLoadedData(BaseMeta another) {
        // Ignores null, non-FileInfo sources and itself; the fields are copied before the base
        // class copies its share.
        if (another == null || !(another instanceof FileInfo)
                || this == another) {
            return;
        }
        mDateTaken = another.mDateTaken;
        mHasExifThumbnail = another.mHasExifThumbnail;
        mWidth = another.mWidth;
        mHeight = another.mHeight;
        mOrientation = another.mOrientation;
        mLatitude = another.mLatitude;
        mLongitude = another.mLongitude;
        super.copyLoadedData(another);
    }

    @Override
    public void delete() {
        mFile.delete();
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public boolean exists() {
        return mFile.exists();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public int getPreviewDefaultDrawable() {
        // Chooses between two fixed drawable ids, depending on whether the path is an SMB path.
        return SmbFileHelper.isSmbFile(mFile.getAbsolutePath()) ?
                2130837762 : 2130837645;
    }
}
