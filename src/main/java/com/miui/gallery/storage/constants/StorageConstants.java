package com.miui.gallery.storage.constants;

import android.os.Environment;

/** Folders of the gallery on the device's storage; RELATIVE_* are relative to a storage root. */
public class StorageConstants {
    /** Where bug-report dumps of the gallery go. */
    public static final String ABSOLUTE_DIRECTORY_DEBUG_LOG =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIUI/debug_log/com.miui.gallery";

    /** The global trash bin: deleted files wait here, hidden, until they are recovered or purged. */
    public static final String RELATIVE_DIRECTORY_GLOBAL_TRASHBIN_ALBUM = "DCIM/.globalTrash";

    /**
     * Where the AI creations (pictures that the AI editor makes) are saved; its album is a creative album.
     * This build's choice of folder: no file names it.
     */
    public static final String RELATIVE_DIRECTORY_AI_CREATIVE = "DCIM/Creative";

    /** The albums that the user made: the cloud's owner folder. */
    public static final String RELATIVE_DIRECTORY_OWNER_ALBUM = "MIUI/Gallery/cloud/owner";

    /**
     * The gallery's algorithm data (e.g. the face cluster centres too large for the database); its
     * callers open it as a folder as it stands, so it is a full path under the app's external
     * files.
     */
    public static final String RELATIVE_PATH_ALGORITHM_DATA =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.miui.gallery/files/algorithm";
}
