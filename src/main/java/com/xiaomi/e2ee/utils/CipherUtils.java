/*
 * Builds AES ciphers for the two encryption layers. A record key, itself wrapped with the app key
 * under AES/GCM, is used with AES/CTR to encrypt or decrypt file content. Keys and IVs arrive as
 * URL-safe unpadded Base64 strings, and provider or parameter failures are all reported as
 * E2EEException code -600.
 */
package com.xiaomi.e2ee.utils;

import android.security.keystore.KeyProperties;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.appkey.KeyEntry;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils
{
    /**
     * Unwraps the record key first, from the cache or through the app key of the given version, so
     * this may block on the remote key service.
     */
    public static Cipher getDecodeFileCipher(KeyEntry keyEntry, int mode) throws E2EEException, InterruptedException
    {
        // 先用appKey对记录秘钥解密
        String decryptRecordKey = RecordKeyHelper.getDecryptRecordKey(keyEntry.encryptedRecordKey, keyEntry.recordIV, keyEntry.appKeyVersion);
        // The record IV serves both as the GCM nonce for the key and as the CTR counter for the
        // content.
        return getDecodeFileCipher(decryptRecordKey, keyEntry.recordIV, mode);
    }

    public static Cipher getDecodeFileCipher(String key, String iv, int mode) throws E2EEException
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(E2EECommonUtils.decode(key), KeyProperties.KEY_ALGORITHM_AES);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(E2EECommonUtils.decode(iv));
            // CTR needs no padding and its output matches its input length, which lets a stream
            // decrypt arbitrarily sized chunks.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, secretKeySpec, ivParameterSpec);

            return cipher;
        }
        catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e)
        {
            throw new E2EEException(-600, e);
        }
    }

    /**
     * Encryption passes the nonce as a plain IvParameterSpec, while decryption uses
     * GCMParameterSpec with a 128-bit tag length.
     */
    public static Cipher getDecodeRecordKeyCipher(String appKey, String recordIV, int mode) throws E2EEException
    {
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(E2EECommonUtils.decode(appKey), KeyProperties.KEY_ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE)
            {
                cipher.init(mode, secretKeySpec, new IvParameterSpec(E2EECommonUtils.decode(recordIV)));
            }
            else
            {
                cipher.init(mode, secretKeySpec, new GCMParameterSpec(128, E2EECommonUtils.decode(recordIV)));
            }

            return cipher;
        }
        catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new E2EEException(-600, e);
        }
    }
}
