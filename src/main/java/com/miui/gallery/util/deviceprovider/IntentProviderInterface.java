/*
 * Device hook that supplies intent action and extra key strings, remote-control package and
 * process names and an account type; LockWallpaperProvider reads the theme-service action from it.
 */
package com.miui.gallery.util.deviceprovider;

public interface IntentProviderInterface {
    String getActionRemoteControl();

    String getActionPrivacyModeChanged();

    String getActionSaveToCloudGallery();

    String getActionThemeService();

    String getExtraAccount();

    String getExtraAuthority();

    String getExtraFilePath();

    String getExtraIncludeUnknowNumbers();

    String getExtraPickedItems();

    String getExtraPickMultiple();

    String getRemoteControlPackageName();

    String getRemoteControlProcessName();

    String getXiaomiAccountType();
}
