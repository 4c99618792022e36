/*
 * Holds the behaviour behind the cloud sync settings screen for the activity passed to the
 * constructor: the preference resource, the main sync key and its summary text, and change
 * listeners on two checkboxes. The listeners are attached only when onCreate is called. Turning
 * the main sync box on or off notifies CloudNewFlagMediator, and turning it off also cancels
 * pending transfers. Turning the Wi-Fi-only box off is held back until the user confirms a dialog.
 * onCreate finds preferences by key, so it must run after they are loaded, and it quietly skips a
 * key that is absent.
 */
package com.miui.gallery.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.miui.gallery.R;
import com.miui.gallery.cloud.CloudNewFlagMediator;
import com.miui.gallery.cloud.UpDownloadManager;
import com.miui.gallery.common.Log;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import miui.util.Jlog;

public class GalleryCloudSettingsImpl {
	PreferenceActivity mPreferenceActivity;

	public GalleryCloudSettingsImpl(PreferenceActivity preferenceActivity){
		mPreferenceActivity = preferenceActivity;
	}

	public void onCreate() {
		// The key matches getMainSyncPreferenceKey. If the key is not in the loaded XML the result
		// is null and the box gets no listener.
		final  CheckBoxPreference preference = (CheckBoxPreference) mPreferenceActivity.findPreference("pref_key_sync_gallery");
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean boolNewValue = (Boolean) newValue;
					CloudNewFlagMediator.getInstance().handleCloudSyncableChange(boolNewValue);

					if (!boolNewValue) {
						// sync turned off: cancel all pending transfers
						UpDownloadManager.cancelAllPriority(true, true);
					}
					// Returning true lets the checkbox keep the new value, on or off.
					return true;
				}
			});
		}
		final CheckBoxPreference onlyInWifi = (CheckBoxPreference) mPreferenceActivity.findPreference("sync_only_in_wifi");
		if (onlyInWifi != null) {
			onlyInWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Log.d("GalleryCloudSettings", "before__only in wifi is:" + PreferenceHelper.sOnlySyncInWifi());
					// Only turning the option off is intercepted. Turning it on falls through to
					// the return true below and is accepted directly.
					if (newValue.equals(false)) {
						if (preference instanceof CheckBoxPreference) {
							new AlertDialog.Builder(mPreferenceActivity)
									.setMessage(R.string.cloud_only_sync_in_wifi_enable_dialog_msg)
									.setNegativeButton(android.R.string.cancel, null)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Jlog.usage(mPreferenceActivity.getApplicationContext(),"user close sync_only_in_wifi");
											Log.d("GalleryCloudSettings","user close sync_only_in_wifi");
											ApplicationHelper.getMiCloudProvider().getMiCloudDropBoxLog().i(mPreferenceActivity.getApplicationContext
													(),"GalleryCloudSettings","user close sync_only_in_wifi");
											ApplicationHelper.getMiCloudProvider().getMiCloudDropBoxLog().writeLog(mPreferenceActivity.getApplicationContext
													(),"gallery");
											// setChecked stores the value without calling this
											// listener again, so the dialog does not reopen.
											onlyInWifi.setChecked(false);
										}
									}).create().show();
						}
						// Returning false rejects the change, so the box stays checked. Only the
						// OK button unchecks it, and Cancel leaves it on.
						return false;
					}
					return true;
				}
			});

		}
	}
	protected int getPreferencesResourceId() {
		return R.xml.gallery_cloud_preferences;
	}

	protected boolean canSync(boolean enable, String authority) {
		// Every sync change is allowed, whatever the authority.
		return true;
	}

	protected String getMainSyncPreferenceKey() {
		return "pref_key_sync_gallery";
	}

	protected String getMainSyncPrefSummary() {
		return mPreferenceActivity.getResources().getString(R.string.pref_sync_gallery_summary);
	}

}
