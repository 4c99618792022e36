/*
 * Reads video attributes from an encrypted secret-album video by giving MediaMetadataRetriever a
 * decrypting data source that uses the local secret key, rather than the raw path.
 */
package com.miui.gallery.secret;

import android.media.MediaMetadataRetriever;

import com.miui.gallery.util.VideoAttrsReader;

import java.io.IOException;

public class SecretEncryptedVideoAttrsReader extends VideoAttrsReader {
    public SecretEncryptedVideoAttrsReader(String path) throws IOException {
       super(path);
    }

    @Override
    public MediaMetadataRetriever initMediaMetaDataRetriever(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(SecretEncryptedVideoDataSource.getForLocalSecretVideo(path));
        } catch (IOException e) {
            e.printStackTrace();
            // If the data source cannot be opened, the exception is swallowed and null is returned
            // instead of a retriever.
            metadataRetriever = null;
        }
        return metadataRetriever;
    }
}
