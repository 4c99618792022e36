/*
 * Covers GoogleBackupSettingsActivity, both as the backup banner's manage action opens it and when
 * built directly. photosWithBackupOn installs a Photos package flagged as a system app, signs in
 * its backup service, turns backup on and binds that service to the Photos service component. It
 * also mounts the MediaStore test provider and clears the Google client statics so the next
 * connection binds again. Tests that need backup on first ask GoogleBackupHelper for the status
 * and idle until it reports backup open; tearDown resets the shared sync state and clears the same
 * statics.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceGroup;

import com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn;
import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory;
import com.miui.gallery.base.syncstate.IGlobalSyncState;
import com.miui.gallery.googlecloud.GoogleDataRepository;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.GoogleBackupSettingsFragment;
import com.miui.gallery.ui.globalbackup.BackupStateSourceFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings page's Google Photos entry ("manage") opens the Google backup settings page, which shows the
 * signed-out state: no account row, the stored auto-download setting; with backup on, its rows hand over to Photos
 * and it shows the storage used.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleBackupSettingsActivityTest {

    /** The backup client, its Photos connection and its status are process-wide: a later test starts without this one's. */
    @After
    public void tearDown() {
        // Drops the backup status held in the global sync state.
        GlobalSyncStateFactory.INSTANCE.getGlobalSyncState().resetBackupState();
        // Clears the Photos API handle and both clients, so the next test's client connects to
        // that test's own service.
        com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApi.zzb = null;
        com.miui.gallery.tripartiteprovided.GoogleClientImpl.mInstance = null;
        GoogleDataRepository.INSTANCE.getMDataClient().mGooglePhotosApiClient = null;
        // Discards the helper's state along with the clients above.
        GoogleBackupHelper.destroy();
    }

    @Test
    public void theGoogleEntryOpensTheBackupSettingsPageSignedOut() {
        // A bare EmptyActivity hosts the manage click on the data source from
        // createBackupDataSource(0); the click records the page's intent.
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BackupStateSourceFactory.createBackupDataSource(0).bannerManagerClick(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GoogleBackupSettingsActivity.class.getName(), started.getComponent().getClassName());

        GoogleBackupSettingsActivity page = Robolectric.buildActivity(GoogleBackupSettingsActivity.class, started)
                .setup().get();
        // The page's fragment is read directly, and its preferences are looked up by key.
        GoogleBackupSettingsFragment fragment = page.mFragment;
        assertNotNull(fragment);
        PreferenceGroup account = fragment.findPreference("account_category");
        // Signed out, the account category holds no preferences.
        assertEquals(0, account.getPreferenceCount());
        CheckBoxPreference autoDownload = fragment.findPreference("auto_downloader_setting");
        // With nothing stored, auto-download starts unchecked.
        assertFalse(autoDownload.isChecked());
        assertNotNull(page.findViewById(R.id.google_turn_off_backup));
    }

    /**
     * Backup on in Photos (a system app): the backup choice asks the helper for the status (its onResume), the Google
     * entry's manage opens the page, and its "Backup settings" row hands over to Photos' backup settings page.
     */
    @Test
    public void theBackupSettingsRowHandsOverToPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        photosWithBackupOn(app);

        // Called with null, so the test waits on isBackupOpen instead of a callback.
        GoogleBackupHelper.getSingleton().getBackupStatus(null);
        ViewTestSupport.idleUntil(() -> GoogleBackupHelper.getSingleton().isBackupOpen());
        EmptyActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        BackupStateSourceFactory.createBackupDataSource(0).bannerManagerClick(host);
        GoogleBackupSettingsActivity page = Robolectric.buildActivity(GoogleBackupSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Drains every intent the application has recorded, the page's own included, so the next
        // one read is the hand-over.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the page itself
        }
        // Fires the fragment's click handler with the preference found by its key.
        page.mFragment.onPreferenceClick(page.mFragment.findPreference("google_backup_setting"));
        Intent[] started = new Intent[1];
        // The hand-over can come after a round trip to the service; the array keeps the intent
        // once read, since getNextStartedActivity removes it.
        ViewTestSupport.idleUntil(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The hand-over is an action aimed at the Photos package.
        assertEquals("com.google.android.apps.photos.action.BACKUP_SETTINGS", started[0].getAction());
        assertEquals(PhotosSdkBackupApiServiceStandIn.PACKAGE, started[0].getPackage());
    }

    /**
     * Photos holds 95% of the account's 15 GiB: the page shows the storage used (percentage, GB, the two buttons)
     * and, from 90%, the storage-full row.
     */
    @Test
    public void theStorageRowsShowTheStorageUsed() throws Exception {
        PhotosSdkBackupApiServiceStandIn service = photosWithBackupOn(RuntimeEnvironment.getApplication());
        // (15 << 30) / 20 * 19 = 16106127360 / 20 * 19 = 15301033984 bytes, which is 95% of 15
        // GiB, stored as one backed-up item.
        service.addBackedUpMedia("media-1", (15L << 30) / 20 * 19);
        GoogleBackupHelper.getSingleton().getBackupStatus(null);
        ViewTestSupport.idleUntil(() -> GoogleBackupHelper.getSingleton().isBackupOpen());
        IGlobalSyncState state = GlobalSyncStateFactory.INSTANCE.getGlobalSyncState();
        // Clears the cached state so the quota is fetched again now that the service holds the
        // item; the next wait ends once a total arrives.
        state.resetBackupState();
        ViewTestSupport.idleUntil(() -> state.getStorageQuotaTotal() > 0);

        // Built without an intent, since the storage rows read from the global sync state.
        GoogleBackupSettingsActivity page = Robolectric.buildActivity(GoogleBackupSettingsActivity.class).setup().get();
        View list = page.getWindow().getDecorView();
        assertEquals("95%", this.<TextView>view(list, R.id.storage_used_percentage).getText().toString());
        // 15301033984 bytes is 14.25 GiB of 15 GiB, which the row shows with a GB unit.
        assertEquals("14.25 GB of 15.00 GB used", this.<TextView>view(list, R.id.storage_used_detail).getText().toString());
        assertEquals("Get storage", this.<TextView>view(list, R.id.positive_btn).getText().toString());
        assertEquals("Your storage is 90% full", this.<TextView>view(list, R.id.title).getText().toString());
    }

    /**
     * Finds a view anywhere under root by id, and fails the test if none matches.
     */
    private <T extends View> T view(View root, int id) {
        T view = ViewTestSupport.find(root, v -> v.getId() == id);
        assertNotNull(view);
        return view;
    }

    /** Photos (a system app) signed in with backup on, its backup service bound to the stand-in. */
    private static PhotosSdkBackupApiServiceStandIn photosWithBackupOn(Application app) throws Exception {
        // Builds the Photos package with FLAG_SYSTEM set, then installs it into the shadow package
        // manager.
        PackageInfo photos = new PackageInfo();
        photos.packageName = PhotosSdkBackupApiServiceStandIn.PACKAGE;
        photos.applicationInfo = new ApplicationInfo();
        photos.applicationInfo.packageName = photos.packageName;
        photos.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(photos);
        PhotosSdkBackupApiServiceStandIn service = new PhotosSdkBackupApiServiceStandIn(app);
        service.signInAndConsent("someone@example.com");
        service.setBackupEnabled(true);
        // Binding to the Photos service component hands back this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(photos.packageName,
                "com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiService"), service);
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // Clears the API handle, the client and the helper, so the first backup call after this
        // binds to this service.
        com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApi.zzb = null;
        com.miui.gallery.tripartiteprovided.GoogleClientImpl.mInstance = null;
        GoogleBackupHelper.destroy();
        return service;
    }
}
