package com.miui.gallery.model;

import android.net.Uri;

/**
 * A media item that the photo page shows from a uri handed in by another app, not from the
 * gallery's own tables; it can't be copied to the clipboard as a gallery item. Where the uri has no
 * file that the gallery can read, the item is shown from the uri itself.
 */
public class UriItem extends BaseDataItem {
    private transient Uri mUri;

    public Uri getUri() {
        return mUri;
    }

    public UriItem setUri(Uri uri) {
        mUri = uri;
        return this;
    }

    @Override
    public Uri getContentUriForExternal() {
        return mUri != null ? mUri : super.getContentUriForExternal();
    }
}
