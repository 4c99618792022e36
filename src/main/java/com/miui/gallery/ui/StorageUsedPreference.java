/*
 * Settings row that hosts the storage-usage banner and handles its two buttons. Each time the row
 * is bound, it finds the banner view, registers itself as the button listener and passes the sync
 * state and account it was given at construction into the view. Each button press opens a screen
 * through the backup helper and logs a click event tagged with that button's element name.
 */
package com.miui.gallery.ui;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.gallery.R;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.sync.google.model.ExternalAccountInfo;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import miuix.appcompat.app.AppCompatActivity;

public class StorageUsedPreference extends Preference implements StorageUsedView.ItemButtonClickListener{
    public final IGlobalSyncState mSyncState;
    public final ExternalAccountInfo mAccountInfo;
    public StorageUsedView mStorageUsedView;

    public StorageUsedPreference(Context context,IGlobalSyncState syncState,ExternalAccountInfo account) {
        super(context);
        mSyncState=syncState;
        mAccountInfo=account;
        setLayoutResource(R.layout.storage_used_banner_perference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // The layout set in the constructor must contain this view id, or the calls on the next
        // lines fail on a null view.
        mStorageUsedView = (StorageUsedView) preferenceViewHolder.findViewById(R.id.storage_used_banner_view);
        mStorageUsedView.setItemButtonClickListener(this);
        StorageUsedBannerInfo bannerInfo = new StorageUsedBannerInfo(mAccountInfo, mSyncState);
        doUpdateView(bannerInfo);
    }

    /**
     * Does nothing until a view has been bound, so calls made before the first bind are dropped.
     */
    public final void doUpdateView(StorageUsedBannerInfo info) {
        if (mStorageUsedView == null || info == null) {
            return;
        }

        mStorageUsedView.setUIData(info);
    }

    @Override
    public void onNegativeBtnClick() {
        // The context must be an AppCompatActivity. It is passed as a weak reference, so the
        // helper does not keep the activity alive.
        GoogleBackupHelper.getSingleton().jumpToOpenQuotaManagementToolInPhotos(new WeakReference<>((AppCompatActivity) getContext()));
        googleStorageViewDot("set_CleanUpSpace");
    }

    public final void googleStorageViewDot(String elementName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.102.3.1.40323");
        params.put("element_name", elementName);
        GoogleSyncTrackUtils.trackClick(params);
    }

    @Override
    public void onPositiveBtnClick() {
        googleStorageViewDot("set_GetMoreStorage");
        // Passes null as the account name when no account was supplied.
        GoogleBackupHelper.getSingleton().jumpToUpgradeStorage(new WeakReference<>((AppCompatActivity) getContext()),
                mAccountInfo == null ? null : mAccountInfo.getAccountName(), 3);
    }
}
