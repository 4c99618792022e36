/*
 * Supplies the fixed intent action names, extra keys, account type and remote-control keys for
 * this device type, each method returning a constant string. Callers building or reading intents
 * use these so the strings live in one place.
 */
package com.miui.gallery.util.deviceprovider;

public class PhoneIntentProvider implements IntentProviderInterface {
    @Override
    public String getXiaomiAccountType() {
        // Account type string passed where an account type is expected.
        return "com.xiaomi";
    }

    @Override
    public String getExtraAuthority() {
        // Extra key names are returned as given; the sender and receiver of an intent must use the
        // same key.
        return "authority";
    }

    @Override
    public String getExtraAccount() {
        return "account";
    }

    @Override
    public String getActionRemoteControl() {
        // Actions are full platform or app action strings, so broadcasts and activity starts match
        // them exactly.
        return "miui.intent.action.REMOTE_CONTROL";
    }

    @Override
    public String getActionPrivacyModeChanged() {
        return "android.intent.action.PRIVACY_MODE_CHANGED";
    }

    @Override
    public String getActionSaveToCloudGallery() {
        return "com.miui.gallery.SAVE_TO_CLOUD";
    }

    @Override
    public String getExtraFilePath() {
        return "extra_file_path";
    }

    @Override
    public String getExtraPickMultiple() {
        return "android.intent.extra.pick_multiple";
    }

    @Override
    public String getExtraIncludeUnknowNumbers() {
        return "android.intent.extra.include_unknown_numbers";
    }

    @Override
    public String getExtraPickedItems() {
        return "android.intent.extra.picked_items";
    }

    @Override
    public String getActionThemeService() {
        return "com.miui.service.THEME";
    }

    @Override
    public String getRemoteControlPackageName() {
        // Key names only; the values are supplied by whoever sets these extras.
        return "remote_control_pkg_name";
    }

    @Override
    public String getRemoteControlProcessName() {
        return "remote_control_proc_name";
    }
}
