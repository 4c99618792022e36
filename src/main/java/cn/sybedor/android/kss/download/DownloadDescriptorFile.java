package cn.sybedor.android.kss.download;

import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A download target given by an open, writable descriptor.
 */
public class DownloadDescriptorFile {
    public final ParcelFileDescriptor pFd;

    public DownloadDescriptorFile(ParcelFileDescriptor pFd) {
        this.pFd = pFd;
    }

    /** A new stream that writes the content from its start; closing it leaves pFd open. */
    public FileOutputStream openFileOutputStream() throws IOException {
        FileOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pFd.dup());
        out.getChannel().position(0);
        out.getChannel().truncate(0);
        return out;
    }
}
