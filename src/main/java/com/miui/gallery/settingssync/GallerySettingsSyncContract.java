package com.miui.gallery.settingssync;

import java.util.List;

/** The gallery settings that move with the account's settings sync: each setting, and the list of them. */
public interface GallerySettingsSyncContract {
    interface SyncableSetting {
        /** Whether the setting goes out with the account's settings. */
        boolean isExport();

        String getName();

        String getValue();

        /** The switch as it is exported; null when it was never set and so exports nothing. */
        Boolean isEnabled();

        /** Takes a switch that came with the account's settings. */
        void writeValue(Boolean enabled, Object extra);
    }

    interface Repository {
        List<SyncableSetting> getSyncableSettings();
    }
}
