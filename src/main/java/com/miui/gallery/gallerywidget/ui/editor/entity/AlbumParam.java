package com.miui.gallery.gallerywidget.ui.editor.entity;

/**
 * The album that an album widget shows: its kind (a WidgetAlbumType name) and its id.
 */
public class AlbumParam {
    private String mAlbumType;
    private String mAlbumId;

    public String getAlbumType() {
        return mAlbumType;
    }

    public void setAlbumType(String albumType) {
        mAlbumType = albumType;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }
}
