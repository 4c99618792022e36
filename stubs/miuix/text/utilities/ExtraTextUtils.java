package miuix.text.utilities;

/**
 * Stand-in for the vendor UI SDK's text helper (miuix.text.utilities), which no registry serves: bytes as
 * lower-case hex, two digits a byte.
 */
public class ExtraTextUtils {
    private ExtraTextUtils() {
    }

    public static String toHexReadable(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
