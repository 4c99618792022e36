/*
 * Keeps one shared snapshot of cloud space usage for the photo page top bar and sends analytics
 * for the space-low notice. refreshSpaceRate checks CTA permission, cloud config and cloud
 * control. It then runs CloudSpaceQueryJob on the misc pool, stores the result in mSpaceInfo and
 * passes the future to an optional handler, and an atomic flag allows only one query at a time. A
 * purchase-success broadcast receiver, which callers register and unregister, starts another
 * refresh and then asks the menu manager to refresh the cloud space entry. The tracking methods
 * read the stored snapshot, and needShowPop reports whether a week has passed since the notice was
 * last shown.
 */
package com.miui.gallery.ui.photoPage.bars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.base.control.GalleryMiCloudConfig;
import com.miui.gallery.base.syncstate.SyncStateUtil;
import com.miui.gallery.cloud.utils.GalleryMiCloudUtil;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理云空间提醒的工具类
 */
public class TopBarCloudSpaceUtil {
    /**
     * True while a query is running; compareAndSet in refreshSpaceRate drops calls that arrive
     * meanwhile, together with their handlers.
     */
    public AtomicBoolean mIsUpdate = new AtomicBoolean(false);
    /**
     * Written from the pool callback and read by the tracking methods on other threads, hence
     * volatile. It is null before the first query, after clearSpaceInfo, or when the job returned
     * null.
     */
    public volatile SyncStateUtil.CloudSpaceInfo mSpaceInfo;

    /**
     * Holder class: INSTANCE is created once, when the JVM initializes this class on the first
     * getInstance call.
     */
    public static final class TopBarHelper {
        public static final TopBarCloudSpaceUtil INSTANCE = new TopBarCloudSpaceUtil();
    }


    public static TopBarCloudSpaceUtil getInstance() {
        return TopBarHelper.INSTANCE;
    }

    public void updateSpaceInfo(SyncStateUtil.CloudSpaceInfo spaceInfo) {
        this.mSpaceInfo = spaceInfo;
    }

    public void clearSpaceInfo() {
        this.mSpaceInfo = null;
    }

    /**
     * 异步获取云空间剩余量
     */
    public void refreshSpaceRate(final FutureHandler<SyncStateUtil.CloudSpaceInfo> handler) {
        // Each failed check returns without calling the handler, so a caller gets no callback in
        // that case.
        if (!BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed()) {
            DefaultLogger.d("TopBarCloudSpaceUtil", "cta failed");
            return;
        } else if (!GalleryMiCloudConfig.needShowTopBarCloudSpaceNotice()) {
            DefaultLogger.d("TopBarCloudSpaceUtil", "cloud config disable");
            return;
        } else if (!CloudControlStrategyHelper.isTopBarCloudSpaceEnable()) {
            DefaultLogger.d("TopBarCloudSpaceUtil", "cloud control disable");
            return;
        }
        // Only the call that flips false to true submits a job. Example: with two calls in quick
        // succession, the second sees true and returns without querying or calling its handler.
        if (mIsUpdate.compareAndSet(false, true)) {
            ThreadManager.getMiscPool().submit(new CloudSpaceQueryJob(), future -> {
                // A null result overwrites any earlier snapshot. The flag is cleared before the
                // handler runs, so the handler can start a new refresh.
                TopBarCloudSpaceUtil.this.updateSpaceInfo(future.get());
                mIsUpdate.set(false);
                if (handler != null) {
                    handler.onFutureDone(future);
                }
            });
        }
    }

    public static class CloudSpaceQueryJob implements ThreadPool.Job<SyncStateUtil.CloudSpaceInfo> {
        @Override
        public SyncStateUtil.CloudSpaceInfo run(ThreadPool.JobContext jc) {
            Context context = GalleryApp.sGetAndroidContext();
            // Returns null without querying when the account's space info can't be checked.
            if (GalleryMiCloudUtil.isAccountSpaceInfoCheckable(context)) {
                return SyncStateUtil.getCloudSpaceInfo(context);
            }
            return null;
        }
    }

    /**
     * Non-null exactly while a receiver registered here is active; both register and unregister
     * check it.
     */
    public PurchaseSuccessReceiver mPurchaseSuccessReceiver;

    /**
     * 供广播接收器观察购买完成
     */
    public void registerPurchaseReceiver(Context context, PhotoPageMenuManager menuManager) {
        // Registers at most once. A later call with a different menuManager keeps the first one
        // until unregister. RECEIVER_EXPORTED lets the broadcast arrive from other apps.
        if (context != null && mPurchaseSuccessReceiver == null) {
            mPurchaseSuccessReceiver = new PurchaseSuccessReceiver(menuManager);
            IntentFilter filter = new IntentFilter("com.miui.cloudservice.ACTION_VIP_PURCHASE_SUCCESS");
            context.registerReceiver(mPurchaseSuccessReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    public static class PurchaseSuccessReceiver extends BroadcastReceiver {
        public PhotoPageMenuManager mMenuManager;

        public PurchaseSuccessReceiver(PhotoPageMenuManager menuManager) {
            mMenuManager = menuManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Only the purchase action starts a refresh; any other action is ignored.
            if (TextUtils.equals(action, "com.miui.cloudservice.ACTION_VIP_PURCHASE_SUCCESS")) {
                DefaultLogger.d("TopBarCloudSpaceUtil", "purchase success, refresh spaceInfo");
                TopBarCloudSpaceUtil.getInstance().refreshSpaceRate(new FutureHandler<SyncStateUtil.CloudSpaceInfo>() {
                    @Override
                    public void onPostExecute(Future<SyncStateUtil.CloudSpaceInfo> future) {
                        // Refreshes the entry only when the query produced space info and a menu
                        // manager was given.
                        if (future == null || future.get() == null || mMenuManager == null) {
                            // ignore
                        } else {
                            mMenuManager.refreshTopBarCloudSpaceEnter();
                        }
                    }
                });
            }
        }
    }

    /**
     * 取消观察购买完成
     */
    public void unRegisterPurchaseReceiver(Context context) {
        if (context != null && mPurchaseSuccessReceiver != null) {
            try {
                // Any exception, such as the receiver not being registered on this context, is
                // logged. The finally block clears the field, so a later register call can create
                // a new receiver.
                context.unregisterReceiver(mPurchaseSuccessReceiver);
            } catch (Exception e) {
                DefaultLogger.e("TopBarCloudSpaceUtil", "failed to unregister receiver: " + e);
            } finally {
                mPurchaseSuccessReceiver = null;
            }
        }
    }

    /**
     * Determine whether to display a reminder based on time
     */
    public static boolean needShowPop() {
        // time distance > 1 week
        return System.currentTimeMillis() - GalleryPreferences.TopBarCloudSpaceNotice.getCloudSpaceLowShowTime() > 7 * 24 * 60 * 60 * 1000L;
    }

    /**
     * 云空间容量将满/已满，按钮曝光
     */
    public void trackExposeCloudSpaceNotice() {
        HashMap<String, Object> params = new HashMap<>(4, 1);
        // 埋点id
        params.put("tip", "403.11.12.1.35057");
        // No event is sent when getRate returns null.
        String rate = GalleryMiCloudUtil.getRate(mSpaceInfo);
        if (rate != null) {
            // 云空间容量将满/已满
            params.put("type", rate.equals("100.00") ? "full" : "almost_full");
            TrackController.trackExpose(params);
        }
    }

    public void trackClickCloudSpaceNotice() {
        // Click counterpart of trackExposeCloudSpaceNotice: same rate rule, with its own tip id
        // and sent through trackClick.
        HashMap<String, Object> params = new HashMap<>(4, 1);
        // 埋点id
        params.put("tip", "403.11.12.1.35058");
        String rate = GalleryMiCloudUtil.getRate(mSpaceInfo);
        if (rate != null) {
            // 云空间容量将满/已满
            params.put("type", rate.equals("100.00") ? "full" : "almost_full");
            TrackController.trackClick(params);
        }
    }
}
