package com.miui.gallery.util.uil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache of byte blobs by a long key in one file ("path.cache"): each insert appends a record (key, length, bytes)
 * and the newest record of a key wins; the index of keys to records is read from the file when it opens. The file
 * starts with a version; a file of another version, a damaged one or a reset open starts empty, and a file that
 * would pass its entry or byte limit is emptied before the insert. Written from its caller
 * (util.photoview.TileBlobCache, which keeps decoded tiles of large photos).
 */
public class BlobCache implements Closeable {
    private static final int MAGIC = 0x424c4f42;
    private static final int HEADER = 8;
    private static final int RECORD_HEADER = 12;

    /** A lookup: the key to find, and where the blob lands (buffer, grown as needed) and its length (0 on a miss). */
    public static class LookupRequest {
        public long key;
        public byte[] buffer;
        public int length;
    }

    private final RandomAccessFile mFile;
    private final int mMaxEntries;
    private final long mMaxBytes;
    private final int mVersion;
    private final Map<Long, long[]> mIndex = new HashMap<>();

    public BlobCache(String path, int maxEntries, int maxBytes, boolean reset, int version) throws IOException {
        mMaxEntries = maxEntries;
        mMaxBytes = maxBytes;
        mVersion = version;
        mFile = new RandomAccessFile(path + ".cache", "rw");
        if (reset || !readIndex()) {
            clear();
        }
    }

    private boolean readIndex() throws IOException {
        if (mFile.length() < HEADER) {
            return false;
        }
        mFile.seek(0);
        if (mFile.readInt() != MAGIC || mFile.readInt() != mVersion) {
            return false;
        }
        long position = HEADER;
        long end = mFile.length();
        while (position + RECORD_HEADER <= end) {
            mFile.seek(position);
            long key = mFile.readLong();
            int length = mFile.readInt();
            if (length < 0 || position + RECORD_HEADER + length > end) {
                return false;
            }
            mIndex.put(key, new long[]{position + RECORD_HEADER, length});
            position += RECORD_HEADER + length;
        }
        return position == end;
    }

    private void clear() throws IOException {
        mIndex.clear();
        mFile.setLength(0);
        mFile.seek(0);
        mFile.writeInt(MAGIC);
        mFile.writeInt(mVersion);
    }

    public synchronized void insert(long key, byte[] data) throws IOException {
        if (data == null || RECORD_HEADER + data.length + HEADER > mMaxBytes) {
            return;
        }
        if (mFile.length() + RECORD_HEADER + data.length > mMaxBytes
                || (!mIndex.containsKey(key) && mIndex.size() >= mMaxEntries)) {
            clear();
        }
        long position = mFile.length();
        mFile.seek(position);
        mFile.writeLong(key);
        mFile.writeInt(data.length);
        mFile.write(data);
        mIndex.put(key, new long[]{position + RECORD_HEADER, data.length});
    }

    /** Fills the request's buffer with the key's blob; false (length 0) when the key is not cached. */
    public synchronized boolean lookup(LookupRequest request) throws IOException {
        long[] record = mIndex.get(request.key);
        if (record == null) {
            request.length = 0;
            return false;
        }
        int length = (int) record[1];
        if (request.buffer == null || request.buffer.length < length) {
            request.buffer = new byte[length];
        }
        mFile.seek(record[0]);
        mFile.readFully(request.buffer, 0, length);
        request.length = length;
        return true;
    }

    @Override
    public synchronized void close() {
        try {
            mFile.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Deletes the cache file of this path. */
    public static void deleteFiles(String path) {
        new File(path + ".cache").delete();
    }
}
