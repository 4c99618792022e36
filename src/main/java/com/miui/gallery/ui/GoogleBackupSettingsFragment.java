/*
 * Shows the Google backup settings page, built from an XML preference resource saved in a named
 * shared-preferences file. At creation, the account category is replaced with an account entry
 * when account info exists. Unless OneDrive priority display is on, the storage categories are
 * filled from the global sync state. The backup-settings and album-manager entries each open a
 * Google Photos page through GoogleBackupHelper and then finish the activity. The auto-download
 * checkbox switches batch download and, when turned on, stores the thumbnail download type. Clicks
 * and exposures are reported through GoogleSyncTrackUtils.
 */
package com.miui.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.cloud.download.BatchDownloadManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.util.AccessibilityUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AppCompatActivity;
import miuix.preference.TextPreference;

public class GoogleBackupSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public PreferenceScreen mPreferenceRoot;
    public TextPreference mGoogleBackupSetting;
    public CheckBoxPreference mAutoDownloadPref;
    public TextPreference mManagerSyncAlbumsPref;
    public PreferenceGroup mPreferenceAccountCategory;
    public PreferenceGroup mPreferenceStorageFullCategory;
    public PreferenceGroup mPreferenceStorageUsedCategory;
    /**
     * Both fields read the same factory's global sync state when the fragment is constructed.
     * accountInfo may be null, which decides whether the account category is rebuilt.
     */
    public final IGlobalSyncState mSyncState = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();
    public final ExternalAccountInfo accountInfo = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().getAccountInfo();

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The file name must be set before setPreferencesFromResource so the XML preferences read
        // and write that file.
        getPreferenceManager().setSharedPreferencesName("com.miui.gallery_preferences_new");
        setPreferencesFromResource(R.xml.google_backup_preferences, rootKey);
        mPreferenceRoot = (PreferenceScreen) findPreference("root");
        mPreferenceAccountCategory = (PreferenceGroup) findPreference("account_category");
        if (accountInfo != null) {
            // The placeholder children from the XML are cleared before the account entry is added.
            mPreferenceAccountCategory.removeAll();
            AccountInfoPreference accountInfoPreference = new AccountInfoPreference(getContext(), accountInfo, v -> {
                // Tapping the account entry opens Google Photos with the "SETTINGS" source and
                // then records an "account_click" event.
                GoogleBackupHelper.getSingleton().jumpToGooglePhotosForOutSide(new WeakReference<>((AppCompatActivity) getActivity()), "SETTINGS");
                trackClickSettingItem("account_click");
            });
            mPreferenceAccountCategory.addPreference(accountInfoPreference);
        }
        // When OneDrive priority display is on, both storage categories keep their XML content and
        // their fields stay null.
        if (!GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()) {
            mPreferenceStorageFullCategory = (PreferenceGroup) findPreference("storage_full_category");
            // The storage-full entry and its exposure event appear only when
            // StorageFullPreference.isShow accepts the current quota usage percent.
            if (mPreferenceStorageFullCategory != null && StorageFullPreference.isShow(mSyncState.getStorageQuotaUsagePercent())) {
                mPreferenceStorageFullCategory.removeAll();
                StorageFullPreference storageFullPreference = new StorageFullPreference(getContext(), mSyncState);
                mPreferenceStorageFullCategory.addPreference(storageFullPreference);
                GoogleSyncTrackUtils.trackExpose("403.102.3.1.40324");
            }
            // The storage-used entry is rebuilt whenever its category exists, whatever the quota
            // usage.
            mPreferenceStorageUsedCategory = (PreferenceGroup) findPreference("storage_used_category");
            if (mPreferenceStorageUsedCategory != null) {
                mPreferenceStorageUsedCategory.removeAll();
                StorageUsedPreference storageUsedPreference = new StorageUsedPreference(getContext(), mSyncState, accountInfo);
                mPreferenceStorageUsedCategory.addPreference(storageUsedPreference);
                GoogleSyncTrackUtils.trackExpose("403.102.3.1.40322");
            }
        }
        // These three keys must exist in the XML, because the results are cast and used without
        // null checks.
        mGoogleBackupSetting = (TextPreference) findPreference("google_backup_setting");
        mGoogleBackupSetting.setOnPreferenceClickListener(this);
        mAutoDownloadPref = (CheckBoxPreference) findPreference("auto_downloader_setting");
        // The checkbox starts from the stored sync setting, not from its own saved value.
        mAutoDownloadPref.setChecked(GalleryPreferences.Sync.isAutoDownload());
        mAutoDownloadPref.setOnPreferenceChangeListener(this);
        mManagerSyncAlbumsPref = (TextPreference) findPreference("manager_sync_albums");
        mManagerSyncAlbumsPref.setOnPreferenceClickListener(this);
    }

    /**
     * Returns false only for a null type; otherwise the type is stored and true is returned.
     */
    private boolean setDownloadType(DownloadType downloadType) {
        return onDownloadTypePreferenceChange(downloadType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item returns false and is not handled here.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // getActivity may return null; the helpers then get a weak reference holding null.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (preference == mManagerSyncAlbumsPref) {
            trackClickSettingItem("album_manager");
            GoogleBackupHelper.getSingleton().jumpToOpenBackupSettingsForDeviceFoldersInPhotos(new WeakReference<>(activity), null);
        } else if (preference == mGoogleBackupSetting) {
            GoogleBackupHelper.getSingleton().jumpToOpenBackupSettingsInPhotos(new WeakReference<>(activity));
            trackClickSettingItem("jump_google_setting");
        }
        // After either jump the settings activity is closed.
        if (activity != null) {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mAutoDownloadPref) {
            // A checkbox change always delivers a Boolean.
            boolean value = (Boolean) newValue;
            // Auto download is switched first. Only turning it on also stores the thumbnail type;
            // turning it off leaves the stored type unchanged.
            BatchDownloadManager.switchAutoDownload(value, getActivity());
            if (value) {
                setDownloadType(DownloadType.THUMBNAIL);
            }
            // For example, checking the box records "auto_download_true".
            trackClickSettingItem("auto_download_" + value);
        }
        // Returning true lets the checkbox keep the new state.
        return true;
    }

    /**
     * Every click event shares the same tip value, and element_name tells the items apart.
     */
    public final void trackClickSettingItem(String eleName) {
        Map<String, Object> data = new HashMap<>();
        data.put("tip", "403.102.3.1.29905");
        data.put("element_name", eleName);
        GoogleSyncTrackUtils.trackClick(data);
    }

    private boolean onDownloadTypePreferenceChange(DownloadType downloadType) {
        if (downloadType == null) {
            return false;
        }
        changeDownloadType(downloadType);
        return true;
    }

    /**
     * The type is saved before the batch download starts, so the download reads the new type.
     * Checking the box gives switchAutoDownload(true), then THUMBNAIL saved, then
     * startBatchDownload only if canAutoDownload allows it.
     */
    private void changeDownloadType(DownloadType downloadType) {
        GalleryPreferences.Sync.setDownloadType(downloadType);
        if (BatchDownloadManager.canAutoDownload()) {
            BatchDownloadManager.getInstance().startBatchDownload(getActivity(), true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request code 62 the checkbox is re-read from the stored flag and the base
            // handler is skipped; every other code goes to super.
            case 62:
                mAutoDownloadPref.setChecked(GalleryPreferences.Sync.isAutoDownload());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The accessibility order is set only after the activity exists.
        AccessibilityUtils.setAccessibilityOrder(this);
    }
}
