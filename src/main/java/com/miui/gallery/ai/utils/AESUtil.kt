/*
 * Wraps the JCE AES/GCM/NoPadding cipher: callers build a key from raw bytes and a GCM spec from
 * an IV, then pass both to encrypt.
 */
package com.miui.gallery.ai.utils

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESUtil {
    companion object {

        fun loadKey(key: ByteArray): SecretKey {
            return SecretKeySpec(key, "AES")
        }

        /**
         * Tag length is 128 bits, so encrypt output is the ciphertext followed by a 16-byte
         * authentication tag.
         */
        fun loadGCMParameterSpec(iv: ByteArray): GCMParameterSpec {
            return GCMParameterSpec(128, iv)
        }

        fun encrypt(originText: ByteArray, secretKey: SecretKey, gcmParameterSpec: GCMParameterSpec): ByteArray {
            return doEncryptOrDecrypt(originText, secretKey, gcmParameterSpec, true)
        }

        private fun doEncryptOrDecrypt(
            bytes: ByteArray,
            key: SecretKey,
            iv: GCMParameterSpec,
            isEncrypt: Boolean
        ): ByteArray {
            try {
                val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                val opmode = if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
                cipher.init(opmode, key, iv)
                return cipher.doFinal(bytes)
            } catch (e: Exception) {
                // Any cipher failure, such as a key that is not 16, 24 or 32 bytes long, surfaces
                // as an unchecked RuntimeException that carries the mode flag.
                throw RuntimeException("doEncryptOrDecrypt exception $isEncrypt", e)
            }
        }
    }
}
