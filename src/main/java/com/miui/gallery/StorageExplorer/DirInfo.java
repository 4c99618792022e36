/*
 * Represents one directory, local or on an SMB share, reached through CommonFile. A load scans the
 * direct children once and counts those the filter accepts by kind. It also keeps the first
 * accepted non-directory as a fallback cover and looks up the owning app's name. getCover prefers
 * the cover of the album cached for this path over that fallback. The counts, fallback cover and
 * owner are plain fields, moved between instances by copyLoadedData or, in part, by copyOldData.
 * delete works depth first: subdirectories, then files, then the directory itself.
 */
package com.miui.gallery.StorageExplorer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.FileFactory.CommonFile;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.AlbumCache;
import com.miui.gallery.data.DBAlbum;

import java.util.ArrayList;
import java.util.List;

public class DirInfo extends FileInfo {

    /**
     * Shared by every DirInfo whose constructor received a null filter.
     */
    private static MediaFileFilter sDefaultFilter = new MediaFileFilter();

    public int mCount;
    public int mFolderCount;
    public int mImageCount;
    public int mVideoCount;
    public String mOwner;

    private BaseMeta mDefaultCover;
    private DBAlbum mDbAlbum;
    private MediaFileFilter mFilter;

    DirInfo(CommonFile src, MediaFileFilter filter) {
        super(src);
        mFilter = filter == null ? sDefaultFilter : filter;
        // The album is looked up once at construction; getCover reads this reference and does not
        // query the cache again.
        mDbAlbum = AlbumCache.getAlbum(mPath);
    }

    @Override
    public boolean isDir() {
        return true;
    }

    @Override
    protected long getSize() {
        // A directory's size is its number of entry names, not bytes; a failed listing (null)
        // gives 0.
        String[] sons = mFile.list();
        return sons != null ? sons.length : 0;
    }

    @Override
    public void loadAllDataInternal() {
        super.loadAllDataInternal();
        // Reset first so a reload does not add to an earlier scan; a directory that cannot be
        // listed ends with zero counts and no fallback cover.
        mCount = mFolderCount = mImageCount = mVideoCount = 0;
        mDefaultCover = null;
        CommonFile sons[] = mFile.listFiles();
        if (sons != null) {
            for (CommonFile son : sons) {
                int attributes = MediaFileFilter.getFileAttributes(son);
                // Only accepted entries count, and mCount includes subdirectories: 2 folders, 3
                // images and 1 video give mCount 6.
                if (mFilter.accept(attributes)) {
                    // attribute bits: 1 = directory, 8 = image, 0x10 = video
                    if ((attributes & 1) > 0){
                        mFolderCount++;
                    } else {
                        // An entry with both the image and the video bit counts as an image only,
                        // because the video test sits in the else branch.
                        if ((attributes & 8) > 0) {
                            mImageCount++;
                        } else if ((attributes & 0x10) > 0) {
                            mVideoCount++;
                        }
                        // The first accepted non-directory in listing order becomes the fallback
                        // cover, even if it is neither image nor video.
                        if (mDefaultCover == null) {
                            mDefaultCover = FileInfo.getFileInfo(son, null);
                        }
                    }
                    mCount++;
                }
            }
        }
        // Loads the chosen cover's data as part of this load, whether it came from the album or
        // from the scan.
        BaseMeta cover = getCover();
        if (cover != null) {
            cover.loadAllData();
        }
        // The owner is the first non-null app name over all roots; a root for which no relative
        // path is found is skipped.
        ArrayList<String> roots = StorageUtils.getNonDataSDCardFilePath("");
        for (String one : roots) {
            String afterTouchPath = FolderOwnerHelper.getExternalRelativePath(one, getAbsolutePath());
            if (afterTouchPath == null) continue;
            mOwner = FolderOwnerHelper.getAppNameByPath(GalleryAppImpl.sGetAndroidContext(), afterTouchPath);
            if (mOwner != null) break;
        }
    }

    @Override
    public void copyLoadedData(BaseMeta another) {
        // Ignores null, non-DirInfo and self; copies every loaded field except album and filter,
        // then lets the superclass copy its own.
        if (another == null
                || !(another instanceof DirInfo)
                || this == another) {
            return;
        }
        DirInfo dir = (DirInfo) another;
        mCount = dir.mCount;
        mFolderCount = dir.mFolderCount;
        mImageCount = dir.mImageCount;
        mVideoCount = dir.mVideoCount;
        mDefaultCover = dir.mDefaultCover;
        mOwner = dir.mOwner;
        super.copyLoadedData(another);
    }

    /**
     * Copies only the image count, folder count and fallback cover; mCount, mVideoCount and mOwner
     * keep their current values.
     */
    public void copyOldData(DirInfo olddir) {
        if (olddir == null || this == olddir) {
            return;
        }
        mImageCount = olddir.mImageCount;
        mFolderCount = olddir.mFolderCount;
        mDefaultCover = olddir.mDefaultCover;
    }

    @Override
    public void delete() {
        // A fresh filter with flags 0 is used for this listing and handed to each child DirInfo,
        // so every level of the recursion lists the same way.
        MediaFileFilter filter = new MediaFileFilter();
        filter.setFilterFlags(0);
        CommonFile sons[] = mFile.listFiles(filter);
        if (sons != null) {
            for (CommonFile son : sons) {
                // Subdirectories are emptied and removed recursively before this level's files are
                // deleted in one batch.
                if (son.isDirectory()) {
                    DirInfo dir = new DirInfo(son, filter);
                    dir.delete();
                }
            }

            List<FileInfo> fileList = new ArrayList<>();
            for (CommonFile son : sons) {
                if (!son.isDirectory()) {
                    fileList.add(new FileInfo(son));
                }
            }
            AppHelper.delete(fileList, null);
        }
        // Runs even when the listing returned null.
        mFile.delete();
    }

    @Override
    public Drawable getThumbnail(int thumbWidth) {
        BaseMeta cover = getCover();
        if (cover != null) {
            cover.loadAllData();
            Bitmap bitmap = ImageLoader.getBitmap(cover.mPath, thumbWidth);
            if (bitmap != null) {
                return new BitmapDrawable(Resources.getSystem(), bitmap);
            }
        }
        return null;
    }

    public BaseMeta getCover() {
        BaseMeta cover = mDbAlbum != null ? mDbAlbum.getCover() : null;
        if (cover == null) {
            cover = mDefaultCover;
        }
        return cover;
    }

    @Override
    public int getPreviewDefaultDrawable() {
        // SMB paths get the storage icon, local paths the default preview.
        return SmbFileHelper.isSmbFile(mFile.getAbsolutePath()) ? R.drawable.intenal_storage_icon_preview
                : R.drawable.intenal_default_preview;
    }
}
