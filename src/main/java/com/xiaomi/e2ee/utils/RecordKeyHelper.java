/*
 * Creates, wraps and unwraps the 256-bit AES record keys that protect file content. Wrapping
 * encrypts the record key under an app key with AES/GCM. It then appends a 4-byte CRC32 of the
 * plaintext key and Base64-encodes the result. A shared LRU cache maps each wrapped string to its
 * plaintext key, so keys wrapped or unwrapped in this process skip the remote app-key lookup.
 */
package com.xiaomi.e2ee.utils;

import android.security.keystore.KeyProperties;
import android.util.LruCache;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.appkey.AppKeyInfo;
import com.xiaomi.e2ee.appkey.AppKeyServiceManager;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class RecordKeyHelper
{
    /**
     * Holds at most 200 entries; the least recently used entry is evicted first, and its key is
     * then recovered through the app-key service.
     */
    public final static LruCache<String, String> sRecordKeyCache = new LruCache<>(200);

    /**
     * Returns the raw key bytes as URL-safe unpadded Base64, the form the other methods decode.
     */
    public static String getRecordKey() throws E2EEException
    {
        try
        {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            keyGenerator.init(256);
            SecretKey secretKey = keyGenerator.generateKey();

            return E2EECommonUtils.encodeToString(secretKey.getEncoded());
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new E2EEException("NoSuchAlgorithmException happened when get record key", e);
        }
    }

    // 加密记录秘钥, 返回 encryptedRecordKey
    public static String getEncryptedRecordKey(String recordKey, String appKey, String recordIV) throws E2EEException
    {
        try
        {
            byte[] recordKeyBytes = E2EECommonUtils.decode(recordKey);
            byte[] encryptedRecordKey = CipherUtils.getDecodeRecordKeyCipher(appKey, recordIV, Cipher.ENCRYPT_MODE).doFinal(recordKeyBytes);
            // The checksum covers the plaintext key, not the ciphertext, and sits after the GCM
            // output.
            encryptedRecordKey = addEncryptedRecordKeySig(recordKeyBytes, encryptedRecordKey);

            String encryptedRecordKeyStr = E2EECommonUtils.encodeToString(encryptedRecordKey);

            // 缓存加密秘钥，使decrypt的时候能够快速获取，不需要解密
            sRecordKeyCache.put(encryptedRecordKeyStr, recordKey);
            return encryptedRecordKeyStr;
        }
        catch (BadPaddingException | IllegalBlockSizeException e)
        {
            throw new E2EEException(e);
        }
    }

    // 解密记录秘钥，返回 recordKey
    public static String getDecryptRecordKey(String encryptedRecordKey, String recordIV, long appKeyVersion) throws E2EEException, InterruptedException
    {
        // 尝试从缓存中获取recordKey
        String recordKey = sRecordKeyCache.get(encryptedRecordKey);
        if (recordKey != null)
        {
            return recordKey;
        }

        try
        {
            // 根据appKeyVersion获取对应的appKey
            AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKeyInfo(appKeyVersion);
            String appKey = appKeyInfo.decryptAppKey;

            // The 4 checksum bytes are removed before decryption and are not compared with the
            // result.
            byte[] encryptedRecordKeyBytes = getEncryptedRecordeKeyWithoutSign(encryptedRecordKey);

            byte[] recordKeyBytes = CipherUtils.getDecodeRecordKeyCipher(appKey, recordIV, Cipher.DECRYPT_MODE).doFinal(encryptedRecordKeyBytes);
            recordKey = E2EECommonUtils.encodeToString(recordKeyBytes);

            sRecordKeyCache.put(encryptedRecordKey, recordKey);
            return recordKey;
        }
        catch (BadPaddingException | IllegalBlockSizeException e)
        {
            // A GCM tag mismatch arrives as AEADBadTagException, a BadPaddingException subclass,
            // and so also ends up here.
            throw new E2EEException(e);
        }
    }

    // 去掉末尾四字节签名
    public static byte[] getEncryptedRecordeKeyWithoutSign(String encryptedRecordKey)
    {
        byte[] encryptedRecordKeyBytes = E2EECommonUtils.decode(encryptedRecordKey);
        // Input that decodes to fewer than 4 bytes gives copyOfRange a start after its end, which
        // throws IllegalArgumentException.
        return Arrays.copyOfRange(encryptedRecordKeyBytes, 0, encryptedRecordKeyBytes.length - 4);
    }

    public static byte[] addEncryptedRecordKeySig(byte[] recordKey, byte[] encryptedData)
    {
        CRC32 crc32 = new CRC32();
        crc32.update(recordKey);
        long crc32Value = crc32.getValue();

        // The CRC is written big-endian; for 0x1A2B3C4D the appended bytes are 1A 2B 3C 4D.
        byte[] crc32Bytes = new byte[4];
        crc32Bytes[0] = (byte)((crc32Value >> 24) & 0xFF);
        crc32Bytes[1] = (byte)((crc32Value >> 16) & 0xFF);
        crc32Bytes[2] = (byte)((crc32Value >> 8) & 0xFF);
        crc32Bytes[3] = (byte)(crc32Value & 0xFF);

        byte[] r = new byte[encryptedData.length + crc32Bytes.length];
        System.arraycopy(encryptedData, 0, r, 0, encryptedData.length);
        System.arraycopy(crc32Bytes, 0, r, encryptedData.length, crc32Bytes.length);

        return r;
    }
}
