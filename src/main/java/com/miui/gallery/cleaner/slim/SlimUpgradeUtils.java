/*
 * Holds process-wide state for offering a cloud-storage upgrade from the slimming screen: the
 * latest cloud space info, the latest scan result for scanner module 0, and whether the upgrade
 * dialog may be shown. refreshSpaceInfo queries space info on a background pool and stores it;
 * isSpaceLowOrFull and getRate then read it to decide whether to show the dialog, open the VIP
 * page or send tracking events. Tracking maps combine cloud-sync settings, space state and the
 * cached scan result. A broadcast receiver drops the module 0 scan result after a VIP purchase.
 */
package com.miui.gallery.cleaner.slim;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.app.AutoTracking;
import com.miui.gallery.base.control.GalleryMiCloudConfig;
import com.miui.gallery.base.syncstate.SyncStateUtil;
import com.miui.gallery.cleaner.BaseScanner;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.utils.GalleryMiCloudUtil;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.TextTools;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.cloud.util.SyncAutoSettingUtil;

public class SlimUpgradeUtils {
    /**
     * Guards refreshSpaceInfo so only one space query runs at a time; set by compareAndSet and
     * cleared in the query's completion callback.
     */
    public AtomicBoolean sSpaceRefreshing = new AtomicBoolean(false);
    /**
     * Latest cloud space info; null until the first refresh completes, and every reader treats
     * null as "not low" and "no rate".
     */
    public volatile SyncStateUtil.CloudSpaceInfo mInfo;
    /**
     * Shared flag exposed through getCleanerFinish; nothing in this class sets it.
     */
    public static AtomicBoolean sCleanerFinish = new AtomicBoolean(false);
    /**
     * Last scan result seen for module 0, written by the listener below or by setScanResult and
     * read by the tracking builders.
     */
    public volatile ScanResult mScanResult;

    /**
     * Starts true and is recomputed after each space refresh; child or shared accounts turn it
     * off.
     */
    public boolean sNeedShowUpgradeDialog = true;

    public static SlimUpgradeUtils getInstance() {
        return SlimHelperHolder.S_INSTANCE;
    }

    public BaseScanner.OnScanResultUpdateListener getScanResultUpdateListener() {
        return mOnScanResultUpdateListener;
    }

    /**
     * Keeps only module 0 results and ignores null ones, so an earlier result stays cached until a
     * non-null update replaces it.
     */
    public BaseScanner.OnScanResultUpdateListener mOnScanResultUpdateListener = new BaseScanner.OnScanResultUpdateListener() {

        @Override
        public void onUpdate(int module, long action, ScanResult result) {
            if (module == 0 && result != null) {
                mScanResult = result;
            }
        }
    };

    public void setInfo(SyncStateUtil.CloudSpaceInfo info) {
        mInfo = info;
    }

    public ScanResult getScanResult() {
        return mScanResult;
    }

    public void setScanResult(ScanResult result) {
        mScanResult = result;
    }

    public static AtomicBoolean getCleanerFinish() {
        return sCleanerFinish;
    }

    public void refreshSpaceInfo() {
        // Queries only when the network is up and network use is allowed; compareAndSet makes a
        // concurrent call return at once instead of starting a second query.
        if (BaseNetworkUtils.isNetworkConnected() && BaseGalleryPreferences.CTA.canConnectNetwork() && sSpaceRefreshing.compareAndSet(false, true)) {
            // The job ignores its context and runs a forced space query; the callback stores the
            // result, releases the refresh guard and then re-evaluates whether the dialog may be
            // shown.
            ThreadManager.getMiscPool().submit(job -> new SlimSpaceQueryJob(true).run(null), future -> {
                setInfo(future.get());
                sSpaceRefreshing.set(false);
                sNeedShowUpgradeDialog = !AccountCache.isChildAccount() && !GalleryMiCloudConfig.isShareAccount();
            });
        }
    }

    /**
     * Space query that reads the cloud space info directly through SyncStateUtil with the
     * application context; the job context is not used.
     */
    public static class SlimSpaceQueryJob extends GalleryMiCloudUtil.SpaceQueryJob {

        public SlimSpaceQueryJob(boolean force) {
            super(force);
        }

        @Override
        public SyncStateUtil.CloudSpaceInfo run(ThreadPool.JobContext jc) {
            return SyncStateUtil.getCloudSpaceInfo(GalleryApp.sGetAndroidContext());
        }
    }

    public boolean isSpaceLowOrFull() {
        return mInfo != null && mInfo.isSpaceLow();
    }

    public boolean needShowUpgradeDialog() {
        // True only when the dialog is allowed for this account type and the last fetched space
        // info reports low space.
        return sNeedShowUpgradeDialog && isSpaceLowOrFull();
    }

    public void showUpgradeDialog(Context context, String source) {
        // The source is tagged "_almostfull" whatever the actual fill level, so the member page
        // sees e.g. "home_almostfull".
        String sourceAlmostFull = source + "_almostfull";

        Intent intent = new Intent("com.miui.cloudservice.SHOW_SIGN_DEDEUCT_DIALOG");
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", HostManager.Cloud.getMemberUrl(Locale.getDefault().toString(),
                sourceAlmostFull));
        // Launches only when some activity handles the intent and the UI language is zh-CN; the
        // tip counter and last-popped time are updated first, and only when the dialog actually
        // opens.
        if (intent.resolveActivity(context.getPackageManager()) != null && TextTools.isZhCNLanguage()) {
            GalleryPreferences.MiCloud.setCloudSpaceAlmostFullTipCounts(
                    GalleryPreferences.MiCloud.getCloudSpaceAlmostFullTipCounts() + 1);
            GalleryPreferences.MiCloud.setCloudSpaceAlmostFullTipLastPopped(System.currentTimeMillis());
            context.startActivity(intent);
        }
    }

    public void gotoMiCloudVipPageFromText(Context context) {
        // A null rate means the space is neither full nor almost full, or no info is present, so
        // nothing opens and no click is tracked.
        String rate = getRate(mInfo);
        if (rate != null) {
            Pair[] pairs;
            pairs = new Pair[]{new Pair("source", IntentUtil.getMiCloudVipPageSource(convertSource(rate,
                    "gallary_slimming_textlink")))};
            IntentUtil.gotoMiCloudVipPage(context, pairs);
            // The tracked source is the same value sent to the VIP page, read back from the pair.
            final Map map = getInstance().trackParam("403.27.10.1.26380");
            map.put("source", pairs[0].second);
            TrackController.trackClick(map);
        }
    }

    public void trackExposeUpgradeText() {
        // The map is always built, but the expose event is sent only when getRate returns a rate.
        Map map = getInstance().trackParam("403.27.10.1.26379");
        String rate = getRate(mInfo);
        if (rate != null) {
            map.put("source", convertSource(rate,
                    "gallary_slimming_textlink"));
            TrackController.trackExpose(map);
        }
    }

    public final String convertSource(String rate, String from) {
        // getRate returns the "100.00" constant when space is full, which maps to "_full"; any
        // formatted rate such as "92.50" maps to "_almostfull".
        return from + (rate == "100.00" ? "_full" : "_almostfull");
    }

    public String getRate(SyncStateUtil.CloudSpaceInfo cloudSpaceInfo) {
        if (cloudSpaceInfo == null) {
            return null;
        }

        long totalSpace = cloudSpaceInfo.getTotal();
        long usedSpace = cloudSpaceInfo.getUsed();
        // With no total and no usage there is nothing to report; a zero total with some usage
        // falls through to "100.00".
        if (totalSpace == 0 && usedSpace == 0) {
            return null;
        }

        if (usedSpace >= totalSpace) {
            return "100.00";
        } else if (totalSpace > 0 && (usedSpace * 1.0 / totalSpace) >= GalleryMiCloudUtil.ALMOST_FULL_RATE) {
            return String.format("%.2f", (100f * usedSpace) / totalSpace);
        } else {
            return null;
        }
    }

    public boolean isCloudOpen() {
        Account account = AccountCache.getAccount();
        // Cloud counts as open only when an account exists, global auto-sync is on, and auto-sync
        // is on for the gallery cloud authority of that account.
        return account != null && SyncAutoSettingUtil.getXiaomiGlobalSyncAutomatically()
                && ContentResolver.getSyncAutomatically(account, "com.miui.gallery.cloud.provider");
    }

    public Map trackParam(String tip) {
        Map params = new HashMap();
        params.put("tip", tip);
        params.put("ref_tip", AutoTracking.getRef());
        params.put("is_open_cloud", String.valueOf(isCloudOpen()));
        params.put("is_space_enough", String.valueOf(!isSpaceLowOrFull()));
        // Without a scan result only the base keys are sent; release, size, count and element keys
        // are added when a result is cached.
        if (mScanResult == null) {
            return params;
        }
        params.put("is_need_release", String.valueOf(mScanResult.getSize() > 0));
        params.put("space_size", String.valueOf(mScanResult.getSize()));
        params.put("count", String.valueOf(mScanResult.getCount()));
        params.put("element_name", String.valueOf(mScanResult.getAction()));
        return params;
    }

    public Map trackParamWithOutScanResult(String tip) {
        return trackParamWithOutScanResult(tip, null, null);
    }

    /**
     * Reads the current cloud-sync settings; callers that already know the value use the
     * four-argument form.
     */
    public Map trackParamWithOutScanResult(String tip, String status, String type) {
        return trackParamWithOutScanResult(tip, status, type, String.valueOf(isCloudOpen()));
    }

    public Map trackParamWithOutScanResult(String tip, String status, String type, String cloudOpen) {
        Map params = new HashMap();
        params.put("tip", tip);
        params.put("ref_tip", AutoTracking.getRef());
        params.put("is_open_cloud", cloudOpen);
        params.put("is_space_enough", String.valueOf(!isSpaceLowOrFull()));
        // Null type or status leaves the key out of the map rather than storing a null value.
        if (type != null) {
            params.put("type", type);
        }
        if (status != null) {
            params.put("status", status);
        }
        if (mScanResult == null) {
            return params;
        }
        params.put("is_need_release", String.valueOf(mScanResult.getSize() > 0));
        return params;
    }

    /**
     * Holder class so the singleton is created on the first getInstance call, with class
     * initialization making creation thread-safe.
     */
    public static final class SlimHelperHolder {
        public static final SlimUpgradeUtils S_INSTANCE = new SlimUpgradeUtils();
    }

    public static class VipPurchaseSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            // Module 0 is the module whose results the listener caches; removing it makes the
            // scanner drop that result after a VIP purchase.
            if (action.equals("com.miui.cloudservice.ACTION_VIP_PURCHASE_SUCCESS")) {
                ScannerManager.getInstance().removeScanResult(0);
            }
        }

    }
}
