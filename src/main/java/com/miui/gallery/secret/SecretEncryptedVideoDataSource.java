/*
 * Serves the decrypted bytes of a header-encrypted video to MediaDataSource consumers. The
 * constructor checks through FileOperation that the path is a regular file, opens it read-only,
 * and builds a HEADER-mode SecretDecryptCipher from the file length. readAt seeks to the requested
 * position, reads raw bytes, and lets the cipher write the plaintext into the caller's buffer.
 */
package com.miui.gallery.secret;

import android.media.MediaDataSource;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.storage.flow.CheckAction;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SecretEncryptedVideoDataSource extends MediaDataSource {
    public SecretDecryptCipher mCipher;
    public long mFileSize;
    public RandomAccessFile mFile;

    public SecretEncryptedVideoDataSource(String filePath, byte[] secretKey) throws IOException {
        try (FileOperation fileOperation = FileOperation.begin("SecretEncryptedVideoDataSource", "SecretEncryptedVideoDataSource")) {
            CheckAction action = fileOperation.checkAction(filePath);
            if (!action.run() || !action.getDocumentFile().isFile()) {
                throw new IOException("get document file error");
            }
        }
        mFile = new RandomAccessFile(filePath, "r");
        mFileSize = mFile.length();
        // The size given to the cipher is the length of the file on disk.
        mCipher = new SecretDecryptCipher(secretKey, ISecretCipher.CryptMode.HEADER, mFileSize);
    }

    public static SecretEncryptedVideoDataSource getForLocalSecretVideo(String filePath) throws IOException {
        return new SecretEncryptedVideoDataSource(filePath, CloudUtils.SecretAlbumUtils.getLocalSecretKey());
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (mFile == null) {
            return -1;
        }
        // The seek happens only when the pointer differs, so sequential reads skip it.
        if (mFile.getFilePointer() != position) {
            mFile.seek(position);
        }
        if (size == 0) {
            return 0;
        }

        byte[] temp = new byte[buffer.length];
        int len = mFile.read(temp, 0, size);

        // The pointer after the read marks the end offset of the chunk just read, and the cipher
        // receives it together with the byte count.
        long endPosition = mFile.getFilePointer();
        return mCipher.decrypt(temp, len, endPosition, buffer, offset);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        if (mFile != null) {
            mFile.close();
        }
        // After close, getSize() reports 0.
        mFileSize = 0;
    }


}
