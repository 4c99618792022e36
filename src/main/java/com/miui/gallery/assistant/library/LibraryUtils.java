package com.miui.gallery.assistant.library;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded algorithm libraries live.
 */
public class LibraryUtils {
    private LibraryUtils() {
    }

    /**
     * The app's private folder of downloaded libraries.
     */
    public static String getLibraryDirPath(Context context) {
        return new File(context.getFilesDir(), "libraries").getAbsolutePath();
    }
}
