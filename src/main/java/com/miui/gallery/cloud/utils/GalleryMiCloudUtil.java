package com.miui.gallery.cloud.utils;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncstate.SyncStateUtil;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.preference.BaseGalleryPreferences;

import java.util.Locale;

/**
 * The gallery's view of the user's cloud space: whether it may be asked for (a signed-in, grown-up account after the
 * CTA), and how full it is as the top bar's and slimming's notices show it. Written from its callers
 * (TopBarCloudSpaceUtil, SlimUpgradeUtils).
 */
public class GalleryMiCloudUtil {
    /** The used share of the space from which it counts as almost full. */
    public static final double ALMOST_FULL_RATE = 0.9d;

    private GalleryMiCloudUtil() {
    }

    /** Whether the account's space may be asked for: the CTA allowed, an account signed in, not a child's. */
    public static boolean isAccountSpaceInfoCheckable(Context context) {
        if (context == null || !BaseGalleryPreferences.CTA.isSystemCTAPermissionAllowed()) {
            return false;
        }
        Account account = AccountCache.getAccount();
        return account != null && !AccountCache.isChildAccount();
    }

    /**
     * The used share in percent with two decimals ("100.00" when full), or null when the space is unknown or not
     * yet almost full.
     */
    public static String getRate(SyncStateUtil.CloudSpaceInfo info) {
        if (info == null) {
            return null;
        }
        long total = info.getTotal();
        long used = info.getUsed();
        if (total == 0 && used == 0) {
            return null;
        }
        if (used >= total) {
            return "100.00";
        }
        if (total > 0 && (used * 1.0d / total) >= ALMOST_FULL_RATE) {
            return String.format(Locale.US, "%.2f", (100f * used) / total);
        }
        return null;
    }

    /** A query of the account's cloud space; forced, it asks the server again rather than a kept answer. */
    public abstract static class SpaceQueryJob implements ThreadPool.Job<SyncStateUtil.CloudSpaceInfo> {
        protected final boolean mForce;

        public SpaceQueryJob(boolean force) {
            mForce = force;
        }
    }
}
