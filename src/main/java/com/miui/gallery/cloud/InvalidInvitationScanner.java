package com.miui.gallery.cloud;

import android.content.Context;

import com.miui.gallery.GalleryApp;

import java.util.Locale;

/**
 * Scanner to remove invalid invitation cache.
 *
 * Condition:
 * the cached serverId is not among the custom-status serverIds of the cloud table
 */
class InvalidInvitationScanner extends ScanWorkerThread.Scanner {
    @Override
    public void scan() {
        if (!mForceStop) {
            removeInvalidCacheOfInvitation();
        }
    }

    private static void removeInvalidCacheOfInvitation() {
        Context context = GalleryApp.sGetAndroidContext();
        // Deletes cache rows whose serverId is absent from the custom-status cloud rows. If that
        // set is empty, every cache row with a non-null serverId goes. A NULL in the subquery
        // makes NOT IN delete nothing.
        context.getContentResolver().delete(GalleryCloudUtils.CLOUD_CACHE_URI,
                String.format(Locale.US, "%s NOT IN (SELECT %s FROM %s WHERE %s='%s')",
                        "serverId",
                        "serverId",
                        "cloud", "serverStatus",
                        "custom"), null);
    }
}
