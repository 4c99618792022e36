/*
 * Runs the slim confirmation dialog over real scanner results, with a signed-in test account and a
 * fake MediaStore provider. Each test first sets whether the account agreed to the privacy policy.
 * It then scans photos, or seeds a scan result directly, and shows the dialog through a helper.
 * After pressing the positive button it checks the automatic sync setting, the next started
 * activity, and the clear-data preference. Scan results are stored in process-wide singletons that
 * the dialog reads. The clear-data flag is set to false in setup so that only the flow under test
 * can turn it on.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.SlimActivity;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cleaner.slim.SlimScanner;
import com.miui.gallery.cleaner.slim.SlimUpgradeUtils;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cleaner's slim confirmation: the slim scanner finds the backed-up originals that may go, and confirming turns
 * the cloud backup on and opens the slim page; with nothing to slim it only turns the backup on; a refused privacy
 * policy only shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SlimMergeDataDialogFragmentTest {
    /**
     * Application context, used for string lookups and sign-in.
     */
    private Context mContext;
    /**
     * A fresh host activity per test; every dialog is shown in it and every started activity is
     * read from it.
     */
    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        DataLayerTestSupport.resetDatabase();
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // Grants the scan permission so the gallery scanner provider accepts the photo scans
        // below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        CloudSyncTestSupport.signIn(mContext, false);
        // Starts from false so the later assertions show whether the dialog flow set it.
        PreferenceHelper.setSyncShouldClearData(false);
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The AndroidX AlertDialog needs an AppCompat theme on its host.
        mActivity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Idling the main looper runs the fragment transaction so the dialog exists before it is
     * returned.
     */
    private AlertDialog show() {
        SlimMergeDataDialogFragment dialog = SlimMergeDataDialogFragment.newInstance(false);
        dialog.showAllowingStateLoss(mActivity.getSupportFragmentManager(), "SlimMergeDataDialogFragment");
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Reads the platform message view, which holds the text the dialog chose.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Backup counts as on when automatic sync is enabled for the test account and authority.
     */
    private static boolean syncOn() {
        return ContentResolver.getSyncAutomatically(CloudSyncTestSupport.ACCOUNT, CloudSyncTestSupport.AUTHORITY);
    }

    @Test
    public void confirmingTurnsTheBackupOnAndSlimsWhatTheScannerFound() throws Exception {
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(CloudSyncTestSupport.ACCOUNT.name, true);
        File synced = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:01 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:01:02 10:00:00");
        // Gives the first photo a server id, status and local flag of 0 so it reads as backed up;
        // the second stays local, so the scan below counts only one.
        ContentValues values = new ContentValues();
        values.put("serverId", "12345");
        values.put("serverStatus", "custom");
        values.put("localFlag", 0);
        GalleryDBHelper.getInstance().getWritableDatabase().update("cloud", 0, values, "_id = ?",
                new Object[]{Long.parseLong(DataLayerTestSupport.cloudValue(synced, "_id"))});

        ScanResult result = ScannerManager.getInstance().getScanner(0).scan();
        assertEquals(SlimScanner.ACTION_SLIM, result.getAction());
        assertEquals(1, result.getCount());
        // The scan stores its result in the slim helper, and the dialog reads it from there.
        assertSame(result, SlimUpgradeUtils.getInstance().getScanResult());

        AlertDialog dialog = show();
        assertEquals(mContext.getString(R.string.slim_auto_backup_cloud_confirm_detail), message(dialog));
        // As on a phone, the data check ends after the dialog is gone: the misc pool is held until then.
        CountDownLatch dismissed = new CountDownLatch(1);
        // Two tasks on the misc pool each block until the latch opens or ten seconds pass, and
        // return whether it opened.
        for (int i = 0; i < 2; i++) {
            ThreadManager.getMiscPool().submit(jc -> {
                try {
                    return dismissed.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            });
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Released only after the dialog is confirmed hidden, which recreates the timing named in
        // the comment above.
        dismissed.countDown();
        // Turning sync on is asynchronous, so it polls instead of asserting once.
        ViewTestSupport.idleUntil(SlimMergeDataDialogFragmentTest::syncOn);

        Intent started = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SlimActivity.class.getName(), started.getComponent().getClassName());
        // After the slim page opens, the scanner's stored result is cleared.
        assertNull(ScannerManager.getInstance().getScanResult(0));
        // A row of a former sync is there, so the next sync clears the database first.
        ViewTestSupport.idleUntil(PreferenceHelper::getSyncShouldClearData);
        assertTrue(SlimUpgradeUtils.getCleanerFinish().get());
    }

    @Test
    public void withNothingToSlimConfirmingOnlyTurnsTheBackupOn() throws Exception {
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(CloudSyncTestSupport.ACCOUNT.name, true);
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:01 10:00:00");
        ScanResult result = ScannerManager.getInstance().getScanner(0).scan();
        // No photo has a server id, so the scanner reports nothing to slim.
        assertEquals(SlimScanner.ACTION_NONE, result.getAction());

        show().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(SlimMergeDataDialogFragmentTest::syncOn);
        // With nothing to slim no page opens, and no earlier sync row exists, so the clear-data
        // flag stays false.
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
        assertFalse(PreferenceHelper.getSyncShouldClearData());
    }

    @Test
    public void aRefusedPrivacyPolicyOnlyShowsTheRefusal() {
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(CloudSyncTestSupport.ACCOUNT.name, false);
        // Seeds a slim result directly, so the refusal path is taken even though there is
        // something to slim.
        SlimUpgradeUtils.getInstance().setScanResult(new ScanResult(SlimScanner.ACTION_SLIM, 1, 1L));

        AlertDialog dialog = show();
        assertEquals(mContext.getString(R.string.privacy_cloud_confirm_rejected), message(dialog));
        // On this path the positive button reads "back".
        assertEquals(mContext.getString(R.string.back), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing it leaves backup off and starts no activity.
        assertFalse(syncOn());
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
    }
}
