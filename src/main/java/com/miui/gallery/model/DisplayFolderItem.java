package com.miui.gallery.model;

/** One entry of a folder list that a picker shows: its name and the path of its thumbnail. */
public class DisplayFolderItem {
    public String name;
    public String thumbnailPath;

    public DisplayFolderItem() {
    }

    public DisplayFolderItem(String name, String thumbnailPath) {
        this.name = name;
        this.thumbnailPath = thumbnailPath;
    }
}
