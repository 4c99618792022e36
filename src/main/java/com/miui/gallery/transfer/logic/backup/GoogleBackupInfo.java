/*
 * Pairs a backup type code with an untyped intent payload; toString shows only the type, turned
 * into text by GoogleSyncUtils.getBackupString.
 */
package com.miui.gallery.transfer.logic.backup;

import com.miui.gallery.transfer.GoogleSyncUtils;

public class GoogleBackupInfo {
    // backup type
    public int type;

    public Object intent;

    public GoogleBackupInfo(int type, Object intent) {
        this.type = type;
        this.intent = intent;
    }

    @Override
    public String toString() {
        return "GoogleBackupInfo{" +
                "type=" + GoogleSyncUtils.getBackupString(type) +
                '}';
    }
}
