/*
 * Reports each successful login to the server once per user, service ID, device ID, user space and
 * SDK version, and retries failed reports after a delay. uploadAccountLogin queues a task on a
 * small thread pool. The task drops any pending retry for the pair and skips work that is already
 * done or already running. It then calls asyncUploadAccountLogin, which fetches a fresh token,
 * uploads, and records the result. Three shared-preference files hold per-hash success flags,
 * per-pair retry timestamps and the last uploaded device ID per service ID. retryLocalUpload
 * re-arms retries saved before a restart, and clearAccountLoginUploadData resets every in-memory
 * and stored piece of state.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.hasheddeviceidlib.AccountDeviceIdManager;
import com.xiaomi.accountsdk.service.PassportCommonServiceClient;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.encrypt.SHA256;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AccountLoginUploader {

    public static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Upload tasks run here, not on the main thread, because asyncUploadAccountLogin blocks on
     * token futures.
     */
    public static final Executor syncExecutor = Executors.newFixedThreadPool(3);
    /**
     * Hashes of uploads now in flight; an entry is added before an upload and removed when it
     * ends.
     */
    public static final Set<String> sUploadingHashSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Queued tasks are kept here only so clearAccountLoginUploadData can cancel them.
     */
    public static final List<SimpleFutureTask<Boolean>> sUploadingTaskList =
            new CopyOnWriteArrayList<>();
    /**
     * Pending delayed retries, keyed by createRetryKey, so they can be taken off the main handler
     * later.
     */
    public static final Map<String, Runnable> sDelayRetryRunnableMap = new ConcurrentHashMap<>();
    private static final long RETRY_DELAY_MS = 10 * 60 * 1000; // 10 分钟

    /**
     * Maps a parameter hash to whether its last upload succeeded.
     */
    private static final String SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS = "sp_name_login_success_upload_status";
    /**
     * Maps a "userId|sid" key to the time its retry was scheduled.
     */
    private static final String SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY = "sp_name_login_success_upload_retry";
    /**
     * Maps a service ID to the device ID last sent for it.
     */
    private static final String SP_NAME_LOGIN_SUCCESS_SID_ADN_DEV_ID = "sp_name_login_success_sid_adn_dev_id";

    private static final String TAG = "AccountLoginUploader";

    /**
     * 登录成功后上传设备信息基础方法，
     * 在一台设备上，对同一个 userId 下的同一个 sid，
     * 上传成功后，后续再调用此方法，将不再发起请求。其余情况下调用，都将发起请求。
     *
     * @param userId 用户 id
     * @param sid    service id
     */
    public static void uploadAccountLogin(String userId, String sid) {
        uploadAccountLogin(userId, sid, false, false);
    }

    /**
     * force skips only the already-uploaded check, not the in-flight check; notify is passed
     * straight to the server call.
     */
    public static void uploadAccountLogin(String userId, String sid, boolean notify, boolean force) {
        AccountLogger.log(TAG,
                "uploadAccountLogin>>>userId=" + userId + "  sid=" + sid + "  notify=" + notify + "  force=" + force);
        SimpleFutureTask<Boolean> task = new SimpleFutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs even for empty arguments, so any scheduled retry for this pair is dropped
                // before a new attempt starts.
                removeRetryInfo(userId, sid);
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sid)) {
                    return false;
                }
                String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
                int deviceIdSource = AccountDeviceIdManager.getInstance().getDeviceIdSource().value;
                // A missing cookie becomes "" so the hash and the request always get a non-null
                // user space ID.
                String userSpaceId = UserSpaceIdUtil.getNullableUserSpaceIdCookie();
                if (userSpaceId == null) {
                    userSpaceId = "";
                }
                String paramHash = getAccountLoginUploadParamHash(userId, sid, deviceId, userSpaceId);
                // 已经上传，不需要再次上传
                if (!force && isUploaded(paramHash)) {
                    AccountLogger.log(TAG,
                            "uploadAccountLogin>>>has uploaded, userId=" + userId
                                    + "  sid=" + sid + "  paramHash=" + paramHash);
                    return false;
                }
                // Set.add returns false when the hash is already present, so two tasks for the
                // same parameters cannot both upload.
                if (!sUploadingHashSet.add(paramHash)) {//正处于上传过程中，去重，避免重复上传
                    AccountLogger.log(TAG,
                            "uploadAccountLogin>>>is uploading, userId=" + userId
                                    + "  sid=" + sid + "  paramHash=" + paramHash);
                    return false;
                }

                // Runs on this pool thread, and that call is responsible for removing the hash
                // from sUploadingHashSet again.
                asyncUploadAccountLogin(paramHash, userId, sid, deviceId, userSpaceId, notify, deviceIdSource);
                return true;
            }
        }, null);
        syncExecutor.execute(task);
        sUploadingTaskList.add(task);
    }

    /**
     * Re-arms retries that were persisted before the process ended, keeping what is left of their
     * ten-minute delay.
     */
    public static void retryLocalUpload() {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY);
        Map<String, ?> all = sp.getAll();
        Set<String> keySet = all.keySet();
        AccountLogger.log(TAG,
                "retryLocalUpload>>>keySet=" + keySet);
        for (String key : keySet) {
            String[] retryKeys = parseRetryKey(key);
            // A key splits into exactly two parts only when both parts are non-empty and contain
            // no "|"; other keys are skipped.
            if (retryKeys.length != 2) {
                continue;
            }
            Object value = all.get(key);
            if (!(value instanceof Long)) {
                continue;
            }
            long startTimestamp = (long) value;
            // 应该延时多少
            long delayMillis = RETRY_DELAY_MS - (System.currentTimeMillis() - startTimestamp);
            // This stores a new timestamp, so a later restart measures the delay from now rather
            // than from the first failure.
            retryAccountLoginUpload(retryKeys[0], retryKeys[1], delayMillis);
        }
    }

    /**
     * Cancels queued tasks, removes posted retries, and empties the in-memory sets and all three
     * preference files.
     */
    public static void clearAccountLoginUploadData() {
        AccountLogger.log(TAG, "clearAccountLoginUploadData>>>");
        for (SimpleFutureTask<Boolean> task : sUploadingTaskList) {
            task.cancel(true);
        }
        for (Runnable runnable : sDelayRetryRunnableMap.values()) {
            sMainHandler.removeCallbacks(runnable);
        }
        sUploadingHashSet.clear();
        sUploadingTaskList.clear();
        sDelayRetryRunnableMap.clear();
        clearSpData();
    }

    /**
     * Expects paramHash to be in sUploadingHashSet already, and removes it on both the success and
     * the mismatch path.
     */
    public static void asyncUploadAccountLogin(String paramHash, final String userId, String sid, String deviceId,
                                               String userSpaceId, boolean notify, int deviceIdSource) {
        Application application = XMPassportSettings.getApplicationContext();
        XiaomiAccountManager accountManager = XiaomiAccountManager.get(application);
        Account account = accountManager.getXiaomiAccount();
        // Uploads only when the signed-in account is the one named by userId; otherwise the
        // attempt ends with no retry.
        if (account != null && account.name.equals(userId)) {
            // 刷新票据
            ServiceTokenResult stResult =
                    accountManager.peekServiceToken(account, "deviceinfo", null);
            if (stResult != null) {
                accountManager.invalidateServiceToken(stResult).get();
            }
            stResult = accountManager.getServiceToken(account, "deviceinfo", null).get();
            // Read before saveUploadDeviceIdToLocal overwrites it, so the server gets the
            // previously sent device ID, or "" on first upload.
            String lastDeviceId = getUploadedDeviceIdFromLocal(sid);
            boolean isDeviceInfoSupported = PassportCommonServiceClient.isDeviceInfoSupported(application);
            boolean isSuccess = XMPassport.uploadLoginSucceed(userId, stResult.serviceToken, deviceId,
                    userSpaceId, sid, notify, lastDeviceId, deviceIdSource, isDeviceInfoSupported);
            AccountLogger.log(TAG,
                    "asyncUploadAccountLogin>>>userId=" + userId + "  sid=" + sid + "  success=" + isSuccess);
            // A failure is stored as false, so isUploaded still returns false and a later call
            // uploads again.
            saveUploadStatusToLocal(paramHash, isSuccess);
            saveUploadDeviceIdToLocal(sid, deviceId);
            // Removed before the retry is scheduled, so the retried call is not mistaken for one
            // still in flight.
            sUploadingHashSet.remove(paramHash);
            if (!isSuccess) {
                retryAccountLoginUpload(userId, sid, RETRY_DELAY_MS);
            }
        } else {
            AccountLogger.log(TAG,
                    "asyncUploadAccountLogin>>>bad userId, userId=" + userId + "  sid=" + sid);
            sUploadingHashSet.remove(paramHash);
        }
    }

    /**
     * Persists the schedule time first so retryLocalUpload can restore it after a restart. The
     * retry calls the two-argument form, so notify and force are both false.
     */
    public static void retryAccountLoginUpload(final String userId, final String sid, long delayMillis) {
        String key = createRetryKey(userId, sid);
        AccountLogger.log(TAG,
                "retryAccountLoginUpload>>>key=" + key);
        saveRetryInfoToLocal(key);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                uploadAccountLogin(userId, sid);
            }
        };
        sMainHandler.postDelayed(r, delayMillis);
        sDelayRetryRunnableMap.put(key, r);
    }

    /**
     * Clears both the persisted timestamp and any posted runnable for this user and service ID.
     */
    public static void removeRetryInfo(String userId, String sid) {
        String key = createRetryKey(userId, sid);
        AccountLogger.log(TAG,
                "removeRetryInfo>>>key=" + key);
        removeLocalRetryInfo(key);
        Runnable r = sDelayRetryRunnableMap.remove(key);
        sMainHandler.removeCallbacks(r);
    }

    /**
     * Returns the SHA-256 hex of the four values joined with the SDK version string. A change to
     * any of them, including a new device ID, user space cookie or SDK version, gives a new hash
     * and so a new upload.
     */
    public static String getAccountLoginUploadParamHash(String userId, String sid, String deviceId,
                                                        String userSpaceId) {
        String sdkVersion = "5.3.0.release.95";
        String format = String.format("%s%s%s%s%s", userId, sid, deviceId, userSpaceId, sdkVersion);
        String paramHash = SHA256.getAsHexString(format);
        AccountLogger.log(TAG, "getAccountLoginUploadParamHash>>>"
                + "userId:" + userId + ",sid:" + sid
                + ",deviceId:" + deviceId + ",spaceId:" + userSpaceId
                + ",sdkVersion:" + sdkVersion + ",paramHash:" + paramHash);
        return paramHash;
    }

    public static String createRetryKey(String userId, String sid) {
        return userId + "|" + sid;
    }

    public static String[] parseRetryKey(String key) {
        // The pipe is escaped because split takes a regular expression.
        return key.split("\\|");
    }

    public static void saveRetryInfoToLocal(String key) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY);
        // apply() writes asynchronously, so the value may not be on disk yet when this method
        // returns.
        sp.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void removeLocalRetryInfo(String key) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY);
        sp.edit().remove(key).apply();
    }

    public static void saveUploadStatusToLocal(String paramHash, boolean isUploadSuccess) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS);
        sp.edit().putBoolean(paramHash, isUploadSuccess).apply();
    }

    public static void saveUploadDeviceIdToLocal(String sid, String deviceId) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_SID_ADN_DEV_ID);
        sp.edit().putString(sid, deviceId).apply();
    }

    public static String getUploadedDeviceIdFromLocal(String sid) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_SID_ADN_DEV_ID);
        // Returns "" when nothing has been uploaded for this sid.
        return sp.getString(sid, "");
    }

    public static boolean isUploaded(String paramHash) {
        SharedPreferences sp = getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS);
        // Missing hashes count as not uploaded.
        boolean uploaded = sp.getBoolean(paramHash, false);
        return uploaded;
    }

    public static void clearSpData() {
        getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_STATUS).edit().clear().apply();
        getSp(SP_NAME_LOGIN_SUCCESS_UPLOAD_RETRY).edit().clear().apply();
        getSp(SP_NAME_LOGIN_SUCCESS_SID_ADN_DEV_ID).edit().clear().apply();
    }

    /**
     * Each call looks up the named private preferences through the application context held by
     * XMPassportSettings.
     */
    public static SharedPreferences getSp(String name) {
        return XMPassportSettings.getApplicationContext()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
