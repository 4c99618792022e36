/*
 * Process-wide entry point that forwards OneDrive state queries, event reports and screen launches
 * to the shared OneDriveResolver instance. It adds derived storage checks on top of the raw quota
 * status and a debug log after each launch. Setup falls back to the install screen when OneDrive
 * is missing. It also holds an unsynchronized, mutable A/B test string.
 */
package com.miui.gallery.sync.onedrive;

import android.app.Activity;

import com.miui.gallery.onedrive_resolver.OneDriveResolver;
import com.miui.gallery.util.logger.DefaultLogger;

public class OneDriveDataHelper {
    public final OneDriveResolver mResolver = OneDriveResolver.INSTANCE;
    /**
     * Reads "no network" until setAbTest is called; the field is a plain public field with no
     * locking.
     */
    public String mAbTest = "no network";

    /**
     * The nested holder class is initialized only on the first getInstance call, and the JVM's
     * class initialization creates exactly one instance.
     */
    public static final class Holder {
        public static final OneDriveDataHelper INSTANCE = new OneDriveDataHelper();
    }

    public static OneDriveDataHelper getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isBackupOn() {
        return mResolver.isBackupOn();
    }

    public int getQuotaStatus() {
        return mResolver.getQuotaStatus();
    }

    /**
     * 是否存储空间即将耗尽
     */
    public boolean isStorageNearFull() {
        return getQuotaStatus() == 1;
    }

    /**
     * 是否存储空间耗尽
     */
    public boolean isStorageFull() {
        // Status values 2 and 3 both count as full; the resolver is queried twice, so both reads
        // come from separate calls.
        return getQuotaStatus() == 2 || getQuotaStatus() == 3;
    }

    public boolean accountCanUpgrade() {
        return mResolver.accountCanUpgrade();
    }

    /**
     * 是否需要扩容
     */
    public boolean isNeedUpgrade() {
        // For example, an upgradable account with status 1 or 3 gives true, while status 0 or a
        // non-upgradable account gives false.
        return accountCanUpgrade() && (isStorageNearFull() || isStorageFull());
    }

    /**
     * 判断是否安装了OneDrive
     */
    public boolean isOneDriveInstalled() {
        return mResolver.isOneDriveInstalled();
    }

    /**
     * 通知横幅事件
     */
    public void notifyBannerEvent(String eventType, boolean isResetBannerShowTime) {
        mResolver.notifyBannerEvent(eventType, isResetBannerShowTime);
    }

    /**
     * 上报链接显示事件
     */
    public void notifyLinkEvent(int linkType) {
        mResolver.notifyLinkShowEvent(linkType);
    }

    /**
     * 通知OneDrive设置横幅已显示
     */
    public void notifyOdSettingBannerShowEvent() {
        mResolver.notifyOdSettingBannerShowEvent();
    }

    /**
     * 启动OneDrive设置流程，未安装时先跳转安装
     */
    public void startOneDriveSetupProcess(Activity activity, int requestCode) {
        // The install screen is launched with the caller's requestCode, so the caller receives the
        // same code whether setup or install was shown, and setup is not started in that case.
        if (!isOneDriveInstalled()) {
            startOneDriveInstall(activity, requestCode);
            return;
        }
        mResolver.startOneDriveSetupProcess(activity, requestCode);
        DefaultLogger.d("ONE_DRIVE_OneDriveDataHelper", "startOneDriveSetupProcess");
    }

    /**
     * 升级OneDrive账户空间
     */
    public void startOneDriveAccountUpgrade(Activity activity, int requestCode) {
        mResolver.startOneDriveAccountUpgrade(activity, requestCode);
        DefaultLogger.d("ONE_DRIVE_OneDriveDataHelper", "startOneDriveAccountUpgrade");
    }

    /**
     * 打开OneDrive安装界面
     */
    public void startOneDriveInstall(Activity activity, int requestCode) {
        mResolver.startOneDriveInstall(activity, requestCode);
        DefaultLogger.d("ONE_DRIVE_OneDriveDataHelper", "startOneDriveInstall");
    }

    /**
     * 启动OneDrive备份设置
     */
    public void startOneDriveBackupSettingsActivity(Activity activity) {
        mResolver.startOneDriveBackupSettingsActivity(activity);
        DefaultLogger.d("ONE_DRIVE_OneDriveDataHelper", "startOneDriveBackupSettingsActivity");
    }

    public String getAbTest() {
        return mAbTest;
    }

    public void setAbTest(String abTest) {
        this.mAbTest = abTest;
    }
}
