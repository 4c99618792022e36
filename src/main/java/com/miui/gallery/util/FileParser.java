package com.miui.gallery.util;

import android.content.Context;

import com.miui.gallery.GalleryApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the server-controlled list that ServerControlledListGetter downloaded into the app's private file
 * server_controlled_list.txt; no file yet gives no stream, so the list keeps its defaults.
 */
class FileParser extends ServerControlledListParser {
    @Override
    protected InputStream getInputStream() throws IOException {
        Context context = GalleryApp.sGetAndroidContext();
        File file = context.getFileStreamPath(SERVER_CONTROLLED_LIST_FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        return context.openFileInput(SERVER_CONTROLLED_LIST_FILE_NAME);
    }
}
