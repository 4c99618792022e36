package com.miui.gallery.secret.backup;

import com.xiaomi.mimoverbackup.backup.IMiMoverBackup;
import com.xiaomi.mimoverbackup.backup.MiMoverBackupServiceBase;

/**
 * The service that the phone mover binds to move the secret album: its messages (backup info, backup, restore,
 * result, cancel) run on {@link MiMoverSecretBackupImpl}.
 */
public class MiMoverSecretBackupService extends MiMoverBackupServiceBase {
    @Override
    public IMiMoverBackup getSecretBackupImpl() {
        return new MiMoverSecretBackupImpl();
    }
}
