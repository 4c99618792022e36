package com.miui.gallery.model;

/**
 * One entry of a folder list (an album or a person): its name, the path of its thumbnail and,
 * for a person, its local id.
 */
public class DisplayFolderItem {
    public String name;
    public String thumbnailPath;
    public long localGroupId;

    public DisplayFolderItem() {
    }

    public DisplayFolderItem(String name, String thumbnailPath) {
        this.name = name;
        this.thumbnailPath = thumbnailPath;
    }

    public DisplayFolderItem(String name, String thumbnailPath, long localGroupId) {
        this(name, thumbnailPath);
        this.localGroupId = localGroupId;
    }
}
