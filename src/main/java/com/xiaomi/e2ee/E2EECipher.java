/*
 * Base for ciphers that transform a value of type T with a key entry and a Cipher mode; decrypt
 * fixes the mode to decryption.
 */
package com.xiaomi.e2ee;

import com.xiaomi.e2ee.appkey.KeyEntry;

import javax.crypto.Cipher;

public abstract class E2EECipher<T> {

    public abstract T decodeData(T source, KeyEntry keyEntry, int mode) throws E2EEException, InterruptedException;

    public T decrypt(T source, KeyEntry keyEntry) throws E2EEException, InterruptedException {
        return decodeData(source, keyEntry, Cipher.DECRYPT_MODE);
    }
}
