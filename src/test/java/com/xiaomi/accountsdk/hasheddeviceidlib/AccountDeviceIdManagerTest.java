/*
 * Tests how the account SDK picks, stores and reports its device id. setUp prepares the account
 * manager and clears the singleton and the upload records, so each test starts fresh. The id is
 * the hashed Android id with an "an_" prefix when one is set, and a random "android_" id
 * otherwise, and a newly constructed manager reads back what was saved. With an account present
 * and a service token fetched, asking for the id uploads one login per service, recorded by
 * XMPassport, and a repeat upload of the same pair is refused.
 */
package com.xiaomi.accountsdk.hasheddeviceidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.provider.Settings;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.AccountLoginUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountDeviceIdManagerTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        XiaomiAccountManager.setup(mApp, true);
        // The manager is a singleton; without clearing it, a later test would get the id chosen by
        // an earlier one.
        AccountDeviceIdManager.sInstance = null;
        // Clears the memory of uploaded logins so the once-only checks below do not depend on
        // earlier tests.
        AccountLoginUploader.clearAccountLoginUploadData();
    }

    /** Without the system account app the id is the hashed Android id; it is kept, and a later start reads it back. */
    @Test
    public void deviceIdIsTheHashedAndroidIdAndIsKept() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "5d2a7c01e9f3b468");

        String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();

        // The expected id is rebuilt with the same digest helper, so the check is that the prefix
        // is "an_" and the input is the raw Android id bytes.
        assertEquals("an_" + DeviceIDCoder.getDataMd5Digest("5d2a7c01e9f3b468".getBytes()), deviceId);
        assertEquals(DeviceIdSource.SDK_LOCAL_FROM_ANDROID_ID, AccountDeviceIdManager.getInstance().getDeviceIdSource());
        // A fresh instance rather than getInstance, so the id can only come from what the first
        // instance saved.
        AccountDeviceIdManager restarted = new AccountDeviceIdManager();
        assertEquals(deviceId, restarted.mDeviceId);
        assertEquals(DeviceIdSource.SDK_LOCAL_FROM_ANDROID_ID, restarted.mDeviceIdSource);
    }

    /** With no identifier to read, the id is a random one, and an old SDK's id is dropped at start. */
    @Test
    public void withoutAnAndroidIdTheIdIsRandomAndAnOldSdkIdIsDropped() {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        AccountDeviceIdManager manager = AccountDeviceIdManager.getInstance();
        // Saves an id tagged as coming from an old SDK, which the next constructed manager
        // discards rather than reuses.
        manager.saveDeviceIdAndSourceToLocal("old-id", DeviceIdSource.OLD_SDK_GENERATE_DEVICE_ID);

        AccountDeviceIdManager restarted = new AccountDeviceIdManager();
        String deviceId = restarted.getDeviceId();

        assertTrue(deviceId, deviceId.startsWith("android_"));
        assertEquals(DeviceIdSource.SDK_LOCAL_FROM_RANDOM, restarted.getDeviceIdSource());
    }

    /** Signed in, a new device id reports the login of each service the app got a token for, once. */
    @Test
    public void signedInTheLoginIsReportedOncePerService() throws Exception {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "77aa0012cc34ee56");
        Account account = new Account("12345", "com.xiaomi");
        shadowOf(AccountManager.get(mApp)).addAccount(account);
        // get() blocks until the token request finishes, so the service is known before the device
        // id is asked for.
        XiaomiAccountManager.get(mApp).getServiceToken(account, "galleryfs", null).get();
        // Uploads already recorded are counted first, so only this test's upload is measured.
        int before = XMPassport.uploadedLogins().size();

        String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
        // Asking for the id queues an upload task; lastUpload picks it and get() waits for its
        // result.
        SimpleFutureTask<Boolean> upload = lastUpload();
        assertTrue(upload.get());
        List<String> uploaded = XMPassport.uploadedLogins();
        assertEquals(before + 1, uploaded.size());
        // Each record joins user id, service, device id and source value with "|", for example
        // 12345|galleryfs|an_<digest>|<source value>.
        assertEquals("12345|galleryfs|" + deviceId + "|" + DeviceIdSource.SDK_LOCAL_FROM_ANDROID_ID.value,
                uploaded.get(uploaded.size() - 1));

        AccountLoginUploader.uploadAccountLogin("12345", "galleryfs");
        // The same user and service again gives false and adds no record.
        assertFalse(lastUpload().get());
        assertEquals(before + 1, XMPassport.uploadedLogins().size());
    }

    /** A login reported before its account is added is sent once the account is there. */
    @Test
    public void aLoginReportedBeforeItsAccountIsSentOnceTheAccountIsAdded() throws Exception {
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "77aa0012cc34ee56");
        AccountDeviceIdManager.getInstance().getDeviceId();
        AccountLoginUploader.uploadAccountLogin("12345", "galleryfs");
        // Waits for the early upload to finish before the account is added; its result is not
        // checked.
        lastUpload().get();
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("12345", "com.xiaomi"));
        int before = XMPassport.uploadedLogins().size();

        AccountLoginUploader.uploadAccountLogin("12345", "galleryfs");
        assertTrue(lastUpload().get());
        assertEquals(before + 1, XMPassport.uploadedLogins().size());
    }

    /**
     * Returns the newest upload task, the one appended last; it throws if no upload was queued.
     */
    private static SimpleFutureTask<Boolean> lastUpload() {
        return AccountLoginUploader.sUploadingTaskList.get(AccountLoginUploader.sUploadingTaskList.size() - 1);
    }
}
