/*
 * Classifies files into attribute bits (1 directory, 2 hidden, 4 not image or video, 8 image, 16
 * video, 32 at or below the minimum size setting) and accepts a name only when none of its bits is
 * in the filter flags.
 */
package com.miui.gallery.StorageExplorer;

import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.AlbumUtils;

import java.io.File;
import java.io.FilenameFilter;

import miui.os.ExtraFileUtils;

public class MediaFileFilter implements FilenameFilter {
    /**
     * 38 is bits 2, 4 and 32: hidden files, non-media files and small files are rejected by
     * default.
     */
    private int mFilterFlags = 38;

    public void setFilterFlags(int flags) {
        // Masking with 63 keeps only the six attribute bits.
        this.mFilterFlags = flags & 63;
    }

    public boolean accept(File dir, String filename) {
        return accept(getFileAttributes(FileFactory.safeCreateFile(dir + File.separator + filename)));
    }

    public boolean accept(int attr) {
        // With flags 38, an image above the minimum size (attr 8) passes; a hidden directory (attr
        // 3) fails since 3 & 38 = 2.
        return (this.mFilterFlags & attr) == 0;
    }

    public static int getFileAttributes(FileFactory.CommonFile file) {
        int result = 0;
        if (file.isHidden() || file.getName().startsWith(".")) {
            result = 2;
        }
        if (file.isDirectory()) {
            result |= 1;
            if (FileFactory.isDirectoryHidden(file)) {
                result |= 2;
            }
        } else {
            String mimetype = StorageUtils.getMimeType(file.getPath());
            if (mimetype.startsWith("image")) {
                result |= 8;
            } else if (mimetype.startsWith("video")) {
                if (AlbumUtils.getInvalidVideoExtensions() != null && AlbumUtils.getInvalidVideoExtensions().length > 0) {
                    for (String extension : AlbumUtils.getInvalidVideoExtensions()) {
                        if (ExtraFileUtils.getExtension(file.getName()).equalsIgnoreCase(extension)) {
                            result |= 4;
                            // Returns before the size check, so such videos never get bit 32.
                            return result;
                        }
                    }
                }
                result |= 16;
            } else {
                result |= 4;
            }
            // The minimum size comes from a preference string parsed as a long; a file exactly at
            // that size counts as small.
            if (file.length() <= Long.parseLong(PreferenceHelper.sGetFilterMinSize())) {
                result |= 32;
            }
        }
        return result;
    }
}
