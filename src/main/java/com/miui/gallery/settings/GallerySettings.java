/*
 * Main gallery settings screen. It loads the preference XML, registers this activity as change
 * listener for the slideshow interval, hidden-album and priority-storage preferences, and removes
 * options that do not apply. Row clicks go through onPreferenceTreeClick, which clears the
 * thumbnail cache in a task, opens cloud album settings, or asks for confirmation before the
 * recent-album box is turned off. That confirmation dialog reports back through onClick and
 * onDismiss, which share the mClickedAutoCreateRecentAlbum flag to settle the box's final state.
 */
package com.miui.gallery.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.widget.Toast;

import com.miui.gallery.R;
import com.miui.gallery.StorageExplorer.AppHelper;
import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.Config;
import com.miui.gallery.data.MergeItemLoader;
import com.miui.gallery.util.CacheManager;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.PriorityStorageBroadcastReceiver;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

/**
 * GallerySettings: Gallery的设置界面
 */
public class GallerySettings extends GalleryPreferenceActivity implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, Preference.OnPreferenceChangeListener{

    private CheckBoxPreference mPriorityStoragePreference;
    private CheckBoxPreference mAutoCreateRecentAlbum;
    private CheckBoxPreference mShowHideAlbum;
    private EditTextPreference mSlideShowInterval;

    /**
     * Set when the user unchecks the recent-album box and the confirm dialog opens. Only the OK
     * button clears it, so onDismiss can tell OK apart from Cancel or back and restore the box in
     * those cases.
     */
    private boolean mClickedAutoCreateRecentAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_preference_content);
        addPreferencesFromResource(R.xml.gallery_preferences);

        // 01 SlideShowInterval 设置
        mSlideShowInterval = (EditTextPreference) findPreference("slideshow_interval");
        mAutoCreateRecentAlbum = (CheckBoxPreference) findPreference("auto_create_recent_album");
        // DigitsKeyListener(false, false) accepts digits only, with no sign or decimal point.
        mSlideShowInterval.getEditText().setKeyListener(new DigitsKeyListener(false, false));
        mSlideShowInterval.setOnPreferenceChangeListener(this);
        // Runs the same range check used on change, so a stored out-of-range value is reset to 2
        // when the screen opens.
        updateSlideShowIntervalSummary(mSlideShowInterval.getText());

        // 03 ShowhiddenAlbum 设置
        mShowHideAlbum = (CheckBoxPreference) findPreference("show_hidden_album");
        mShowHideAlbum.setOnPreferenceChangeListener(this);

        // 04 仅显示云相册时，移除自动创建最近相册和显示隐藏相册设置
        if(Config.GlobalConfig.get().onlyShowCloud()) {
            PreferenceCategory prefCategory = (PreferenceCategory)findPreference("other_settings");
            prefCategory.removePreference(mAutoCreateRecentAlbum);
            prefCategory.removePreference(findPreference("show_hidden_album"));
        }

        // 05 优先sdcard储存设置
        if(ApplicationHelper.checkAbility(12) && StorageUtils.isExternalSdcardMounted()) {
            mPriorityStoragePreference = (CheckBoxPreference) findPreference("priority_storage");
            mPriorityStoragePreference.setOnPreferenceChangeListener(this);
        } else {
            // With no sdcard option the field stays null. refreshPriorityStorage checks for null
            // before using it, and onPreferenceChange can never match it.
            PreferenceHelper.removeChildPreference(getPreferenceScreen(), "priority_storage");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the box shows PriorityStorageBroadcastReceiver's current
        // value.
        refreshPriorityStorage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Listener for both buttons of the recent-album dialog. OK confirms turning the option off and
     * clears the flag so onDismiss leaves it off. Any other button checks the box again.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mAutoCreateRecentAlbum.setChecked(false);
            mClickedAutoCreateRecentAlbum = false;
        } else {
            mAutoCreateRecentAlbum.setChecked(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss follows a button click and also a back press. If the flag is still set, meaning
        // OK was not pressed, the box is checked again.
        if (mClickedAutoCreateRecentAlbum) {
            mAutoCreateRecentAlbum.setChecked(true);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        final String key = preference.getKey();
        if ("clear_thumbnail_cache".equals(key)) {
            new AlertDialog.Builder(this).setMessage(R.string.clear_thumbnail_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AppHelper.ProgressDialogTask(GallerySettings.this, 0, 0, R.string.please_wait, false, true) {
                                @Override
                                protected Void doInBackground(Void... args) {
                                    CacheManager.cleanCache(GallerySettings.this.getApplicationContext());
                                    return null;
                                }
                            }.execute();
                        }
                    })
                    .create()
                    .show();
        } else if ("cloud_album_more_settings".equals(key)) {
            GalleryUtils.startCloudAlbumSettingsActivity(this);
        } else if (preference == mAutoCreateRecentAlbum) {
            // A checkbox toggles before the tree click arrives, so unchecked here means the user
            // just turned it off. Turning it on needs no confirmation.
            if (!mAutoCreateRecentAlbum.isChecked()) {
                mClickedAutoCreateRecentAlbum = true;
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.auto_create_recent_album_message)
                        .setTitle(R.string.auto_create_recent_album)
                        .setNegativeButton(android.R.string.cancel, this)
                        .setPositiveButton(android.R.string.ok, this)
                        .show();
                dialog.setOnDismissListener(this);
            }
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        // Returning true marks these keys as handled, so the superclass does not process them.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mSlideShowInterval) {
            // The typed value is stored only when it passes the range check. Otherwise the method
            // has already written the default.
            return updateSlideShowIntervalSummary((CharSequence) newValue);
        } else if (preference == mShowHideAlbum){
            // Any toggle notifies MergeItemLoader, and the new value itself is not read.
            MergeItemLoader.handleAlbumHiddenEvent(null);
        } else if (preference == mPriorityStoragePreference) {
            PriorityStorageBroadcastReceiver.setPriorityStorage((Boolean)newValue);
        }

        return true;
    }

    private boolean updateSlideShowIntervalSummary(CharSequence sequence) {
        boolean ret = true;
        int interval = 0;
        try {
            // Empty, non-numeric or too-large text throws and is caught, which leaves interval at
            // 0 so it falls into the reset branch.
            interval = Integer.valueOf(sequence.toString());
        } catch (Exception e) {
        }
        // Valid range is 1 to 3600 seconds. For example, "7200" parses but is too large, so it
        // becomes 2 and the long toast explains the range.
        if (interval <= 0 || interval > 3600) { // 1小时
            ret = false;
            interval = 2;
            // The default is written straight into the preference, so returning false for the
            // typed text still leaves a valid stored value.
            mSlideShowInterval.setText(String.valueOf(interval));
            Toast.makeText(this, R.string.pref_settings_interval_range, Toast.LENGTH_LONG).show();
        }
        // An input of 5 gives "5 " followed by the localized word for seconds.
        mSlideShowInterval.setSummary(String.format("%d %s", interval, getText(R.string.second)));
        return ret;
    }

    private void refreshPriorityStorage() {
        if (mPriorityStoragePreference != null) {
            // Skipped when onCreate removed the priority storage option.
            mPriorityStoragePreference.setChecked(PriorityStorageBroadcastReceiver.isPriorityStorage());
        }
    }
}
