/*
 * Turns a ParcelFileDescriptor into an input stream whose read methods return decrypted bytes of a
 * secret-album file. The nested Builder opens or takes the descriptor, collects a key, crypt mode
 * and file size, and build() passes them to init, which creates a SecretDecryptCipher and wraps
 * the descriptor's own FileChannel once. All three read overloads and getChannel() go through that
 * wrapper, so decryption happens inside the channel's read. The stream must come from build() or
 * init() before any read, because the wrapper is null until then.
 */
package com.miui.gallery.secret;

import android.os.ParcelFileDescriptor;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * wrap ParcelFileDescriptor to AutoCloseInputStream, besides add file decrypt ability.
 * 影像秘密相册相关:
 * - 解密实际为流处理，在FileChannle#read方法进行
 */
public class SecretDecryptFileInputStreamWrapper extends ParcelFileDescriptor.AutoCloseInputStream {

    /**
     * Set once by initChannel; it stays null until init runs.
     */
    public SecretDecryptFileChannelWrapper mChannelWrapper;

    public SecretDecryptFileInputStreamWrapper(ParcelFileDescriptor pfd) {
        super(pfd);
    }

    //购造方法抽离为构造器模式
    public static class Builder {
        /**
         * Created in each constructor, so the descriptor belongs to this stream from then on;
         * build() closes it when it rejects a zero size.
         */
        public SecretDecryptFileInputStreamWrapper wrapper;

        public byte[] secretKey = null;
        public ISecretCipher.CryptMode decryptMode = ISecretCipher.CryptMode.FULL;

        /**
         * The descriptor constructor leaves this at 0, so its callers must call fileSize() or
         * build() throws; the path constructor fills it from File.length().
         */
        public long fileSize;

        public Builder(ParcelFileDescriptor pfd) {
            wrapper = new SecretDecryptFileInputStreamWrapper(pfd);
        }

        public Builder(String filePath) throws IOException {
            File file = new File(filePath);
            // Missing paths and directories are rejected before any descriptor is opened.
            if (!file.exists() || file.isDirectory()) {
                throw new IOException("file invalidate");
            }

            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(filePath),
                    ParcelFileDescriptor.MODE_READ_ONLY);

            if (pfd == null) {
                throw new IOException("ParcelFileDescriptor invalidate");
            }

            wrapper = new SecretDecryptFileInputStreamWrapper(pfd);
            fileSize = file.length();
        }

        public Builder secretKey(byte[] key) {
            secretKey = key;
            return this;
        }

        public Builder decryptMode(ISecretCipher.CryptMode mode) {
            decryptMode = mode;
            return this;
        }

        public Builder isVideo(boolean isVideo) {
            // Video maps to HEADER and anything else to FULL; this overwrites an earlier
            // decryptMode() call, so the last call wins.
            decryptMode = isVideo ? ISecretCipher.CryptMode.HEADER : ISecretCipher.CryptMode.FULL;
            return this;
        }

        public Builder fileSize(long size) {
            fileSize = size;
            return this;
        }

        public SecretDecryptFileInputStreamWrapper build() throws IOException {
            if(wrapper == null) {
                DefaultLogger.e(TAG, "wrapper null!");
                throw new IOException();
            }

            //check secretKey
            if(secretKey==null || secretKey.length != 16) {
                DefaultLogger.i(TAG, "wrong format key, use local key instead");
                secretKey = CloudUtils.SecretAlbumUtils.getLocalSecretKey();
            }

            if (fileSize == 0) {
                DefaultLogger.e(TAG, "fileSize can't be zero");
                // The descriptor is closed before throwing, since the caller never receives the
                // wrapper that owns it.
                wrapper.close();
                throw new IOException();
            }

            wrapper.init(secretKey, decryptMode, fileSize);

            return wrapper;
        }
    }

    /**
     * Called by build() once the key, mode and size have passed their checks.
     */
    public void init(byte[] key, ISecretCipher.CryptMode mode, long fileSize) {
        SecretDecryptCipher cipher = new SecretDecryptCipher(key, mode, fileSize);
        initChannel(cipher);
    }


    @Override
    public int read() throws IOException {
        byte[] ret = {0};
        // A one-byte buffer is read through the decrypting channel, and -1 at end of data is
        // passed straight through.
        if (getChannel().read(ByteBuffer.wrap(ret)) == -1) {
            return -1;
        }

        /*
         * Convert signed to unsigned.
         * Byte is sign always signed type,e.g.:
         * the range -128~127 and char byte store value 0x80, you will think -128 but not 128!
         * and you will get ascii code error if you convert byte to char directly, which causing string broken!
         */
        return ret[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return getChannel().read(ByteBuffer.wrap(b));
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int size;
        // Decrypted bytes land in a temporary len-byte array and are then copied to b at off; a
        // result of 0 or -1 skips the copy. For example, off=4 and len=8 with 5 bytes read fills
        // b[4] through b[8].
        byte[] ret = new byte[len];

        size = getChannel().read(ByteBuffer.wrap(ret));
        if(size > 0) {
            System.arraycopy(ret, 0 , b, off, size);
        }
        return size;
    }

    @Override
    public FileChannel getChannel() {
        // Returns the decrypting wrapper rather than the raw channel, so callers that seek or read
        // through getChannel() also get plaintext.
        return mChannelWrapper;
    }

    //wrap the underlying file channel once with the decrypting channel
    public final void initChannel(SecretDecryptCipher cipher) {
        // Only the first call wraps the channel, and later calls keep the existing cipher;
        // super.getChannel() is the descriptor's raw FileChannel, which the wrapper reads from.
        if (mChannelWrapper == null) {
            FileChannel fileChannel = super.getChannel();
            mChannelWrapper = new SecretDecryptFileChannelWrapper(fileChannel, cipher);
        }
    }

    private static final String TAG = "SecretDecryptFileInputStreamWrapper";
}
