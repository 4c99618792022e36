/*
 * Contract for a collection of FileInfo entries at one path: filter flags, change checks by
 * modified time, deletion, indexed access, sort order, and a load that returns a Runnable.
 */
package com.miui.gallery.StorageExplorer;

import java.util.ArrayList;

public interface FileBucket {
    public void setFilterFlags(int flags);
    public String getPath();
    public String getParentPath();
    public boolean isModified();
    public void updateLastModifiedTime();
    public int getFileCount();
    public void deleteAllMedia();
    public void deleteMedias(ArrayList<FileInfo> deletes);
    public int getCount();
    public FileInfo getMeta(int index);
    public FileInfo getFileMeta(int index);
    public Runnable loadAllMedias();
    public int getSortOrder();
    public void setSortOrder(int sort);
}
