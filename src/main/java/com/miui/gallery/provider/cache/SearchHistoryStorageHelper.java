package com.miui.gallery.provider.cache;

import com.miui.gallery.GalleryApp;

import java.io.File;

/** Where the search history is kept: a JSON file in the app's files directory. */
public class SearchHistoryStorageHelper {
    public static final String HISTORY_FILE_NAME = "searchHistory.json";

    public static String getHistoryFilePath() {
        return new File(GalleryApp.sGetAndroidContext().getFilesDir(), HISTORY_FILE_NAME).getAbsolutePath();
    }
}
