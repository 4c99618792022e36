package com.miui.gallery.gallerywidget.db;

/**
 * A custom photo widget as its store keeps it (smallest version: the widget part owns the full entity): the
 * files that it shows, as the JSON array text that GalleryWidgetUtils.getDataList reads.
 */
public class CustomWidgetDBEntity {
    private String mPicPathList;

    public String getPicPathList() {
        return mPicPathList;
    }

    public CustomWidgetDBEntity setPicPathList(String picPathList) {
        mPicPathList = picPathList;
        return this;
    }
}
