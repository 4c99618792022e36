/*
 * Walks each cloud wait-upload directory depth-first and deletes the entries that the scanner's
 * delete filter lets through and that CloudUtils does not report as still needing upload. Nothing
 * runs if mForceStop is already set when scan starts.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.deprecated.Storage;

import java.io.File;

class WaitUploadFolderScanner extends ScanWorkerThread.Scanner {
    WaitUploadFolderScanner() {
    }

    public void scan() {
        if (!this.mForceStop) {
            cleanWaitUploadFolder();
        }
    }

    private void cleanWaitUploadFolder() {
        for (String file : Storage.getCloudWaitUploadFilePath()) {
            deleteWaitUploadFolder(new File(file));
        }
    }

    public static void deleteWaitUploadFolder(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles(ScanWorkerThread.Scanner.sNeedDeleteFilter);
            // A null listing returns before the directory itself is checked, so a directory that
            // cannot be listed is left in place.
            if (files == null) {
                return;
            }
            for (File f : files) {
                deleteWaitUploadFolder(f);
            }
        }
        // Children are handled before their parent, so a directory is only deleted after its own
        // contents have been processed.
        if (!CloudUtils.isFileNeedUpload(file.getAbsolutePath())) {
            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.FOLDER, file);
        }
    }
}
