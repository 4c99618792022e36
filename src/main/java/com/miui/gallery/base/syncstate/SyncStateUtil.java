/*
 * Static facade for sync-state queries. Each query forwards to one lazily chosen ISyncProcessInfo,
 * held in a shared static field: a GlobalSyncProcessInfoImpl on international builds, otherwise a
 * MiSyncProcessInfoImpl. The nested CloudSpaceInfo reads quota details once, in its constructor.
 * It prefers an online cloud status query, falls back to the stored user status, and answers later
 * space questions from that cached quota.
 */
package com.miui.gallery.base.syncstate;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.syncstate.google.GlobalSyncProcessInfoImpl;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.FileSizeFormatter;
import com.xiaomi.micloudsdk.cloudinfo.utils.CloudInfoUtils;

import java.util.Locale;

import miui.cloud.sync.MiCloudStatusInfo;

public class SyncStateUtil {
    /**
     * Set by getSyncProcessInfo on its first call and reused after that; because the field is
     * public, any value assigned elsewhere is used instead.
     */
    public static ISyncProcessInfo mSyncProcessInfo;

    public static int[] getSyncedCount(Context context){
        return getSyncProcessInfo().getSyncedCount(context);
    }

    public static long[] getSyncedSize(Context context){
        return getSyncProcessInfo().getSyncedSize(context);
    }

    public static DirtyCount getDirtyCount(Context context){
        return getSyncProcessInfo().getDirtyCount(context);
    }

    public static long[] getDirtySize(Context context){
        return getSyncProcessInfo().getDirtySize(context);
    }

    public static CloudSpaceInfo getCloudSpaceInfo(Context context){
        return getSyncProcessInfo().getCloudSpaceInfo(context);
    }

    public static String getQuantityStringWithUnit(long size){
        return getSyncProcessInfo().getQuantityStringWithUnit(size);
    }

    public static boolean isSyncActive() {
        return getSyncProcessInfo().isSyncActive();
    }

    public static boolean isUploading() {
        return getSyncProcessInfo().isUploading();
    }

    public static boolean isSyncPending() {
        return getSyncProcessInfo().isSyncPending();
    }

    public static boolean isMasterSyncAutomatically() {
        return getSyncProcessInfo().isMasterSyncAutomatically();
    }

    public static boolean isSyncAutomatically() {
        return getSyncProcessInfo().isSyncAutomatically();
    }

    public static boolean hasSyncedData(Context context){
        return getSyncProcessInfo().hasSyncedData(context);
    }

    /**
     * The build check runs only while the field is null, so the implementation picked on the first
     * call serves every later call.
     */
    public static ISyncProcessInfo getSyncProcessInfo(){
        if (mSyncProcessInfo == null) {
            if (BaseBuildUtil.isInternational()) {
                mSyncProcessInfo = new GlobalSyncProcessInfoImpl();
            } else {
                mSyncProcessInfo = new MiSyncProcessInfoImpl();
            }
        }
        return mSyncProcessInfo;
    }

    public static class CloudSpaceInfo {
        public MiCloudStatusInfo.QuotaInfo mInfo;

        /**
         * The online query runs only when the context is non-null, the network is connected, CTA
         * allows network use, and both an account and a locale exist. If any of these is missing,
         * or the query throws, info stays null and the finally block reads the stored status
         * instead.
         */
        public CloudSpaceInfo(Context context) {
            MiCloudStatusInfo info = null;
            try {
                if (context != null && BaseNetworkUtils.isNetworkConnected() && BaseGalleryPreferences.CTA.canConnectNetwork()) {
                    Account account = AccountCache.getAccount();
                    if (account != null) {
                        String id = account.name;
                        Locale locale = FileSizeFormatter.localeFromContext(context);
                        info = locale != null ? CloudInfoUtils.getMiCloudStatusInfo(id, null, locale.toString()) : null;
                    } else {
                        info = null;
                    }
                } else {
                    info = null;
                }
            } catch (Exception e) {
                info = null;
                e.printStackTrace();
            } finally {
                // Fall back to the locally stored status when the online query gave nothing
                if (info == null) {
                    info = MiCloudStatusInfo.fromUserData(context);
                }
            }
            // mInfo stays null when neither source gives a status; getTotal and getUsed then
            // return 0 and isSpaceLow returns true.
            mInfo = info != null ? info.getQuotaInfo() : null;
        }

        /**
         * A null quota counts as low space, as do a full-space flag and a low-percent flag.
         */
        public boolean isSpaceLow() {
            return mInfo == null || mInfo.isSpaceFull() || mInfo.isSpaceLowPercent();
        }

        public long getTotal(){
            return mInfo != null ? mInfo.getTotal() : 0;
        }

        public long getUsed(){
            return mInfo != null ? mInfo.getUsed() : 0;
        }
    }
}
