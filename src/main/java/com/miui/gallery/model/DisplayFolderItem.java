package com.miui.gallery.model;

/**
 * A folder (an album or a person) as a folder list shows it: its name, the path of its cover
 * thumbnail and its local id.
 */
public class DisplayFolderItem {
    public final String name;
    public final String thumbnailPath;
    public final long localGroupId;

    public DisplayFolderItem(String name, String thumbnailPath, long localGroupId) {
        this.name = name;
        this.thumbnailPath = thumbnailPath;
        this.localGroupId = localGroupId;
    }
}
