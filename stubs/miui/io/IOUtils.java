package miui.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the vendor SDK's I/O helpers: the one that the extensions call, reading a whole
 * file as UTF-8 text.
 */
public final class IOUtils {
    private IOUtils() {
    }

    public static String readFileAsString(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
