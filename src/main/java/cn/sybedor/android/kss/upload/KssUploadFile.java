/*
 * Wraps a local file for upload; its size is read once here, and each stream getter opens a new
 * stream that the caller must close.
 */
package cn.sybedor.android.kss.upload;

import cn.sybedor.android.utils.RandomInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A local file to upload, with its size.
 */
public class KssUploadFile {
    public final File file;
    public final long fileSize;

    public KssUploadFile(File file) {
        this.file = file;
        // A later change to the file leaves this value stale, and File.length() gives 0 for a
        // missing file.
        this.fileSize = file.length();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public RandomInputStream getRandomFileInputStream() throws IOException {
        // A read-only RandomAccessFile underneath, so the caller can seek to a part of the file
        // before sending it.
        return new RandomInputStream(file);
    }
}
