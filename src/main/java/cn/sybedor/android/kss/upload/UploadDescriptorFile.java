package cn.sybedor.android.kss.upload;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * A file to upload given by an open descriptor, with its name, SHA-1 and size known beforehand.
 */
public class UploadDescriptorFile {
    public final ParcelFileDescriptor pFd;
    public final String fileName;
    public final String sha1;
    public final long fileSize;

    public UploadDescriptorFile(ParcelFileDescriptor pFd, String fileName, String sha1, long fileSize) {
        this.pFd = pFd;
        this.fileName = fileName;
        this.sha1 = sha1;
        this.fileSize = fileSize;
    }

    /** A new stream over the content from its start; closing it leaves pFd open. */
    public FileInputStream openFileInputStream() throws IOException {
        FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pFd.dup());
        in.getChannel().position(0);
        return in;
    }
}
