/*
 * Settings activity for cloud sync that hands its base-class hooks to a GalleryCloudSettingsImpl
 * built in the constructor. The impl holds the behaviour, and the activity supplies only the
 * lifecycle.
 */
package com.miui.gallery.settings;

import android.os.Bundle;

import miui.widget.MiCloudAdvancedSettingsBase;

public class GalleryCloudSettings extends MiCloudAdvancedSettingsBase {

	GalleryCloudSettingsImpl mImpl = null;

    public GalleryCloudSettings() {
    	mImpl = new GalleryCloudSettingsImpl(this);
    }
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This runs after super.onCreate so the impl's findPreference lookups happen once the base
		// activity is created. The impl skips any key it does not find.
		mImpl.onCreate();
	}
	@Override
	protected int getPreferencesResourceId() {
		return mImpl.getPreferencesResourceId();
	}

	@Override
	protected boolean canSync(boolean enable, String authority) {
        return mImpl.canSync(enable,authority);
	}

	@Override
	protected String getMainSyncPreferenceKey() {
		return mImpl.getMainSyncPreferenceKey();
	}

	@Override
	protected String getMainSyncPrefSummary() {
		return mImpl.getMainSyncPrefSummary();
	}

}
