/*
 * Holds the base content URI for the gallery scanner provider.
 */
package com.miui.gallery.scanner.provider;

import android.net.Uri;

public interface GalleryMediaScannerProviderContract {
    Uri AUTHORITY_URI = Uri.parse("content://com.miui.gallery.scanner");
}
