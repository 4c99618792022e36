package com.miui.gallery.scanner.core.scanner;

import android.content.Context;

import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.scanner.core.model.OwnerAlbumEntry;

import java.io.File;

/**
 * The scanner's rules for callers outside it: which folders it takes, and the album row of a folder.
 */
public class MediaScannerHelper {

    private MediaScannerHelper() {
    }

    /** The album row of the folder at this absolute path, made (local only) when there is none. */
    public static OwnerAlbumEntry queryOrInsertAlbum(Context context, String albumPath) {
        return ScannerEngine.queryOrInsertAlbum(context, new File(albumPath));
    }

    /** Whether the scanner takes the media of this folder (not hidden, no .nomedia file). */
    public static boolean isScannableDirectory(File directory) {
        return ScannerEngine.isScannableFolder(directory);
    }
}
