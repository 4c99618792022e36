/*
 * Exercises GoogleClientImpl against a Photos backup service bound in-process by Robolectric.
 * installPhotos registers a package under the Photos package name, either as a system app or not.
 * Each test then maps the SDK's service component to a service object, so the client's bind lands
 * on it. The first test seeds an account, consent and one backed-up item, checks each client
 * call's future result, and checks that a status change pushed by the service reaches a registered
 * callback. The second shows that a non-system package makes the calls fail. setUp clears the
 * static fields so each test builds its client from nothing.
 */
package com.miui.gallery.tripartiteprovided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiServiceStandIn;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApi;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupApiException;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatus;
import com.google.android.libraries.photos.sdk.backup.GooglePhotosBackupStatusCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleClientImplTest {
    /**
     * The component the client binds to: the Photos package together with the SDK's backup service
     * class name.
     */
    private static final ComponentName SERVICE = new ComponentName(PhotosSdkBackupApiServiceStandIn.PACKAGE,
            "com.google.android.apps.photos.backup.apiservice.sdk.PhotosSdkBackupApiService");

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Static state left by an earlier test would carry over its connection and singleton.
        // Clearing both makes the getSingleton call below start afresh against this test's
        // bindings.
        GooglePhotosBackupApi.zzb = null;
        GoogleClientImpl.mInstance = null;
    }

    private void installPhotos(boolean systemApp) {
        PackageInfo info = new PackageInfo();
        info.packageName = PhotosSdkBackupApiServiceStandIn.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_SYSTEM is the only difference between the two tests' packages. It decides whether
        // the client's calls succeed or fail.
        info.applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** The app's client reaches the Photos backup service: status, consent, favourites, deletion and status updates. */
    @Test
    public void talksToThePhotosBackupService() throws Exception {
        installPhotos(true);
        PhotosSdkBackupApiServiceStandIn photos = new PhotosSdkBackupApiServiceStandIn(mApp);
        // Registered before the client is created, so the client's bind request finds this service
        // object.
        shadowOf(mApp).setComponentNameAndServiceForBindService(SERVICE, photos);
        photos.signInAndConsent("someone@example.com");
        photos.addBackedUpMedia("media-1", 1024);

        GoogleClientImpl client = GoogleClientImpl.getSingleton();
        // Idling the main looper delivers the bind's connection callback before any call is made.
        shadowOf(Looper.getMainLooper()).idle();

        // Each call returns a future. The 5-second timeout makes a hung call fail the test instead
        // of blocking it.
        GooglePhotosBackupStatus status = client.getPhotosBackupStatus().get(5, TimeUnit.SECONDS);
        assertEquals("someone@example.com", status.getAccountInformation().getAccountName());
        assertEquals(GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_OFF, status.getGooglePhotosBackupState());
        // 1024 is the size given to addBackedUpMedia above, reported back as quota usage.
        assertEquals(1024, status.getGooglePhotosCloudStorageQuotaInfo().getStorageQuotaUsageInBytes());
        assertTrue(client.hasUserGrantedConnectionConsentInPhotos().get(5, TimeUnit.SECONDS));

        // Only media-1 of the two ids was backed up, so the cursor has one row: the id in column 0
        // and "1" in column 1. try-with-resources closes the cursor.
        try (Cursor favorites = client.favorite(List.of("media-1", "not-backed-up")).get(5, TimeUnit.SECONDS).result()) {
            assertEquals(1, favorites.getCount());
            favorites.moveToFirst();
            assertEquals("media-1", favorites.getString(0));
            assertEquals("1", favorites.getString(1));
        }
        // After the delete, queryPermanentDeletedMedia with a null argument returns exactly the
        // deleted id.
        assertTrue(client.permanentDelete(List.of("media-1")).get(5, TimeUnit.SECONDS));
        assertEquals(List.of("media-1"), client.queryPermanentDeletedMedia(null).get(5, TimeUnit.SECONDS).result());

        List<GooglePhotosBackupStatus> updates = new ArrayList<>();
        // Runnable::run as the executor delivers callbacks on the thread that raises them. This
        // lets updates be checked straight after setBackupEnabled, with no looper idling.
        client.setGooglePhotosBackupStatusCallback(new GooglePhotosBackupStatusCallback() {
            @Override
            public void onPhotosBackupStatusChanged(GooglePhotosBackupStatus update) {
                updates.add(update);
            }

            @Override
            public void onError(GooglePhotosBackupApiException exception) {
                // Any error reported through the callback fails the test.
                fail(exception.getMessage());
            }
        }, Runnable::run);
        // Calls run in order: once this one is answered, the callback is registered.
        assertEquals(60, (int) client.getTrashRetentionPolicyDays().get(5, TimeUnit.SECONDS));
        // Turning backup on in the service pushes exactly one update: enabled, with state
        // BACKUP_COMPLETED.
        photos.setBackupEnabled(true);
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).isBackupEnabled());
        assertEquals(GooglePhotosBackupStatus.GooglePhotosBackupState.BACKUP_COMPLETED,
                updates.get(0).getGooglePhotosBackupState());
    }

    /** A Photos app that is not part of the system is not trusted: the calls fail with the API's exception. */
    @Test
    public void anUntrustedPhotosAppIsNotCalled() throws Exception {
        // Same service mapping as in the first test, but the package lacks FLAG_SYSTEM.
        installPhotos(false);
        shadowOf(mApp).setComponentNameAndServiceForBindService(SERVICE, new PhotosSdkBackupApiServiceStandIn(mApp));

        GoogleClientImpl client = GoogleClientImpl.getSingleton();
        shadowOf(Looper.getMainLooper()).idle();

        try {
            client.getPhotosBackupStatus().get(5, TimeUnit.SECONDS);
            // Reached only if the future completes normally, which this case must not allow.
            fail();
        } catch (ExecutionException expected) {
            // get wraps the failure in ExecutionException, and the cause must be the API's own
            // exception type.
            assertTrue(expected.getCause() instanceof GooglePhotosBackupApiException);
        }
    }
}
