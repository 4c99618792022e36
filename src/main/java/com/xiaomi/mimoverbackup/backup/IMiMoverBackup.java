/*
 * Defines the operations a backup delegate provides: filling a bundle with backup information,
 * writing backup data to a descriptor, restoring from one, and cancelling.
 */
package com.xiaomi.mimoverbackup.backup;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public interface IMiMoverBackup {
    void getBackupInfo(Context context, Bundle bundle);

    void onBackup(Context context, ParcelFileDescriptor fd);

    void onRestore(Context context, ParcelFileDescriptor fd);

    void onCancel();
}
