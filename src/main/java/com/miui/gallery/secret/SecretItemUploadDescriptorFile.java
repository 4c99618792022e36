/*
 * Upload descriptor for secret-album items that hands the uploader a decrypting stream instead of
 * the raw encrypted file. The key and the video flag stored at construction choose the key and the
 * HEADER or FULL decrypt mode of each stream opened.
 */
package com.miui.gallery.secret;

import android.os.ParcelFileDescriptor;

import cn.sybedor.android.kss.upload.UploadDescriptorFile;

import java.io.FileInputStream;
import java.io.IOException;

public class SecretItemUploadDescriptorFile extends UploadDescriptorFile {
    public final byte[] mSecretKey;
    public final boolean mIsVideo;

    public SecretItemUploadDescriptorFile(
            ParcelFileDescriptor pFd, String fileName, String sha1, long fileSize,
            byte[] key, boolean isVideo) {
        super(pFd, fileName, sha1, fileSize);
        mSecretKey = key;
        mIsVideo = isVideo;
    }

    @Override
    public FileInputStream openFileInputStream() throws IOException {
        // A duplicate of the descriptor is wrapped, so closing the returned stream leaves the
        // stored pFd open for later opens.
        SecretDecryptFileInputStreamWrapper wrapper = new SecretDecryptFileInputStreamWrapper.Builder(pFd.dup())
                .decryptMode(mIsVideo ? ISecretCipher.CryptMode.HEADER : ISecretCipher.CryptMode.FULL)
                .secretKey(mSecretKey)
                .fileSize(fileSize)
                .build();
        // A duplicated descriptor shares its file offset with the original, so the channel is
        // rewound to start each upload from the beginning.
        wrapper.getChannel().position(0);
        return wrapper;
    }
}
