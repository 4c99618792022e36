package com.miui.gallery.assistant.library;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;

import java.io.File;

/**
 * One file of an algorithm library (a native library or a model), by its name in the library's folder
 * ({@link LibraryUtils#getLibraryDirPath}/library id/name).
 */
public class LibraryItem {
    public String mName;

    /** Whether the file is in the library's folder. */
    public boolean isExist(long libraryId) {
        if (TextUtils.isEmpty(mName)) {
            return false;
        }
        File dir = new File(LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext()), String.valueOf(libraryId));
        return new File(dir, mName).isFile();
    }
}
