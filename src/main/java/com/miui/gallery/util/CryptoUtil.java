package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secret album's file cipher, written from its callers (secret.SecretFileEncryptWriter, SecretDecryptCipher
 * and the cloud thumbnail downloader): AES with a 16-byte key. The callers need a cipher whose output is as long
 * as its input (a header of the file is decrypted chunk by chunk in place, and the encrypted file keeps the plain
 * file's size, from which both sides compute the header size), so it is AES in counter mode without padding; the
 * counter starts from a block derived from the key, since no call hands an IV on.
 */
public class CryptoUtil {
    private static final String TAG = "CryptoUtil";
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    /** Files that are only header-encrypted (videos) have this many bytes encrypted at most. */
    public static final int ENCRYPTED_HEADER_SIZE = 1024;

    private CryptoUtil() {
    }

    /** A cipher for mode (Cipher.ENCRYPT_MODE or DECRYPT_MODE) with this key; null when the key is unusable. */
    public static Cipher getCipher(byte[] key, int mode) {
        if (key == null || key.length != 16) {
            DefaultLogger.e(TAG, "getCipher: wrong key length %s", key == null ? -1 : key.length);
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterStart(key)));
            return cipher;
        } catch (GeneralSecurityException e) {
            DefaultLogger.e(TAG, e);
            return null;
        }
    }

    public static Cipher getEncryptCipher(byte[] key) {
        return getCipher(key, Cipher.ENCRYPT_MODE);
    }

    /** The number of leading bytes that a header-encrypted file of this size has encrypted. */
    public static int getEncryptedHeaderSize(long fileSize) {
        return (int) Math.max(0, Math.min(fileSize, ENCRYPTED_HEADER_SIZE));
    }

    /** The data encrypted with key; null on failure. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return doFinal(data, key, Cipher.ENCRYPT_MODE);
    }

    /** The data decrypted with key; null on failure. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return doFinal(data, key, Cipher.DECRYPT_MODE);
    }

    /** Writes srcPath fully encrypted with key to destPath; false (and no dest file) on failure. */
    public static boolean encryptFile(String srcPath, String destPath, byte[] key) {
        return transformFile(srcPath, destPath, key, Cipher.ENCRYPT_MODE);
    }

    /** Writes the fully encrypted srcPath decrypted with key to destPath; false (and no dest file) on failure. */
    public static boolean decryptFile(String srcPath, String destPath, byte[] key) {
        return transformFile(srcPath, destPath, key, Cipher.DECRYPT_MODE);
    }

    private static byte[] doFinal(byte[] data, byte[] key, int mode) {
        if (data == null) {
            return null;
        }
        Cipher cipher = getCipher(key, mode);
        if (cipher == null) {
            return null;
        }
        try {
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            DefaultLogger.e(TAG, e);
            return null;
        }
    }

    private static boolean transformFile(String srcPath, String destPath, byte[] key, int mode) {
        Cipher cipher = getCipher(key, mode);
        if (cipher == null || srcPath == null || destPath == null) {
            return false;
        }
        File dest = new File(destPath);
        try (InputStream in = new CipherInputStream(new FileInputStream(srcPath), cipher);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            DefaultLogger.e(TAG, "transform %s fail: %s", srcPath, e);
            dest.delete();
            return false;
        }
    }

    private static byte[] counterStart(byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key);
        // the low half counts the blocks
        for (int i = 8; i < 16; i++) {
            digest[i] = 0;
        }
        return digest;
    }
}
