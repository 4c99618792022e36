/*
 * Base64 helpers using the URL-safe, unpadded, unwrapped alphabet that every key and IV string
 * here shares. The file also makes 16-byte random IVs and shifts an IV to the CTR counter for a
 * byte offset.
 */
package com.xiaomi.e2ee.utils;

import java.security.SecureRandom;

public class E2EECommonUtils
{
    public static String encodeToString(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] decode(String data)
    {
        return Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String getRandomRecordIV()
    {
        int ivLength = 16;
        byte[] iv = new byte[ivLength];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(iv);

        return encodeToString(iv);
    }

    /**
     * Adds the block index startPos / 16 to the IV, treated as a big-endian number, so CTR
     * decryption can start mid-file; startPos should be a multiple of 16.
     */
    public static String calculateDecodeFileIV(long startPos, String recordIV)
    {
        byte[] iv = decode(recordIV);

        // 直接在iv上做修改
        int len = iv.length;
        int carry = (int) (startPos / 16);
        do
        {
            len --;
            carry += (iv[len] & 0xFF);
            iv[len] = (byte)carry;
            // Example: startPos 4096 gives 256; a last byte of 0x05 gives 261, stores 0x05 and
            // carries 1 into the next byte. Carry past the first byte is dropped.
            carry = carry >> 8;
        }
        while (len != 0);

        return encodeToString(iv);
    }
}
