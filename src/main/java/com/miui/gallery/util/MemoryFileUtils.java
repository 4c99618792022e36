package com.miui.gallery.util;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Shared memory for handing large buffers to another process as a file descriptor. Written from its callers.
 */
public class MemoryFileUtils {

    private MemoryFileUtils() {
    }

    public static MemoryFile createMemoryFile(String name, int length) throws IOException {
        return new MemoryFile(name, length);
    }

    /**
     * A parcelable descriptor of the memory file's shared memory (a duplicate: the memory file keeps its own).
     * The platform keeps the memory file's descriptor behind a hidden method, so it is read by reflection.
     */
    public static ParcelFileDescriptor getParcelFileDescriptor(MemoryFile file) throws IOException {
        try {
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            method.setAccessible(true);
            FileDescriptor fd = (FileDescriptor) method.invoke(file);
            return ParcelFileDescriptor.dup(fd);
        } catch (ReflectiveOperationException e) {
            throw new IOException("no file descriptor for the memory file", e);
        }
    }
}
