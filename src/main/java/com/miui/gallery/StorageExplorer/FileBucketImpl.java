/*
 * Keeps one directory's listing as two sorted lists, subdirectories and files, and tracks how many
 * of the files are images and videos. getBucket hands out instances from a small static cache
 * keyed by path. loadAllMedias builds a fresh listing under the current filter flags. It returns a
 * Runnable that swaps that listing into the live lists and carries already loaded directory data
 * across. isModified compares the flags, load state and directory timestamp against the values
 * that runnable recorded, so callers can tell when to list again. Index-based reads and the swap
 * lock on the instance; deletion must happen on the main thread.
 */
package com.miui.gallery.StorageExplorer;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.AlbumCache;
import com.miui.gallery.data.DBAlbum;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.StorageHelper;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileBucketImpl implements FileBucket {

    /**
     * Directory timestamp taken when the current listing was made; isDirty compares against it.
     */
    private long mLastModified;
    private SortedList<FileInfo> mFileInfos;
    private SortedList<FileInfo> mDirInfos;
    private int mImageNum;
    private int mVideoNum;
    /**
     * Flags used for the listing currently held; isModified compares them with
     * mNewRequestFilterFlags to detect a filter change.
     */
    private int mOldRequestFilterFlags = 63;
    private int mNewRequestFilterFlags = 36;
    private boolean mShowHiddenAnyway = false; // show hide directory anyway even if the display switch is on
    /**
     * Insertion-ordered map: removeEldestEntry drops the bucket put in first once an eleventh path
     * is added, whatever was read recently.
     */
    private static LinkedHashMap<String, FileBucket> mFileBucketCache = new LinkedHashMap<String, FileBucket>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, FileBucket> eldest) {
            return size() > 10;
        }
    };
    private FileFactory.CommonFile mThisDir;
    private boolean mAllDataLoaded = false;
    /**
     * Defaults to 1 unless the album cache has a stored sort for this path.
     */
    private int mSortBy = 1;
    private BaseMeta.BaseMetaComparator mMetaComparator;

    public FileBucketImpl(String path) throws MalformedURLException {
        mThisDir = FileFactory.createFile(path);
        DBAlbum dbAlbum = AlbumCache.getAlbum(path);
        if (dbAlbum != null) {
            mSortBy = dbAlbum.getSDCardSortBy();
        }
        mMetaComparator = new BaseMeta.BaseMetaComparator();
        // The same comparator instance is shared by both lists, so setSortOrder can re-sort them
        // by changing it once.
        mMetaComparator.setSortMethod(getSortOrder());
        mFileInfos = new SortedList<>(mMetaComparator);
        mDirInfos = new SortedList<>(mMetaComparator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFilterFlags(int filterFlags) {
        // we do not use PreferenceHelper.sIsShowHidden outside this method
        mNewRequestFilterFlags = (filterFlags & 0x3d)
                | ((mShowHiddenAnyway || PreferenceHelper.sIsShowHidden()) ? 0 : 2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath() {
        return mThisDir.getPath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParentPath() {
        return mThisDir.getParent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
        // Re-running the mask on the current request flags recomputes only bit value 2, so a
        // changed show-hidden preference is seen here as a flag change.
        setFilterFlags(mNewRequestFilterFlags);
        return (mOldRequestFilterFlags != mNewRequestFilterFlags) || !mAllDataLoaded
                || mThisDir.isDirty(mLastModified);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLastModifiedTime() {
        mLastModified = mThisDir.lastModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFileCount() {
        return mFileInfos.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized FileInfo getFileMeta(int indexInFiles) {
        if (indexInFiles >= 0 && indexInFiles < mFileInfos.size()) {
            return mFileInfos.get(indexInFiles);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mFileInfos.size() + mDirInfos.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized FileInfo getMeta(int index) {
        // Directories come first, then files: with 3 dirs and 5 files, index 4 maps to file index
        // 1, and index 8 returns null.
        if (index >= 0 && index < mDirInfos.size()) {
            return mDirInfos.get(index);
        }
        index -= mDirInfos.size();
        if (index >= 0 && index < mFileInfos.size()) {
            return mFileInfos.get(index);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void deleteAllMedia() {
        deleteMedias(mFileInfos);
        deleteMedias(mDirInfos);
    }

    @Override
    public void deleteMedias(ArrayList<FileInfo> mediaItems) {
        GalleryUtils.assertInMainThread();
        if (mediaItems != null) {
            // Walking from the end lets the list passed in be mFileInfos or mDirInfos itself, as
            // deleteAllMedia does, since removing index i does not shift entries not yet visited.
            for (int i = mediaItems.size() - 1; i >= 0; --i) {
                FileInfo mediaItem = mediaItems.get(i);
                deleteMedia(mediaItem);
            }
        }
    }

    /**
     * Items not found in the matching list are ignored, and the image and video counts drop only
     * when a file is really removed.
     */
    private void deleteMedia(FileInfo file) {
        if (file.isDir()) {
            int index = mDirInfos.indexOf(file);
            if (index >= 0) {
                mDirInfos.remove(index);
            }
        } else {
            int index = mFileInfos.indexOf(file);
            if (index >= 0) {
                mFileInfos.remove(index);
                if (file.mIsImage) {
                    --mImageNum;
                } else if (file.mIsVideo) {
                    --mVideoNum;
                }
            }
        }
    }

    /**
     * list the directory into a new list and return a runnable that
     * replaces mFileInfos and mDirInfos with it, keeping loaded dir data.
     */
    @Override
    public Runnable loadAllMedias() {
        final MediaFileFilter filter = new MediaFileFilter();
        // The flags and timestamp are captured before listing, so the runnable records what this
        // listing was made with even if they change meanwhile.
        final int requestFilterFlags = mNewRequestFilterFlags;
        filter.setFilterFlags(requestFilterFlags);
        final long listedLastModified = mThisDir.lastModified();
        final FileFactory.CommonFile[] files = mThisDir.listFiles(filter);

        // Built in a separate list so the live lists stay untouched until the returned runnable
        // runs.
        final SortedList<FileInfo> infoList = new SortedList<>(mMetaComparator);
        if (files != null) {
            ArrayList<FileFactory.CommonFile> allFileList = new ArrayList<>();
            for (FileFactory.CommonFile f : files) {
                if (f != null) {
                    FileInfo info = FileInfo.getFileInfo(f, filter);
                    if (info != null) {
                        infoList.add(info);
                        allFileList.add(f);
                    }
                }
            }
            String volume = StorageHelper.getInstance(GalleryAppImpl.sGetAndroidContext())
                    .getVolumeByDirectory(mThisDir.getAbsolutePath());
            // App names for the owning folders are fetched ahead for every accepted entry on the
            // directory's volume, in the same pass as the listing.
            ApplicationHelper.getFolderOwnerProvider().preFetchAppNamesMapByFileList(
                    GalleryAppImpl.sGetAndroidContext(),
                    volume,
                    allFileList);
        }

        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // These fields are written outside the lock. mLastModified and the flags are the
                // values taken when the listing was made.
                mOldRequestFilterFlags = requestFilterFlags;
                mAllDataLoaded = true;
                mLastModified = listedLastModified;
                synchronized (FileBucketImpl.this) {
                    // The old directory entries are copied before the clear so their loaded data
                    // can be moved onto the new entries below.
                    SortedList<FileInfo> oldDirInfos = (SortedList<FileInfo>) mDirInfos.clone();
                    mFileInfos.clear();
                    mDirInfos.clear();
                    mImageNum = 0;
                    mVideoNum = 0;
                    if (files != null) {
                        for (FileInfo info: infoList) {
                            addMeta(info);
                        }
                    }

                    // copy loaded data to mDirInfos
                    copyOldData(oldDirInfos, mDirInfos);
                }
            }

            // Merge walk over two lists sorted by the same comparator: equal entries get the old
            // data, and the side that sorts lower advances; e.g. old [a,c], new [a,b,c] copies a,
            // skips b, copies c.
            private void copyOldData(SortedList<FileInfo> oldInfos, SortedList<FileInfo> newInfos) {
                int oldIndex = 0;
                int newIndex = 0;
                while (oldIndex < oldInfos.size() && newIndex < newInfos.size()) {
                    FileInfo oldInfo = oldInfos.get(oldIndex);
                    FileInfo newInfo = newInfos.get(newIndex);
                    if (!oldInfo.isDir() || !newInfo.isDir()) {
                        Log.e("FileBucketImpl", "an item in mDirInfos is not instanceof DirInfo!");
                        break;
                    }
                    DirInfo oldDirInfo = (DirInfo) oldInfo;
                    DirInfo newDirInfo = (DirInfo) newInfo;
                    int cmp = mMetaComparator.compare(oldDirInfo, newDirInfo);
                    if (0 == cmp) {
                        newDirInfo.copyOldData(oldDirInfo);
                        ++oldIndex;
                        ++newIndex;
                    } else if (-1 == cmp) {
                        // oldDirInfo is not exist
                        ++oldIndex;
                    } else {
                        // newDirInfo is a new dir
                        ++newIndex;
                    }
                }
            }
        };
        return updateRunnable;
    }

    /**
     * add to mFileInfos or mDirInfos.
     * <code>BaseMetaComparator</code> can sort
     * mFileInfos and mDirInfos.
     */
    private void addMeta(FileInfo file) {
        if (file == null) {
            return;
        }
        // Files also update the image and video counts, which must mirror what deleteMedia
        // subtracts.
        if (file.isDir()) {
            mDirInfos.add(file);
        } else {
            mFileInfos.add(file);
            if (file.mIsImage) {
                ++mImageNum;
            } else if (file.mIsVideo) {
                ++mVideoNum;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSortOrder() {
        return mSortBy;
    }

    @Override
    public void setSortOrder(int sortBy) {
        // Nothing happens when the method is unchanged; otherwise the shared comparator is updated
        // and handed to both lists again.
        if (mMetaComparator.getSortMethod() != sortBy){
            this.mSortBy = sortBy;
            mMetaComparator.setSortMethod(sortBy);
            mFileInfos.setComparator(mMetaComparator);
            mDirInfos.setComparator(mMetaComparator);
        }
    }

    /**
     * Synchronized on the class, because the static cache map is not thread-safe by itself.
     */
    public static synchronized FileBucket getBucket(String path) {
        FileBucket bucket = mFileBucketCache.get(path);
        if (bucket == null) {
            try {
                bucket = new FileBucketImpl(path);
                mFileBucketCache.put(path, bucket);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return bucket;
    }

    // show hide directory anyway even if the display switch is on
    public void setShowHiddenAnyway(boolean showHiddenAnyway) {
        mShowHiddenAnyway = showHiddenAnyway;
        // Reapplies the mask so bit value 2 follows the new switch at once; isModified will then
        // report a change if the flags differ from the last listing.
        setFilterFlags(mNewRequestFilterFlags);
    }
}
