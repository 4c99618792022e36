package com.miui.gallery.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.syncresult.SyncRequest;
import com.miui.gallery.base.syncresult.SyncType;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The gallery's cloud sync as the pages start and ask about it: it runs for the device's Xiaomi account on the
 * gallery provider's authority, through the system's sync manager.
 */
public class SyncUtil {
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    private static final String AUTHORITY = "com.miui.gallery.cloud.provider";

    private SyncUtil() {
    }

    /**
     * The accounts are the process's, so a caller whose page is gone already (a dialog's late result, its context
     * null) reads them through the application.
     */
    private static Account getXiaomiAccount(Context context) {
        Context reader = context != null ? context : GalleryApp.sGetAndroidContext();
        Account[] accounts = AccountManager.get(reader).getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean existXiaomiAccount(Context context) {
        return getXiaomiAccount(context) != null;
    }

    /** Whether the gallery syncs: there is an account and its gallery sync is on. */
    public static boolean isGalleryCloudSyncable(Context context) {
        Account account = getXiaomiAccount(context);
        return account != null && ContentResolver.getSyncAutomatically(account, AUTHORITY);
    }

    /** Asks the sync manager for a gallery sync now; nothing happens without an account. */
    public static void requestSync(Context context) {
        requestSync(context, true);
    }

    /** Asks the sync manager for a gallery sync, marked manual when the user asked for it; none without an account. */
    public static void requestSync(Context context, boolean manual) {
        Account account = getXiaomiAccount(context);
        if (account == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, manual);
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }

    /**
     * Asks the sync manager for a gallery sync as the request says (its type, reason and manual flag go along as
     * extras; a forced type asks for it at once); nothing happens without an account.
     */
    public static void requestSync(Context context, SyncRequest request) {
        Account account = getXiaomiAccount(context);
        if (account == null || request == null) {
            return;
        }
        Bundle extras = request.toBundle();
        if (request.getSyncType() != SyncType.NORMAL) {
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }

    /** Asks for a gallery sync after the people (faces, names, relations) changed, so that they reach the cloud. */
    public static void requestSyncFace(Context context) {
        requestSync(context);
    }

    /** Asks for a gallery sync after the home (the family's share albums) changed, so that it reaches the cloud. */
    public static void requestSyncHome(Context context) {
        requestSync(context);
    }

    /** Asks for a gallery sync after the pinned collections changed, so that they reach the cloud. */
    public static void requestSyncPinned(Context context) {
        requestSync(context);
    }

    /**
     * Turns the gallery's sync of the account on or off (reason: who asked, for the log); turning it on asks for
     * a sync with the extras at once. Nothing happens without an account.
     */
    public static void setSyncAutomatically(Context context, boolean enable, int reason, Bundle extras) {
        Account account = getXiaomiAccount(context);
        if (account == null) {
            return;
        }
        DefaultLogger.d("SyncUtil", "setSyncAutomatically %s, reason %d", enable, reason);
        ContentResolver.setSyncAutomatically(account, AUTHORITY, enable);
        if (enable) {
            Bundle request = extras != null ? new Bundle(extras) : new Bundle();
            request.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(account, AUTHORITY, request);
        }
    }
}
