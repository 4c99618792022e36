/*
 * Decides which backup source is listed first and keeps that choice as a string type, both in
 * preferences and in mCurrentType. The singleton is created lazily through Holder. Its constructor
 * reads the setting, which may decide and persist one, and posts a support-type tracking event to
 * the work handler. saveDisplaySetting persists a new type, sets a changed flag that callers read
 * with isSettingChanged and clear with resetSettingChanged, and posts a selection tracking event.
 */
package com.miui.gallery.ui.globalbackup;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.homewidget.onedrive.OneDriveTrackUtils;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.PhotoModelTypeUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

public class GlobalBackupDisplayHelper {

    public boolean mSettingChanged; // 记录setting内容是否有过变化
    public String mCurrentType;

    public GlobalBackupDisplayHelper() {
        mCurrentType = getBackupDisplaySetting();
        ThreadManager.getWorkHandler().post(() -> trackGlobalBackupSupportType());
    }

    public void saveDisplaySetting(String type) {
        // The case-insensitive match means saving the current value again neither sets the flag
        // nor writes preferences.
        if (StringUtils.equalsIgnoreCase(mCurrentType, type)) {
            return;
        }
        mSettingChanged = true;
        mCurrentType = type;
        GalleryPreferences.GlobalBackUp.setBackupDisplayType(type);
        ThreadManager.getWorkHandler().post(() -> trackBackupSettingType());
    }

    public final void trackBackupSettingType() {
        OneDriveTrackUtils.trackBackupSourceSelected();
    }

    public final void trackGlobalBackupSupportType() {
        GoogleSyncTrackUtils.trackGlobalBackupSupportType();
    }

    public boolean isSettingChanged() {
        return mSettingChanged;
    }

    public void resetSettingChanged() {
        mSettingChanged = false;
    }

    // "0": not decided yet, "1": Google Photos first, "2": OneDrive first
    public String getBackupDisplaySetting() {
        // Builds that are not international always report "0" without reading preferences.
        if (!BaseBuildUtil.isInternational()) {
            return "0";
        }
        String type = GalleryPreferences.GlobalBackUp.getBackupDisplayType();
        DefaultLogger.d("GlobalBackupDisplayHelper", "google isBackup open =" + GoogleBackupHelper.getSingleton().isBackupOpen());
        // A stored "0" is resolved once. The type becomes "2" only when Google backup is off and
        // all three model checks pass; otherwise it becomes "1". The result is saved so later
        // calls read it directly.
        if ("0".equals(type)) {
            if (!GoogleBackupHelper.getSingleton().isBackupOpen() &&
                    PhotoModelTypeUtil.isSupportOneDrive() &&
                    PhotoModelTypeUtil.isTypeB() && !PhotoModelTypeUtil.isMiCloudStockMachine()) {
                type = "2";
            } else {
                type = "1";
            }
            saveDisplaySetting(type);
        }
        return type;
    }

    public boolean isOneDrivePriorityDisplay() {
        return StringUtils.equalsIgnoreCase("2", mCurrentType);
    }

    public boolean isGooglePhotosPriorityDisplay() {
        // Any type other than "2", including "0", counts as Google Photos first.
        return !(isOneDrivePriorityDisplay());
    }

    public static final class Holder {
        public static final GlobalBackupDisplayHelper INSTANCE = new GlobalBackupDisplayHelper();
    }

    public static GlobalBackupDisplayHelper getInstance() {
        return Holder.INSTANCE;
    }
}
