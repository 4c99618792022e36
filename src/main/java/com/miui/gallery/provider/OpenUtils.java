/*
 * Wraps a file URI's string form as one encoded path segment under a fixed content URI prefix.
 */
package com.miui.gallery.provider;

import android.net.Uri;

public abstract class OpenUtils {
    public static Uri wrap(Uri file) {
        return Uri.parse("content://com.miui.gallery.open/external/media/").buildUpon()
                .appendPath(file.toString()).build();
    }
}
