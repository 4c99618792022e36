package com.miui.gallery.util;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a video's attributes once, through the metadata retriever that initMediaMetaDataRetriever gives (a
 * subclass hands one that reads through a decrypting source). Written from its callers: the scanner asks for the
 * MIME type.
 */
public class VideoAttrsReader {
    private final String mMimeType;

    public VideoAttrsReader(String path) throws IOException {
        MediaMetadataRetriever retriever = initMediaMetaDataRetriever(path);
        if (retriever == null) {
            throw new IOException("can't read video attributes of " + path);
        }
        try {
            mMimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (RuntimeException e) {
            throw new IOException("can't read video attributes of " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing left to free
            }
        }
    }

    /** The retriever that reads the file at path; null when it can't be opened. */
    public MediaMetadataRetriever initMediaMetaDataRetriever(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever;
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing left to free
            }
            return null;
        }
    }

    public String getMimeType() {
        return mMimeType;
    }
}
