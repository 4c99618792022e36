package com.miui.gallery.adapter;

import android.net.Uri;

import com.miui.gallery.provider.GalleryContract;

/**
 * The album pages' queries (written from their callers): the media of all photos, which the that-year page and
 * its photo page read by id.
 */
public class AlbumDetailAdapter {
    public static final Uri ALL_PHOTOS_URI = GalleryContract.Media.URI;
    /** All photos as the pickers read them. */
    public static final Uri ALL_PHOTOS_PICKER_URI = GalleryContract.Media.URI_PICKER;
    /** All photos, of those only the media with a file on this device (the "only local photos" mode). */
    public static final String ALL_PHOTOS_SELECTION_LOCAL_MEDIA =
            "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000"
                    + " AND localFile NOT NULL AND localFile != '')";

    /** Every medium that the gallery shows: with its content, neither hidden nor rubbish, out of the private album. */
    public static String getAllPhotosSelection() {
        return "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000)";
    }

    private AlbumDetailAdapter() {
    }
}
