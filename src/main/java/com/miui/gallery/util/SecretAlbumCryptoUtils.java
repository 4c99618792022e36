package com.miui.gallery.util;

/**
 * Decrypts a file of the secret album into a plain copy, with the item's secret key. Written from its callers
 * (the burst page saving secret shots).
 */
public class SecretAlbumCryptoUtils {
    private SecretAlbumCryptoUtils() {
    }

    /**
     * Writes the plain content of the encrypted file at srcPath to destPath (images and videos share the secret
     * album's cipher); false when the key is unusable or the file can't be read or written.
     */
    public static boolean decrypt(String srcPath, String destPath, boolean isVideo, byte[] key) {
        return CryptoUtil.decryptFile(srcPath, destPath, key);
    }
}
