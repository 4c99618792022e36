package cn.sybedor.android.kss;

import cn.sybedor.android.http.IKscDecoder;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.utils.CipherUtils;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

/**
 * Codes a transfer's bytes with the end-to-end file cipher of a record key and IV (the e2ee
 * library's file cipher); mode is the Cipher mode (1: encrypt for an upload).
 */
public class E2EETransferDecoder implements IKscDecoder {
    public final Cipher mCipher;

    public E2EETransferDecoder(String recordKey, String recordIV, int mode) throws InvalidKeyException {
        try {
            mCipher = CipherUtils.getDecodeFileCipher(recordKey, recordIV, mode);
        } catch (E2EEException e) {
            throw new InvalidKeyException("Bad record key", e);
        }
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
