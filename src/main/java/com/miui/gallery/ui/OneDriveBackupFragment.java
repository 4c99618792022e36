/*
 * Preference screen that shows whether OneDrive backup is on and gives access to its settings.
 * onCreatePreferences inflates the XML into a named preferences file, looks up four preferences by
 * key and attaches this fragment as their listener. refreshOnedriveBackupStatus reads the backup
 * flag off the main thread, then checks the box and shows the settings row only when backup is on.
 * The refresh runs at creation and on each resume, and every subscription is collected in a
 * CompositeDisposable that is disposed in onDestroy. Toggling the checkbox never changes backup
 * state directly; it opens the setup process or the backup settings screen.
 */
package com.miui.gallery.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.miui.gallery.R;
import com.miui.gallery.sync.onedrive.OneDriveDataHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import miuix.appcompat.app.AppCompatActivity;
import miuix.preference.CheckBoxPreference;
import miuix.preference.TextPreference;

public class OneDriveBackupFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public PreferenceScreen mPreferenceRoot;
    public PreferenceGroup mOneDriveSettingCategory;
    public CheckBoxPreference mOneDriveStatus;
    public TextPreference mOnedriveSetting;

    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Must precede setPreferencesFromResource, so that the inflated preferences read and write
        // this named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("com.miui.gallery_preferences_new");
        setPreferencesFromResource(R.xml.onedrive_backup_preferences, s);
        // Each key must exist in onedrive_backup_preferences with the cast type, because the
        // listener setup and the refresh dereference these fields.
        mPreferenceRoot = (PreferenceScreen) findPreference("root");
        mOneDriveSettingCategory = (PreferenceGroup) findPreference("onedrive_setting_category");
        mOneDriveStatus = (CheckBoxPreference) findPreference("onedrive_backup_status");
        mOnedriveSetting = (TextPreference) findPreference("onedrive_setting");

        mOneDriveStatus.setOnPreferenceChangeListener(this);
        mOnedriveSetting.setOnPreferenceClickListener(this);
        refreshOnedriveBackupStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnedriveBackupStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void refreshOnedriveBackupStatus() {
        // The flag is read on an IO thread and delivered on the main thread because the result
        // updates views. Any error is logged and replaced with false, so a failed read shows
        // backup as off and hides the settings row.
        Disposable disposable = Single.fromCallable(() -> OneDriveDataHelper.getInstance().isBackupOn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> DefaultLogger.e("OneDriveBackupFragment", "Error loading backup status", throwable))
                .onErrorReturnItem(false)
                .subscribe(isOn -> {
                    mOneDriveStatus.setChecked(isOn);
                    mOnedriveSetting.setVisible(isOn);
                });
        // Kept so that onDestroy can cancel a read still in flight.
        compositeDisposable.add(disposable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home/Up item is handled, by closing the hosting activity; other items return
        // false and are left to other handlers.
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (preference == mOnedriveSetting) {
            OneDriveDataHelper.getInstance().startOneDriveBackupSettingsActivity(appCompatActivity);
        }
        // Returns true for every preference, marking the click as handled even when it is not the
        // settings row.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference == mOneDriveStatus) {
            // o is the new checkbox value. Turning backup on starts the setup process, and turning
            // it off opens the backup settings screen.
            if ((Boolean) o) {
                OneDriveDataHelper.getInstance().startOneDriveSetupProcess(getActivity(), 2);
            } else {
                OneDriveDataHelper.getInstance().startOneDriveBackupSettingsActivity(getActivity());
            }
        }
        // Returning true lets the checkbox keep the new value at once; the refresh in onResume
        // later replaces it with the status read back.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any pending status read, so its callback cannot touch the preferences
        // after the fragment is destroyed.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
