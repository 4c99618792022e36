/*
 * Syncs the person album switch as the setting named face, carrying only a boolean and no string
 * value. isEnabled returns false on international builds, the stored state once the user has set
 * the switch, and true otherwise. writeValue ignores null, logs a stats event when a false turns
 * off an enabled switch, then stores the value.
 */
package com.miui.gallery.settingssync;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.ui.AIAlbumStatusHelper;
import com.miui.gallery.util.BaseBuildUtil;

public class FaceSetting implements GallerySettingsSyncContract.SyncableSetting {
    @Override
    public boolean isExport() {
        return true;
    }

    @Override
    public String getName() {
        return "face";
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public Boolean isEnabled() {
        if (BaseBuildUtil.isInternational()) {
            return false;
        }

        if (AIAlbumStatusHelper.isFaceSwitchSet()) {
            //如果用户打开过人物相册开关，导出是否开启的结果
            return AIAlbumStatusHelper.isFaceAlbumEnabled();
        } else {
            //如果用户没有打开过人物相册开关，默认导出是开启的结果
            return true;
        }
    }

    @Override
    public void writeValue(Boolean enabled, Object extra) {
        if (enabled == null) {
            return;
        }
        // An unset switch counts as off here, so no event fires even though isEnabled reports it
        // as on.
        boolean curEnabled = AIAlbumStatusHelper.isFaceSwitchSet() && AIAlbumStatusHelper.isFaceAlbumEnabled();
        if (!enabled && curEnabled) {
            TrackController.trackStats("403.22.0.1.22502");
        }

        AIAlbumStatusHelper.setFaceAlbumStatus(GalleryApp.sGetAndroidContext(), enabled, false);
    }
}
