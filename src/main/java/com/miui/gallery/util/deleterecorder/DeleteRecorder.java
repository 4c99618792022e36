package com.miui.gallery.util.deleterecorder;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;

/** Keeps the gallery's delete records in its entity database (table DeleteRecord). */
public class DeleteRecorder {
    private static final String TAG = "DeleteRecorder";
    private static final DeleteRecorder INSTANCE = new DeleteRecorder();

    public static DeleteRecorder getInstance() {
        return INSTANCE;
    }

    /** Records the deletes in one transaction; null or no records record nothing. */
    public void record(DeleteRecord... records) {
        if (records == null || records.length == 0) {
            return;
        }
        int count = GalleryEntityManager.getInstance().insert(Arrays.asList(records));
        DefaultLogger.d(TAG, "recorded %d of %d deletes", count, records.length);
    }
}
