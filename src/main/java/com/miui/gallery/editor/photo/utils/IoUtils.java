package com.miui.gallery.editor.photo.utils;

import java.io.File;
import java.io.IOException;

/**
 * The editor's file helpers: an archive unzipped into a folder, a failure thrown.
 */
public class IoUtils {
    public static void unzip(File src, File dst) throws IOException {
        if (!com.miui.gallery.util.IoUtils.unzip(src, dst)) {
            throw new IOException("unzip " + src + " failed");
        }
    }
}
