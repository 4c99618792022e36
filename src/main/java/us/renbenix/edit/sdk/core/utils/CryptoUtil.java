package us.renbenix.edit.sdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the SDK licence (EDIT_SDK_KEY in the manifest): Base64 text, Triple-DES (ECB, PKCS5) under
 * the 24-byte key given, to the licence JSON. Any fault (no licence, bad text, wrong key) throws.
 */
public class CryptoUtil {

    public static String decrypt(String encrypted, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
