/*
 * Checks SlimUpgradeUtils, a shared singleton, against the cloud setup from setUp: a signed-in
 * account with sync on, consent and an internet-capable network. refreshed() clears the cached
 * space info, starts a refresh and idles until the work thread stores a new info and clears its
 * refreshing flag. Because the singleton keeps its state between tests, each test first sets the
 * flag it checks to the opposite value, then waits for the refresh to flip it.
 */
package com.miui.gallery.cleaner.slim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.base.syncstate.SyncStateUtil;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import miui.cloud.sync.MiCloudStatusInfo;

/**
 * The storage upgrade offer: the cloud space comes from the cloud service's stand-in, which knows no quota, so the
 * space counts as low and the offer stands; the purchase page is the cloud service's, which is not there, so nothing
 * is bought or counted. A child's account gets no offer; a purchase drops the slim scan's result; the used share is
 * shown from the almost-full rate on.
 */
@RunWith(RobolectricTestRunner.class)
public class SlimUpgradeUtilsTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // The global master sync, the CTA network consent and a network with the internet
        // capability are all set, alongside the signed-in account.
        mContext = RuntimeEnvironment.getApplication();
        DataLayerTestSupport.resetDatabase();
        CloudSyncTestSupport.signIn(mContext, true);
        ContentResolver.setMasterSyncAutomatically(true);
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private SlimUpgradeUtils refreshed() throws InterruptedException {
        SlimUpgradeUtils utils = SlimUpgradeUtils.getInstance();
        // Cleared first, so the wait below cannot pass on info left by an earlier test in the same
        // singleton.
        utils.setInfo(null);
        utils.refreshSpaceInfo();
        // Waits for both: info stored, and the refreshing flag cleared.
        ViewTestSupport.idleUntil(() -> utils.mInfo != null && !utils.sSpaceRefreshing.get());
        return utils;
    }

    @Test
    public void theOfferStandsButNothingIsBought() throws Exception {
        // Set to false first, so the wait below proves the refresh turned it on.
        SlimUpgradeUtils.getInstance().sNeedShowUpgradeDialog = false;
        SlimUpgradeUtils utils = refreshed();
        // The flag follows the refresh's result on the work thread.
        ViewTestSupport.idleUntil(utils::needShowUpgradeDialog);
        // The tracking parameters report the cloud as open.
        assertEquals("true", utils.trackParamWithOutScanResult("t").get("is_open_cloud"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        utils.showUpgradeDialog(activity, "slim");
        utils.gotoMiCloudVipPageFromText(activity);
        ShadowLooper.idleMainLooper();
        // No activity was started by either the dialog or the text link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The almost-full tip counter stayed at zero.
        assertEquals(0, GalleryPreferences.MiCloud.getCloudSpaceAlmostFullTipCounts());
    }

    @Test
    public void aChildAccountGetsNoOffer() throws Exception {
        // Marks the signed-in account as a child's account through its user data.
        AccountManager.get(mContext).setUserData(CloudSyncTestSupport.ACCOUNT, "child_account", "true");
        // Set to true first, so the wait below proves the refresh turned it off.
        SlimUpgradeUtils.getInstance().sNeedShowUpgradeDialog = true;
        SlimUpgradeUtils utils = refreshed();
        // The flag follows the refresh's result on the work thread.
        ViewTestSupport.idleUntil(() -> !utils.needShowUpgradeDialog());
        // The space still counts as low, so the child flag alone removes the offer.
        assertTrue(utils.isSpaceLowOrFull());
    }

    @Test
    public void aPurchaseDropsTheSlimScanResult() {
        // Runs scanner 0 synchronously, so its result is cached before the broadcast is sent.
        ScanResult result = ScannerManager.getInstance().getScanner(0).scan();
        assertNotNull(ScannerManager.getInstance().getScanResult(0));
        // The utility hands back the same result object the scanner cached.
        assertEquals(result, SlimUpgradeUtils.getInstance().getScanResult());

        mContext.sendBroadcast(new Intent("com.miui.cloudservice.ACTION_VIP_PURCHASE_SUCCESS"));
        // Runs the receiver on the main looper, so the cached result is dropped before the check.
        ShadowLooper.idleMainLooper();
        assertNull(ScannerManager.getInstance().getScanResult(0));
    }

    @Test
    public void theUsedShareShowsFromTheAlmostFullRateOn() {
        SlimUpgradeUtils utils = SlimUpgradeUtils.getInstance();
        SyncStateUtil.CloudSpaceInfo info = new SyncStateUtil.CloudSpaceInfo(null);
        // 1234 / 1300 = 0.94923, which gives two decimals, "94.92".
        info.mInfo = new MiCloudStatusInfo.QuotaInfo(1300, 1234, true);
        assertEquals("94.92", utils.getRate(info));
        // A full quota gives exactly "100.00".
        info.mInfo = new MiCloudStatusInfo.QuotaInfo(1300, 1300, true);
        assertEquals("100.00", utils.getRate(info));
        // Half used, with the third argument false, gives no rate.
        info.mInfo = new MiCloudStatusInfo.QuotaInfo(1300, 650, false);
        assertNull(utils.getRate(info));
        // A zero quota gives null rather than failing on the division.
        info.mInfo = new MiCloudStatusInfo.QuotaInfo(0, 0, false);
        assertNull(utils.getRate(info));
    }
}
