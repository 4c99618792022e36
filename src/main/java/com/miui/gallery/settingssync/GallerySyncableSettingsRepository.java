/*
 * Supplies the fixed list of syncable settings, face then search, built once when the class loads;
 * each call returns that same shared list.
 */
package com.miui.gallery.settingssync;

import java.util.ArrayList;
import java.util.List;

public class GallerySyncableSettingsRepository implements GallerySettingsSyncContract.Repository {
    public static List<GallerySettingsSyncContract.SyncableSetting> sSyncableSettings = new ArrayList<>();

    static {
        sSyncableSettings.add(new FaceSetting());
        sSyncableSettings.add(new SearchSetting());
    }

    @Override
    public List<GallerySettingsSyncContract.SyncableSetting> getSyncableSettings() {
        return sSyncableSettings;
    }
}
