package us.renbenix.edit.sdk.core.utils;

import java.io.File;
import java.io.IOException;

/**
 * Saves a finished make: the JPEG that the engine wrote to its temp file is copied to the caller's
 * file (editId). The owner is the make's input (a path, a bitmap or a buffer); nothing of it is kept.
 */
public class EditResultSaver {

    /** True when the made file was copied; false when the make left no file (a failed make). */
    public static boolean saveResult(Object owner, String editId, String madeFilePath) {
        if (madeFilePath == null || editId == null || !new File(madeFilePath).isFile()) {
            SdkLog.e("No made image to save for:" + editId);
            return false;
        }
        try {
            File target = new File(editId);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            FileUtils2.copyFile(new File(madeFilePath), target);
            return true;
        } catch (IOException e) {
            SdkLog.e("Save made image failed:" + editId + ", " + e.getMessage());
            return false;
        }
    }
}
