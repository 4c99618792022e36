/*
 * Presents every mounted storage volume as one virtual directory whose entries are the volume
 * roots, held as FileInfo objects in a list sorted by mMetaComparator. loadAllMedias reads the
 * mounted volumes when it is called and returns a Runnable that replaces the list when run.
 * isModified compares the cached roots and their timestamps with the volumes mounted now. Calls
 * for single-file data return 0 or null. deleteAllMedia, deleteMedias and setSortOrder only call
 * Utils.assertTrue(false), and setFilterFlags and updateLastModifiedTime do nothing.
 */
package com.miui.gallery.StorageExplorer;

import android.os.storage.StorageVolume;

import com.miui.gallery.common.Utils;
import com.miui.gallery.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AllVolumeBucket implements FileBucket {
    /**
     * One FileInfo per mounted volume root, kept in comparator order; its contents change only
     * when the Runnable from loadAllMedias runs.
     */
    private SortedList<FileInfo> mDirInfos;
    private BaseMeta.BaseMetaComparator mMetaComparator = new BaseMeta.BaseMetaComparator();
    private StorageHelper mStorageHelper;

    public String getPath() {
        return this.mStorageHelper.getAllVolumesVirtualPath();
    }

    public AllVolumeBucket(StorageHelper storageHelper) {
        this.mStorageHelper = Utils.checkNotNull(storageHelper);
        this.mDirInfos = new SortedList(this.mMetaComparator);
    }

    public String getParentPath() {
        // This bucket is the top of the hierarchy, so it reports no parent path.
        return "";
    }

    // Compares the cached volume roots and their modification times with the currently mounted volumes.
    public boolean isModified() {
        Long newDateModified;
        boolean modified = true;
        // Path to last-modified time for the cached entries; the timestamps are those captured
        // when loadAllMedias built each FileInfo.
        HashMap<String, Long> currentDirDateModified = new LinkedHashMap();
        Iterator iterator = this.mDirInfos.iterator();
        while (iterator.hasNext()) {
            FileInfo dirInfo = (FileInfo) iterator.next();
            currentDirDateModified.put(dirInfo.mPath, dirInfo.mDateModified);
        }
        HashMap<String, Long> newDirDateModified = new LinkedHashMap();
        iterator = this.mStorageHelper.getMountVolumeList().iterator();
        while (iterator.hasNext()) {
            StorageVolume volume = (StorageVolume) iterator.next();
            // File.lastModified returns 0 for a path that cannot be read, so such a root still
            // gets an entry, with time 0.
            newDirDateModified.put(volume.getPath(), new File(volume.getPath()).lastModified());
        }
        // A different count keeps the result true; for example two cached roots against one
        // mounted volume gives 2 != 1, so true.
        if (currentDirDateModified.size() == newDirDateModified.size()) {
            iterator = currentDirDateModified.keySet().iterator();
            while (iterator.hasNext()) {
                String currentKey = (String) iterator.next();
                newDateModified = newDirDateModified.get(currentKey);
                // A cached root that is no longer mounted has no entry in the new map, so get
                // returns null and the method reports a change.
                if (newDateModified == null || !newDateModified.equals(currentDirDateModified.get(currentKey))) {
                    return true;
                }
            }
            modified = false;
        }
        return modified;
    }

    public void updateLastModifiedTime() {
    }

    /**
     * The volume list is read and each FileInfo is built on the calling thread; the returned
     * Runnable only swaps the list contents, so the caller chooses when and on which thread
     * mDirInfos changes.
     */
    public Runnable loadAllMedias() {
        ArrayList<FileInfo> infoList = new ArrayList();
        Iterator iterator = this.mStorageHelper.getMountVolumeList().iterator();
        while (iterator.hasNext()) {
            FileInfo info = FileInfo.getFileInfo(((StorageVolume) iterator.next()).getPath());
            infoList.add(info);
        }
        Runnable updateRunnable = new Runnable() {
            public void run() {
                // The list is cleared before the new entries are added, so roots that are no
                // longer mounted disappear.
                AllVolumeBucket.this.mDirInfos.clear();
                Iterator iterator = infoList.iterator();
                while (iterator.hasNext()) {
                    FileInfo info = (FileInfo) iterator.next();
                    AllVolumeBucket.this.mDirInfos.add(info);
                }
            }
        };
        return updateRunnable;
    }

    public int getFileCount() {
        return 0;
    }

    public FileInfo getFileMeta(int index) {
        return null;
    }

    public int getCount() {
        return this.mDirInfos.size();
    }

    public FileInfo getMeta(int index) {
        // An index outside 0..size-1 yields null instead of an exception.
        if (index >= 0 && index < this.mDirInfos.size()) {
            return this.mDirInfos.get(index);
        }
        return null;
    }

    public void deleteAllMedia() {
        Utils.assertTrue(false);
    }

    public void deleteMedias(ArrayList<FileInfo> metas) {
        Utils.assertTrue(false);
    }

    public int getSortOrder() {
        // The order is read from the comparator, which this class never reconfigures.
        return this.mMetaComparator.getSortMethod();
    }

    public void setSortOrder(int sortOrder) {
        Utils.assertTrue(false);
    }

    public void setFilterFlags(int flag) {
    }
}
