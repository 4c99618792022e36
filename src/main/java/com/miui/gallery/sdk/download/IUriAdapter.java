/*
 * Maps a content Uri to its DBImage database row for downloaders.
 */
package com.miui.gallery.sdk.download;

import android.net.Uri;

import com.miui.gallery.data.DBImage;

public interface IUriAdapter {
    DBImage getDBItemForUri(Uri uri);
}
