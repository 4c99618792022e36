package miuix.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the vendor UI SDK's digest helper (miuix.security), which no registry serves: the digest of a
 * stream's bytes by the named algorithm (e.g. "SHA-1"), through the platform's MessageDigest.
 */
public class DigestUtils {
    private DigestUtils() {
    }

    public static byte[] get(InputStream in, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }
}
