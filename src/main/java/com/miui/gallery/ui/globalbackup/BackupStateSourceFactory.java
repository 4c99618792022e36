/*
 * Maps an integer backup type to its IBackUpDataSource implementation. Any type other than 0 or 1
 * logs a warning and returns null, so callers must check the result for null.
 */
package com.miui.gallery.ui.globalbackup;

import com.miui.gallery.ui.homewidget.google.GoogleBackupDataImpl;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveBackupSettingDataImpl;
import com.miui.gallery.util.logger.DefaultLogger;

public class BackupStateSourceFactory {
    // type 0: Google Photos, type 1: OneDrive
    public static IBackUpDataSource createBackupDataSource(int type) {
        if (type == 0) {
            return new GoogleBackupDataImpl();
        } else if (type == 1) {
            return new OneDriveBackupSettingDataImpl();
        }
        DefaultLogger.w("BackupStateSourceFactory", "type is wrong! try again!");
        return null;
    }
}
