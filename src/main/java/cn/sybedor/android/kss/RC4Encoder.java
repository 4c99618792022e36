package cn.sybedor.android.kss;

import cn.sybedor.android.http.IKscDecoder;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Codes a transfer's bytes with RC4 under the store's secure key; RC4 is its own inverse, so the
 * same coder encodes and decodes.
 */
public class RC4Encoder implements IKscDecoder {
    public final Cipher mCipher;

    public RC4Encoder(byte[] key) throws InvalidKeyException {
        try {
            mCipher = Cipher.getInstance("ARCFOUR");
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException("RC4 is not available", e);
        }
        mCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
    }

    @Override
    public void decode(byte[] data, int offset, int length) {
        try {
            mCipher.update(data, offset, length, data, offset);
        } catch (ShortBufferException e) {
            throw new IllegalStateException(e);
        }
    }
}
