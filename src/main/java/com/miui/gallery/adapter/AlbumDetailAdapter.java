package com.miui.gallery.adapter;

import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

/**
 * The album pages' queries (written from their callers): the media of all photos, which the that-year page and
 * its photo page read by id.
 */
public class AlbumDetailAdapter {
    public static final Uri ALL_PHOTOS_URI = GalleryContract.Media.URI;

    private AlbumDetailAdapter() {
    }
}
