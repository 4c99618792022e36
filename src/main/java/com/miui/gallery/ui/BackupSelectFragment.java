/*
 * Builds the backup-selection settings screen: a drop-down tied to a stored display setting, plus
 * two backup item preferences whose order depends on the helper's OneDrive-priority check.
 * onCreatePreferences inflates the XML and looks up preferences by key. It then makes this
 * fragment the drop-down's change listener, creates the items with arguments 0 and 1, refreshes
 * their status and fills the category. Choosing a drop-down value only saves and logs it; item
 * order is set in initBackupItemView, which is called only from onCreatePreferences. On resume the
 * fragment requests backup status from GoogleBackupHelper with itself as the callback, and
 * backupStatusCallback refreshes both items.
 */
package com.miui.gallery.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.miui.gallery.R;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.transfer.logic.backup.GoogleBackupInfo;
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper;
import com.miui.gallery.util.logger.DefaultLogger;

import miuix.preference.DropDownPreference;

public class BackupSelectFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, GoogleBackupHelper.BackupStatusCallBack {
    public PreferenceScreen mPreferenceRoot;
    public DropDownPreference mBackupDisplaySetting;
    public PreferenceGroup mBackupItemListCategory;
    public BackupSelectItemPreference mBackupGooglePref;
    public BackupSelectItemPreference mBackupOneDrivePref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name is set before setPreferencesFromResource so the inflated preferences read
        // and persist their values in that file.
        getPreferenceManager().setSharedPreferencesName("com.miui.gallery_preferences_new");
        setPreferencesFromResource(R.xml.backup_select_preferences, rootKey);
        mPreferenceRoot = (PreferenceScreen) findPreference("root");
        mBackupItemListCategory = (PreferenceGroup) findPreference("backup_item_list_category");
        mBackupDisplaySetting = (DropDownPreference) findPreference("backup_display");
        // The two arrays are paired by index: the title at position i is shown for the value at
        // position i.
        mBackupDisplaySetting.setEntries(R.array.global_backup_display_title);
        mBackupDisplaySetting.setEntryValues(R.array.global_backup_display_value);
        mBackupDisplaySetting.setOnPreferenceChangeListener(this);
        mBackupGooglePref = new BackupSelectItemPreference(getContext(),0);
        mBackupGooglePref.refreshBackupStatus();
        mBackupOneDrivePref = new BackupSelectItemPreference(getContext(),1);
        mBackupOneDrivePref.refreshBackupStatus();
        // Sets the drop-down from the helper's stored setting, replacing any value the XML or
        // persisted storage supplied.
        refreshBackupDisplay();
        initBackupItemView();
    }

    public final void initBackupItemView(){
        // Clearing first means a repeated call cannot add the same two items twice; the order of
        // the addPreference calls gives their list order.
        mBackupItemListCategory.removeAll();
        if (GlobalBackupDisplayHelper.getInstance().isOneDrivePriorityDisplay()){
            mBackupItemListCategory.addPreference(mBackupOneDrivePref);
            mBackupItemListCategory.addPreference(mBackupGooglePref);
        } else {
            mBackupItemListCategory.addPreference(mBackupGooglePref);
            mBackupItemListCategory.addPreference(mBackupOneDrivePref);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When status arrives, backupStatusCallback refreshes both items.
        GoogleBackupHelper.getSingleton().getBackupStatus(this);
        dispatchResume();
    }

    private void dispatchResume(){
        if (mBackupGooglePref!=null){
            mBackupGooglePref.onResume();
        }
        if (mBackupOneDrivePref!=null){
            mBackupOneDrivePref.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void refreshItemStatus(){
        if (mBackupGooglePref!=null){
            mBackupGooglePref.refreshBackupStatus();
        }
        if (mBackupOneDrivePref!=null){
            mBackupOneDrivePref.refreshBackupStatus();
        }
    }

    public final void refreshBackupDisplay() {
        String displaySetting = GlobalBackupDisplayHelper.getInstance().getBackupDisplaySetting();
        mBackupDisplaySetting.setValue(displaySetting);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the host activity; any other item returns false so other handlers
        // can take it.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mBackupDisplaySetting) {
            GlobalBackupDisplayHelper.getInstance().saveDisplaySetting(String.valueOf(newValue));
            DefaultLogger.d("BackupSelectFragment", "backup display set type = " + newValue);
        }
        // Returning true lets the drop-down store and show the new value.
        return true;
    }

    @Override
    public void backupStatusCallback(GoogleBackupInfo googleBackupInfo) {
        // The googleBackupInfo argument is not used; each item re-reads its own status.
        refreshItemStatus();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Consumes the click without acting on it; nothing in this file registers the fragment as
        // a click listener.
        return true;
    }
}
