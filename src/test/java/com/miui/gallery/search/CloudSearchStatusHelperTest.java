/*
 * Runs CloudSearchStatusHelper.execRequestSync against a LocalGalleryCloudServer created anew for
 * each test. setUp points HostManager's server property at the server's base URL and allows
 * network access through the CTA preference. It also adds an account of the cloud account type,
 * with an auth token for the service id, to the shadowed AccountManager. Each test sets the
 * account's privacy-policy agreement and the status the server answers with. It then checks the
 * helper's boolean result, the stored cloud-search flag and the request paths the server recorded.
 * tearDown clears the property and closes the server, so no later test is sent to a closed server.
 */
package com.miui.gallery.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;


import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud search status: once the account is signed in and has agreed to the cloud service's privacy policy,
 * the status comes from the gallery's cloud server (the loopback stand-in) and is kept; without the agreement
 * nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSearchStatusHelperTest {
    /**
     * The one application context used both by the account manager and by every helper built in
     * the tests.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalGalleryCloudServer mServer;
    private Account mAccount;

    @Before
    public void setUp() throws Exception {
        // A new server per test means its requests() list starts empty, which the request-count
        // assertions rely on.
        mServer = new LocalGalleryCloudServer();
        // The helper's request reaches this server only through this property, as the recorded
        // request path shows.
        System.setProperty(HostManager.SERVER_PROPERTY, mServer.baseUrl());
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        mAccount = new Account("10086", CloudUtils.ACCOUNT_TYPE);
        AccountManager manager = AccountManager.get(mContext);
        // The account has to exist in the shadowed manager before a token can be stored for it on
        // the next line.
        shadowOf(manager).addAccount(mAccount);
        manager.setAuthToken(mAccount, CloudUtils.SERVICE_ID, "token,security");
    }

    @After
    public void tearDown() {
        // Clearing the property before closing the server keeps later tests from being pointed at
        // this server's address.
        System.clearProperty(HostManager.SERVER_PROPERTY);
        mServer.close();
    }

    @Test
    public void theServersStatusIsKeptOnceTheAccountHasAgreed() {
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(mAccount.name, true);
        mServer.setSearchStatus("enable", 1893456000000L);

        // The helper returns true, the stored flag becomes true, and exactly one request was made,
        // to the search-status path.
        assertTrue(new CloudSearchStatusHelper(mContext).execRequestSync());
        assertTrue(GalleryPreferences.Search.isCloudSearchEnable());
        assertEquals(1, mServer.requests().size());
        assertEquals("/gallery/user/search/status", mServer.requests().get(0));

        // A second run with "disable" turns the stored flag back to false, so each successful
        // request overwrites the stored value rather than only ever enabling it.
        mServer.setSearchStatus("disable", 0L);
        assertTrue(new CloudSearchStatusHelper(mContext).execRequestSync());
        assertFalse(GalleryPreferences.Search.isCloudSearchEnable());
    }

    @Test
    public void anAnswerWithoutAStatusStoresTheSearchAsDisabled() {
        GalleryPreferences.MiCloud.setPrivacyPolicyAgreed(mAccount.name, true);
        mServer.setSearchStatus("enable", 1893456000000L);
        assertTrue(new CloudSearchStatusHelper(mContext).execRequestSync());

        // A null status still gives a true result from the helper, but the stored flag is set to
        // false, not left at its earlier true.
        mServer.setSearchStatus(null, 0L);
        assertTrue(new CloudSearchStatusHelper(mContext).execRequestSync());
        assertFalse(GalleryPreferences.Search.isCloudSearchEnable());
    }

    @Test
    public void withoutTheAgreementNothingIsAsked() {
        // Without the agreement the helper returns false, the server records no request at all,
        // and the flag stays false.
        assertFalse(new CloudSearchStatusHelper(mContext).execRequestSync());
        assertTrue(mServer.requests().isEmpty());
        assertFalse(GalleryPreferences.Search.isCloudSearchEnable());
    }
}
