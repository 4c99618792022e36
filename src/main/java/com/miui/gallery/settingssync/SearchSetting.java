/*
 * Syncs the local image search switch as the setting named search, with no string value. isEnabled
 * returns null until the switch has been set, so nothing is exported for a default. writeValue
 * skips null and, while the switch is unset, also skips false, leaving it unset instead of storing
 * an explicit off.
 */
package com.miui.gallery.settingssync;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.ui.AIAlbumStatusHelper;

public class SearchSetting implements GallerySettingsSyncContract.SyncableSetting {
    @Override
    public boolean isExport() {
        return true;
    }

    @Override
    public String getName() {
        return "search";
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public Boolean isEnabled() {
        if (!AIAlbumStatusHelper.isLocalSearchSet()) {
            return null;
        } else {
            return AIAlbumStatusHelper.isLocalSearchOpen(true);
        }
    }

    @Override
    public void writeValue(Boolean enabled, Object extra) {
        if (enabled == null) {
            return;
        }
        if (!AIAlbumStatusHelper.isLocalSearchSet() && !enabled) {
            //如果用户没有打开过搜图开关，且新设置是为关闭
            return;
        }

        AIAlbumStatusHelper.setLocalSearchStatus(GalleryApp.sGetAndroidContext(), enabled, false);
    }
}
