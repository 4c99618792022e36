/*
 * Writes an input stream to a target file, encrypting either all of it (FULL) or only its leading
 * bytes (HEADER). The Builder checks the mode, path and stream, falls back to the local key, and
 * calls init, which builds the Cipher through CryptoUtil. write() opens the target, runs the
 * mode's handler, and closes both the output and the source stream in its finally block. An
 * IOException deletes the partial file and returns null, so callers check for null rather than
 * catching.
 */
package com.miui.gallery.secret;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.CryptoUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class SecretFileEncryptWriter {

    public Cipher mEncryptCipher;
    public byte[] mSecretKey;

    public InputStream mOriginDataInputStream;
    public String mTargetFilePath;

    public ISecretCipher.CryptMode mEncryptMode;

    /**
     * Stores the state write() needs; the Cipher is created here once and used only by the FULL
     * path.
     */
    public final void init(byte[] secretKey, ISecretCipher.CryptMode encryptMode,
                      String targetFilePath, InputStream originDataInputStream) {
        mEncryptMode = encryptMode;
        mEncryptCipher = CryptoUtil.getEncryptCipher(secretKey);
        mSecretKey = secretKey;
        mTargetFilePath = targetFilePath;
        mOriginDataInputStream = originDataInputStream;
    }

    /**
     * @return if write success return targetFilePath;if write fail return null.
     */
    public String write() {
        // The finally block closes the source stream on every path, so the writer takes ownership
        // of it.
        OutputStream os = null;

        try {
             // With default options, Files.newOutputStream creates the file or truncates an
             // existing one.
             os = Files.newOutputStream(new File(mTargetFilePath).toPath());
             if (mEncryptMode == ISecretCipher.CryptMode.FULL) {
                 handleWriteForFullEncrypt(mOriginDataInputStream, os);
             } else if (mEncryptMode == ISecretCipher.CryptMode.HEADER) {
                 handleWriteForHeaderEncrypt(mOriginDataInputStream, os);
             } else {
                 DefaultLogger.e(TAG, "invalidate encryptMode to write");
                 // Returns null here, and the finally block still closes both streams.
                 return null;
             }

            return mTargetFilePath;
        } catch (IOException e) {
            // The partial file is deleted so that it does not stay on disk.
            new File(mTargetFilePath).delete();
            DefaultLogger.e(TAG, "write %s fail => ", e);
            return null;
        } finally {
            BaseMiscUtil.closeSilently(os);
            BaseMiscUtil.closeSilently(mOriginDataInputStream);
        }
    }

    public final void handleWriteForFullEncrypt(InputStream ins, OutputStream os) throws IOException {
        CipherInputStream cis = null;

        try {
            // CipherInputStream encrypts as it reads and finishes the cipher, including padding,
            // when the source ends.
            cis = new CipherInputStream(ins, mEncryptCipher);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = cis.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            // Closing the CipherInputStream also closes ins; write() closes it again silently
            // afterwards.
            BaseMiscUtil.closeSilently(cis);
        }
    }

    // Only the first 1024 bytes (or a smaller header for short input) are encrypted; the rest is copied as is.
    public final void handleWriteForHeaderEncrypt(InputStream ins, OutputStream os) throws IOException {
        byte[] temp = new byte[1024];
        int length;
        boolean isHeaderWitten = false;

        // Collects bytes until 1024 are available, and is set to null once the header is out.
        List<Byte> byteList = new ArrayList<>();

        while ((length = ins.read(temp)) != -1) {
            if (isHeaderWitten) {
                os.write(temp, 0, length);
                continue;
            }

            for (int i = 0; i < length; i++) {
                byteList.add(temp[i]);
            }

            // Example: reads of 600 and then 600 bytes give 1200 buffered bytes, so the first 1024
            // are encrypted and written, the next 176 follow as plain bytes, and every later read
            // is copied directly.
            if (byteList.size() >= 1024) {
                byte[] header = new byte[1024];
                byte[] body = new byte[byteList.size() - 1024];

                for (int i = 0; i < byteList.size(); i++) {
                    if (i < 1024) {
                        header[i] = byteList.get(i);
                    } else {
                        body[i - 1024] = byteList.get(i);
                    }
                }

                byte[] encodedHeader = CryptoUtil.encrypt(header, mSecretKey);
                if (encodedHeader == null) {
                    // A failed header encryption aborts, and write() then deletes the partial
                    // file.
                    throw new IOException("encrypt header fail");
                }
                os.write(encodedHeader, 0, encodedHeader.length);
                if (body.length > 0) {
                    os.write(body, 0, body.length);
                }

                isHeaderWitten = true;
                // Safe because the isHeaderWitten check runs before any later use of the list.
                byteList = null;
            }
        }

        if (!isHeaderWitten) {
            // Input shorter than 1024 bytes gets a header length chosen by
            // CryptoUtil.getEncryptedHeaderSize for its total length, and the rest is written
            // plain.
            int headerSize = CryptoUtil.getEncryptedHeaderSize(byteList.size());
            byte[] header = new byte[headerSize];
            byte[] body = new byte[byteList.size() - headerSize];

            for (int i = 0; i < byteList.size(); i++) {
                if (i < headerSize) {
                    header[i] = byteList.get(i);
                } else {
                    body[i - headerSize] = byteList.get(i);
                }
            }

            byte[] encodedHeader = CryptoUtil.encrypt(header, mSecretKey);
            if (encodedHeader != null) {
                os.write(encodedHeader, 0, encodedHeader.length);
            }
            if (body.length > 0) {
                os.write(body, 0, body.length);
            }
        }

        os.flush();
    }

    public static class Builder {
        public InputStream ins;
        public String targetFilePath;
        /**
         * There is no setter, so the local key is used unless this field is assigned directly.
         */
        public byte[] secretKey = null;

        /**
         * There is no default, so isVideo() must be called or build() throws.
         */
        public ISecretCipher.CryptMode encryptMode;

        public Builder targetFilePath(String path) {
            targetFilePath = path;
            return this;
        }

        public Builder isVideo(boolean isVideo) {
            encryptMode = isVideo ? ISecretCipher.CryptMode.HEADER : ISecretCipher.CryptMode.FULL;
            return this;
        }

        public Builder fromInputStream(InputStream is) {
            ins = is;
            return this;
        }

        public SecretFileEncryptWriter build() throws IOException {
            // A missing or wrong-length key is replaced with the local secret key instead of
            // failing.
            if (secretKey == null || secretKey.length != 16) {
                DefaultLogger.e(TAG, "wrong format key for builder");
                secretKey = CloudUtils.SecretAlbumUtils.getLocalSecretKey();
            }

            if (encryptMode == null) {
                throw new IOException("Illegal encrypt mode " + encryptMode);
            }

            if (StringUtils.isEmpty(targetFilePath)) {
                throw new IOException("Illegal targetFilePath " + targetFilePath);
            }

            if (ins == null) {
                throw new IOException("Invalidate inputStream for builder");
            }

            SecretFileEncryptWriter writer = new SecretFileEncryptWriter();
            writer.init(secretKey, encryptMode, targetFilePath, ins);

            return writer;
        }
    }

    private static final String TAG = "SecretFileEncryptWriter";
}
