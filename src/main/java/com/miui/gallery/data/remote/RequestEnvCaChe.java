/*
 * Keeps process-wide static state for cloud requests: a lazily built RequestEnv installed into
 * RequestContext, the cached encrypted account name, and the last extended auth token with the
 * account, sid and time it was fetched. updateRequestEnvCaChe builds the env once, after the
 * networking agreement check, and installs it. resetRequestEnvCaChe installs a default env and
 * clears the cached env and name. The env's queryAuthToken gets its token through
 * getExtTokenForSID, which polls an AccountManager future with waitGetAuthToken and retries on
 * failure. The AuthenticatorException path calls requestEnv.invalidateAuthToken, so
 * updateRequestEnvCaChe needs to have built the env before that path runs.
 */
package com.miui.gallery.data.remote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.miui.account.AccountHelper;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.agreement.AgreementsUtils;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.remote.RemoteMethodInvoker;
import com.xiaomi.micloudsdk.request.utils.RequestContext;
import com.xiaomi.micloudsdk.utils.IXiaomiAccountServiceProxy;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import micloud.compat.independent.request.BindAccountServiceCompat;
import micloud.compat.independent.request.QueryAuthTokenException;
import micloud.compat.independent.request.RequestEnvBuilderCompat;

import miui.cloud.os.SystemProperties;

public class RequestEnvCaChe {
    private static final String TAG = "RequestEnvCaChe";
    /**
     * Upper bound in milliseconds on how long waitGetAuthToken polls one future before it throws
     * TimeoutException.
     */
    private static final long MAX_GET_EXT_TOKEN_WAIT = 30 * 1000; // 30 seconds

    /**
     * Number of getAuthToken attempts that one fetch in getExtTokenForSID makes.
     */
    private static final int TRY_GET_EXT_TOKEN_TIMES = 3;
    /**
     * Age in milliseconds at which isExtTokenTimeOut treats the cached ext token as stale.
     */
    private static final long CONNECT_ENCRYPED_SERVICE_MAX_TIME_GAP = 1000; // 1 second
    /**
     * Built by updateRequestEnvCaChe and reused until resetRequestEnvCaChe sets it back to null.
     */
    public static RequestContext.RequestEnv requestEnv = null;
    /**
     * Cached encrypted account name. queryEncryptedAccountName fills it; a reset or a generic
     * token fetch failure clears it, so the next query asks the account service again.
     */
    public static String mInvoke = null;
    /**
     * Wall-clock time of the last successful fetch; the starting value of 0 makes the first
     * staleness check true.
     */
    public static long mLastGetExtTokenTime = 0;
    public static String mExtToken = null;
    /**
     * Account and sid that mExtToken was fetched for; a mismatch with either one forces a new
     * fetch.
     */
    private static Account mExtTokenAccount = null;
    private static String mExtTokenSid = null;

    /**
     * Reset a default request environment
     */
    public static void resetRequestEnvCaChe(){
        DefaultLogger.d(TAG, "ResetRequestEnvCaChe, Use defualt RequestEnv!");
        // Installs a freshly built default env and drops the cached requestEnv and encrypted name,
        // so a later update builds a new instance.
        requestEnv = null;
        mInvoke = null;
        RequestContext.RequestEnv env = RequestEnvBuilderCompat.build();
        RequestContext.setRequestEnv(env);
    }

    /**
     * Update for requestEnv
     */
    public static void updateRequestEnvCaChe(){
        // Without the networking agreement nothing is installed, and RequestContext keeps whatever
        // env it already had.
        if (!AgreementsUtils.isNetworkingAgreementAccepted()) {
            DefaultLogger.e(TAG, "requestAccount: cta not allowed");
            return;
        }
        // The context and account are captured when the env is built, so later calls reuse them
        // until a reset.
        if (requestEnv == null) {
            final Context context = GalleryApp.sGetAndroidContext();
            final Account account = AccountHelper.getXiaomiAccount(context);
            requestEnv = new RequestContext.RequestEnv() {
                // Per-env copy of the service token; queryAuthToken sets it and
                // invalidateAuthToken clears it.
                public String token = null;

                @Override
                public ExtendedAuthToken queryAuthToken() throws QueryAuthTokenException {
                    DefaultLogger.d(TAG, "queryAuthToken");
                    if (token != null) {
                        return ExtendedAuthToken.parse(token);
                    }
                    // Always asks for the micloud sid with the captured account; the result may
                    // come from the shared one-second static cache.
                    token = getExtTokenForSID(context, account, "micloud");
                    DefaultLogger.d(TAG,"queryAuthToken getExtTokenForSID token " + (token == null ? "null" : "received"));
                    if (token == null) {
                        throw new QueryAuthTokenException("token error");
                    }

                    return ExtendedAuthToken.parse(token);
                }

                @Override
                public void invalidateAuthToken() {
                    if (token != null) {
                        DefaultLogger.d(TAG, "invalidateAutoToken");
                        // Invalidates the token under the com.xiaomi account type so
                        // AccountManager stops handing it out, then drops the local copy so the
                        // next query fetches again.
                        AccountManager.get(context).invalidateAuthToken(
                                "com.xiaomi", token
                        );
                        token = null;
                    }
                }

                @Override
                public String getAccountName() {
                    final Account cachedAccount = AccountCache.getAccount();
                    return cachedAccount == null ? null : cachedAccount.name;
                }

                @Override
                public String queryEncryptedAccountName() {
                    // The account service is bound only while no name is cached; a null result
                    // leaves mInvoke null, so the next call tries again.
                    if (mInvoke == null) {
                        final Account xiaomiAccount = AccountCache.getAccount();
                        // With no signed-in account this returns null without binding the service.
                        if (xiaomiAccount == null) {
                            return null;
                        }
                        RemoteMethodInvoker<String> invoker = new RemoteMethodInvoker<String>(GalleryApp.sGetAndroidContext()) {
                            @Override
                            public boolean bindService(Context context, ServiceConnection connection) {
                                return BindAccountServiceCompat.bindAccountService(context, connection);
                            }

                            @Override
                            public String invokeRemoteMethod(IBinder iBinder) throws RemoteException {
                                return IXiaomiAccountServiceProxy.getEncryptedUserId(iBinder, xiaomiAccount);
                            }
                        };
                        DefaultLogger.debugPrintStackMsg(TAG);
                        mInvoke = invoker.invoke();
                    }

                    return mInvoke;
                }

                @Override
                public String getUserAgent() {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Build.MODEL);
                    sb.append("; MIUI/");
                    sb.append(Build.VERSION.INCREMENTAL);
                    // Add market name
                    String marketName = SystemProperties.get("ro.product.marketname");
                    if (!TextUtils.isEmpty(marketName)) {
                        sb.append("; ");
                        sb.append(marketName);
                    }
                    // Add alpha name
                    try {
                        // The flag is read through reflection, so the four exceptions caught below
                        // cover a missing class or field.
                        Boolean alpha = (Boolean) Class.forName("miui.os.Build").getField("IS_ALPHA_BUILD").get(null);
                        if (alpha) {
                            sb.append(' ');
                            sb.append("ALPHA");
                        }
                    } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                        // might not be in miui, it's ok to ignore
                        DefaultLogger.e(TAG, "Not in MIUI in getUserAgent");
                    }
                    return sb.toString();
                }
            };
        }
        // The env is installed on every call, including calls where it already existed.
        RequestContext.setRequestEnv(requestEnv);
    }

    public static String getExtTokenForSID(Context context, Account account, String sid) {
        // When networking is not allowed, null is returned before any account lookup.
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            DefaultLogger.e(TAG, "get extToken failed : cta not allowed");
            return null;
        }

        // A null account falls back to the current Xiaomi account.
        account = account == null
                ? AccountHelper.getXiaomiAccount(context)
                : account;
        if (account == null) {
            DefaultLogger.e(TAG, "get extToken failed : account is null");
            return null;
        }

        // The cached token is reused only for the same account and sid within one second of the
        // last fetch; the initial fetch time of 0 makes the first call always fetch.
        if (TextUtils.isEmpty(mExtToken) || (isExtTokenTimeOut())
                || !TextUtils.equals(sid, mExtTokenSid) || !account.equals(mExtTokenAccount)) {
            boolean isInvalidate = false;
            // Makes up to three attempts. An AuthenticatorException invalidates the env token once
            // and returns null on its second occurrence; an interrupt returns null at once; other
            // failures, timeouts included, clear both caches and retry. After three failures null
            // is returned.
            for (int i = 0; i < TRY_GET_EXT_TOKEN_TIMES; ++i) {
                try {
                    // The future is requested with notifyAuthFailure set to true and no handler,
                    // and waitGetAuthToken polls it.
                    mExtToken = waitGetAuthToken(AccountManager.
                            get(context).getAuthToken(account, sid, null, true, null, null));
                    // Time, account and sid are recorded only after success, so the reuse check
                    // always describes the token that is held.
                    mLastGetExtTokenTime = System.currentTimeMillis();
                    mExtTokenAccount = account;
                    mExtTokenSid = sid;
                    return mExtToken;
                } catch (AuthenticatorException e) {
                    DefaultLogger.e(TAG, "AuthenticatorException when getting service token", e);
                    mExtToken = null;
                    if (isInvalidate) {
                        return null;
                    }
                    DefaultLogger.e(TAG, "getAuthToken error invalidateAuthToken");
                    // invalidate the cached token once, then try to get the ext token again
                    requestEnv.invalidateAuthToken();
                    isInvalidate = true;
                } catch (InterruptedException e) {
                    DefaultLogger.e(TAG, "get extToken interrupted", e);
                    mExtToken = null;
                    // Restores the interrupt flag that the caught exception cleared, so callers
                    // can still see it.
                    Thread.currentThread().interrupt();
                    return null;
                } catch (Exception e) {
                    // The encrypted name is cleared as well, so the next queryEncryptedAccountName
                    // binds the service again.
                    mInvoke = null;
                    mExtToken = null;
                    DefaultLogger.e(TAG, "get extToken error", e);
                }
            }
        }
        // Returns the reused token, or null after three failed attempts because every failure path
        // clears mExtToken.
        return mExtToken;
    }

    public static boolean isExtTokenTimeOut() {
        // Example: a fetch at 10000 ms checked at 10999 gives 999, which is still fresh; checked
        // at 11000 it gives 1000 and has timed out.
        return (System.currentTimeMillis() - mLastGetExtTokenTime) >= CONNECT_ENCRYPED_SERVICE_MAX_TIME_GAP;
    }

    public static String waitGetAuthToken(AccountManagerFuture<Bundle> future)
            throws InterruptedException, AuthenticatorException, OperationCanceledException,
            IOException, TimeoutException {
        // Uses elapsedRealtime so the wait limit is not affected by wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        // Sleep backoff: 1, 2, 4 and so on up to 256 ms, then 300 ms per poll until the future is
        // done or 30 seconds pass.
        long duration = 1;
        while (SystemClock.elapsedRealtime() - start < MAX_GET_EXT_TOKEN_WAIT) {
            if (future.isDone()) {
                // getResult can throw the declared auth, cancel and IO exceptions; they reach the
                // caller's retry loop.
                return future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            }
            Thread.sleep(duration);
            duration = Math.min(duration * 2, 300);
        }
        throw new TimeoutException();
    }

    /**
     * Fetches an ext token for the given sid with the current Xiaomi account, through the same
     * cache and retry path.
     */
    public static String getGalleryExtTokenForSID(String purpose) {
        Context context = GalleryApp.sGetAndroidContext();
        Account account = AccountHelper.getXiaomiAccount(context);
        return getExtTokenForSID(context, account, purpose);
    }
}
