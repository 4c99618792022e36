package us.renbenix.edit.sdk.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip helpers of the edit SDK. */
public class ZipUtils {

    /**
     * Unpacks the archive into targetDir, keeping its folders; an entry that would land outside
     * targetDir is skipped. Errors are logged, and what was unpacked stays.
     */
    public static boolean unzip(String zip, String targetDir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            File root = new File(targetDir).getCanonicalFile();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.toPath().startsWith(root.toPath())) {
                    SdkLog.e("Skip zip entry outside the target:" + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException e) {
            SdkLog.e("Unzip failed:" + zip + ", " + e.getMessage());
            return false;
        }
    }
}
