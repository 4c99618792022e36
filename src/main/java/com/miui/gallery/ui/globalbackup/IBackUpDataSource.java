/*
 * The contract each backup source implements: it supplies the card data and on/off status, and
 * handles the banner show, turn-on and manage clicks, and status tracking.
 */
package com.miui.gallery.ui.globalbackup;

import miuix.appcompat.app.AppCompatActivity;

public interface IBackUpDataSource {

    public BackUpItemInfo getUiData();

    public boolean getBackupStatus();

    public void backupSettingBannerBannerShow();

    public void bannerTurnOnClick(AppCompatActivity context);

    public void bannerManagerClick(AppCompatActivity context);

    public void trackBackupStatus(boolean isOpen);

}
