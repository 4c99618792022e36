/*
 * Provides a per-app device identifier through a process-wide singleton and stores it in shared
 * preferences. The constructor moves any id left in the older "deviceId" preferences file, then
 * loads the stored id, its source and its generation time, and drops all three when they must be
 * fetched again. getDeviceId returns the cached id, or under a class-level lock builds one from
 * the first source that yields a value: custom getter, system account service, telephony device
 * id, OAID, Android ID, then a random UUID. Every result is cut to 128 characters.
 */
package com.xiaomi.accountsdk.hasheddeviceidlib;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.xiaomi.account.privacy_data.master.PrivacyDataMaster;
import com.xiaomi.account.privacy_data.master.PrivacyDataType;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.service.DeviceInfoResult;
import com.xiaomi.accountsdk.service.PassportCommonServiceClient;
import com.xiaomi.accountsdk.utils.AccountLogger;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.utils.AccountLoginUploader;
import com.xiaomi.passport.utils.LogoutInvalidateServiceTokenHelper;
import com.xiaomi.verificationsdk.internal.CommonUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AccountDeviceIdManager {
    private static final String TAG = "AccountDeviceIdManager";
    public static final int MAX_DEVICE_ID_LENGTH = 128;
    /**
     * Read by the constructor and by checkDeviceIdWhetherNeedReGet, so it must be set before the
     * first getInstance call to have any effect on migration.
     */
    public static boolean sKeepOldDeviceId = false;
    /**
     * Published through double-checked locking in getInstance, so volatile keeps other threads
     * from seeing a partly built instance.
     */
    public volatile static AccountDeviceIdManager sInstance = null;
    public static final ExecutorService sExecutorService = Executors.newCachedThreadPool();
    public final Context mAppContext;
    /**
     * Empty or null means no id yet, and the next getDeviceId call generates one.
     */
    public volatile String mDeviceId;
    /**
     * Set as a side effect of the lookup steps in getHashedDeviceId and
     * getDeviceIdFromXiaomiSystemAccount, not only when loaded from storage.
     */
    public volatile DeviceIdSource mDeviceIdSource;
    public volatile long mDeviceIdGenerateTime;
    private static final String FILENAME_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_ID = "hashedDeviceId";
    private static final String FILENAME_ACCOUNT_DEV = "sp_name_passport_sdk_account_dev";
    private static final String HEADER_ANDROID = "android_";
    private static final String PREFIX_OAID = "oa_";
    private static final String PREFIX_ANDROID_ID = "an_";
    private static final String KEY_DEVICE_ID_SOURCE = "deviceIdSource";
    private static final String KEY_DEVICE_ID_GENERATE_TIME = "deviceIdGenerateTime";
    /**
     * Age limit for ids whose source is SYSTEM_ACCOUNT_FROM_OLD_VERSION; older ones are discarded
     * at startup.
     */
    private static final long RE_GENERATE_INTERVAL = TimeUnit.DAYS.toMillis(5);
    private static final String STRING_DEFAULT_VALUE = "";

    public AccountDeviceIdManager() {
        mAppContext = XMPassportSettings.getApplicationContext();
        // Runs first so that a migrated old id is already in the new preferences file when the
        // three reads below happen.
        tryLoadOldDeviceId();
        mDeviceId = getDeviceIdFromLocal();
        int deviceSourceFromLocal = getDeviceSourceFromLocal();
        mDeviceIdSource = DeviceIdSource.fromValue(deviceSourceFromLocal);
        mDeviceIdGenerateTime = getDeviceIdGenerateTimeFromLocal();
        boolean isNeedReGetDeviceId = checkDeviceIdWhetherNeedReGet(mDeviceId, mDeviceIdSource, mDeviceIdGenerateTime);
        AccountLogger.log(TAG, "init>>>mDeviceId=" + mDeviceId + "  mDeviceIdSource=" + mDeviceIdSource + "  mDeviceIdGenerateTime=" + mDeviceIdGenerateTime + "  isNeedReGet=" + isNeedReGetDeviceId + "  deviceIdSourceValue=" + deviceSourceFromLocal);
        // When reset, the in-memory state and the whole preferences file are cleared together, so
        // the next getDeviceId regenerates from scratch.
        if (isNeedReGetDeviceId) {
            mDeviceId = null;
            mDeviceIdSource = null;
            mDeviceIdGenerateTime = 0;
            clearSp();
        }
    }

    /**
     * Copies the id from the old file into the new one, tagged OLD_SDK_GENERATE_DEVICE_ID, then
     * removes the old key so the copy happens at most once.
     */
    public final void tryLoadOldDeviceId() {
        if (!sKeepOldDeviceId) {
            return;
        }
        SharedPreferences sp = mAppContext.getSharedPreferences(FILENAME_DEVICE_ID, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        AccountLogger.log(TAG, "loadOldDeviceId>>>oldDeviceId=" + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        saveDeviceIdAndSourceToLocal(deviceId, DeviceIdSource.OLD_SDK_GENERATE_DEVICE_ID);
        sp.edit().remove(KEY_DEVICE_ID).apply();
    }

    /**
     * Returns true when the app is the system account app itself, the id is empty, the source is
     * unknown, an old-version system id is more than 5 days old in either direction, or an old-SDK
     * id is present while sKeepOldDeviceId is false. For example, an old-version id generated 6
     * days ago gives 6 days > 5 days, so it is dropped.
     */
    public final boolean checkDeviceIdWhetherNeedReGet(String deviceId, DeviceIdSource deviceIdSource, long deviceIdGenerateTime) {
        return XiaomiAccountManager.isSystemXiaomiAccountApp(mAppContext) ||
                TextUtils.isEmpty(deviceId) ||
                deviceIdSource == null ||
                (deviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION && Math.abs(System.currentTimeMillis() - deviceIdGenerateTime) > RE_GENERATE_INTERVAL) ||
                (!sKeepOldDeviceId && deviceIdSource == DeviceIdSource.OLD_SDK_GENERATE_DEVICE_ID);
    }

    public static AccountDeviceIdManager getInstance() {
        if (sInstance == null) {
            synchronized (AccountDeviceIdManager.class) {
                if (sInstance == null) {
                    sInstance = new AccountDeviceIdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Calls getDeviceId first so that the source is filled in by generation when nothing was
     * cached.
     */
    public DeviceIdSource getDeviceIdSource() {
        getDeviceId();
        return mDeviceIdSource;
    }

    public String getDeviceId() {
        // Only logs, with an Exception to capture the stack trace; the call still continues, but
        // the system account lookup returns null on the main thread.
        if (CommonUtils.isMainThread()) {
            AccountLogger.log(TAG, "getDeviceId>>>get device id in main thread", new Exception());
        }
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        return syncGetDeviceId();
    }

    /**
     * Double-checked under the class lock so that concurrent callers generate the id only once;
     * the upload runs outside the lock after each generation.
     */
    public final String syncGetDeviceId() {
        synchronized (AccountDeviceIdManager.class) {
            if (!TextUtils.isEmpty(mDeviceId)) {
                return mDeviceId;
            }
            mDeviceId = getHashedDeviceId();
            AccountLogger.log(TAG, "syncGetDeviceId>>>generate device id: " + mDeviceId + "  mDeviceIdSource=" + mDeviceIdSource);
        }
        tryUploadAccountLogin();
        return mDeviceId;
    }

    public final void tryUploadAccountLogin() {
        // Skips the upload unless an id has been stored locally, which happens only on the
        // branches that call truncateAndSaveToLocal.
        String deviceIdFromLocal = getDeviceIdFromLocal();
        if (TextUtils.isEmpty(deviceIdFromLocal)) {
            return;
        }
        Set<String> uploadAccountLoginSids = LogoutInvalidateServiceTokenHelper.getServiceTokenSid(mAppContext);
        AccountLogger.log(TAG, "tryUploadAccountLogin>>>uploadAccountLoginSids=" + uploadAccountLoginSids);
        if (uploadAccountLoginSids == null) {
            return;
        }
        Account xiaomiAccount = XiaomiAccountManager.get(mAppContext).getXiaomiAccount();
        if (xiaomiAccount == null) {
            return;
        }

        // Reports a login to AccountLoginUploader for each sid under the current account name.
        Iterator<String> itr = uploadAccountLoginSids.iterator();
        while (itr.hasNext()) {
            String sid = itr.next();
            AccountLoginUploader.uploadAccountLogin(xiaomiAccount.name, sid);
        }
    }

    /**
     * The first non-empty source wins. When the system account service supports device info,
     * fallback ids are only truncated and not stored, so they are rebuilt after each restart.
     */
    public final synchronized String getHashedDeviceId() {
        // getDeviceIdByCustomGetter returns null, so this step is always skipped.
        String deviceId = getDeviceIdByCustomGetter();
        if (!TextUtils.isEmpty(deviceId)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: custom");
            return truncate(deviceId);
        }
        boolean isSupportSystemAccountDevId = PassportCommonServiceClient.isDeviceInfoSupported(mAppContext);
        AccountLogger.log(TAG, "getHashedDeviceId>>>isSupportSystemAccountDevId=" + isSupportSystemAccountDevId);
        String systemAccountDeviceId = getDeviceIdFromXiaomiSystemAccount(isSupportSystemAccountDevId);
        if (!TextUtils.isEmpty(systemAccountDeviceId)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: system account");
            // The system id is stored only when the service reported one of these four sources;
            // other sources leave it in memory only.
            if (mDeviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_IOT_ID
                    || mDeviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_LOCAL_OAID
                    || mDeviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_FIND_DEVICE
                    || mDeviceIdSource == DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION) {
                return truncateAndSaveToLocal(systemAccountDeviceId, mDeviceIdSource);
            } else {
                return truncate(systemAccountDeviceId);
            }
        }
        String privacyDeviceId = getDeviceIdByPrivacyDeviceId();
        if (!TextUtils.isEmpty(privacyDeviceId)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: privacy device id");
            mDeviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_TELEPHONY_SERVICE;
            return isSupportSystemAccountDevId ? truncate(privacyDeviceId) : truncateAndSaveToLocal(privacyDeviceId, mDeviceIdSource);
        }
        String deviceIdWithOaid = getDeviceIdByOAID();
        if (!TextUtils.isEmpty(deviceIdWithOaid)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: privacy OAID id");
            mDeviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_OAID;
            return isSupportSystemAccountDevId ? truncate(deviceIdWithOaid) : truncateAndSaveToLocal(deviceIdWithOaid, mDeviceIdSource);
        }
        String deviceIdByAndroidId = getDeviceIdByAndroidId();
        if (!TextUtils.isEmpty(deviceIdByAndroidId)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: privacy android id");
            mDeviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_ANDROID_ID;
            return isSupportSystemAccountDevId ? truncate(deviceIdByAndroidId) : truncateAndSaveToLocal(deviceIdByAndroidId, mDeviceIdSource);
        }
        String deviceIdByRandom = getDeviceIdByRandom();
        mDeviceIdSource = DeviceIdSource.SDK_LOCAL_FROM_RANDOM;
        AccountLogger.log(TAG, "getHashedDeviceId>>>use device id: random");
        return isSupportSystemAccountDevId ? truncate(deviceIdByRandom) : truncateAndSaveToLocal(deviceIdByRandom, mDeviceIdSource);
    }

    /**
     * Returns null on the main thread or when the service is unsupported. Otherwise it calls the
     * service up to 3 times.
     */
    public final String getDeviceIdFromXiaomiSystemAccount(boolean isSupportSystemAccountDevId) {
        boolean isMainThread = CommonUtils.isMainThread();
        if (isMainThread) {
            AccountLogger.log(TAG, "getDeviceIdFromXiaomiSystemAccount>>>is in main thread");
            return null;
        }
        if (!isSupportSystemAccountDevId) {
            return null;
        }
        DeviceInfoResult deviceInfoResult = null;
        int retryCount = 0;
        // Another attempt follows only for a non-null result whose code is timeout, permission
        // forbidden or execution exception. Timeouts retry at once; the other two wait one second
        // first. The counter is raised before the test, so the third call always ends the loop.
        while (true) {
            deviceInfoResult = PassportCommonServiceClient.getDeviceInfoRpc(mAppContext, "passport", 1, 5000, true);
            AccountLogger.log(TAG, "getDeviceIdFromXiaomiSystemAccount>>>errorCode=" + (deviceInfoResult != null ? deviceInfoResult.errorCode : "null"));
            if (++retryCount >= 3
                    || deviceInfoResult == null
                    || (deviceInfoResult.errorCode != DeviceInfoResult.ErrorCode.ERROR_TIME_OUT)
                    && (deviceInfoResult.errorCode != DeviceInfoResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN && deviceInfoResult.errorCode != DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION)) {
                break;
            }
            if (deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN || deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_EXECUTION_EXCEPTION) {
                AccountLogger.log(TAG, "getDeviceIdFromXiaomiSystemAccount>>>has no permission, retry " + retryCount);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    AccountLogger.log(TAG, "getDeviceIdFromXiaomiSystemAccount>>>has no permission, err  ", e);
                }
            }
        }
        String deviceIdFromSystemAccount = null;
        // The id is used only when the service reported ERROR_NONE and returned device info. A
        // missing status value defaults to SYSTEM_ACCOUNT_FROM_OLD_VERSION, which the constructor
        // later ages out after 5 days.
        if (deviceInfoResult != null && deviceInfoResult.deviceInfo != null) {
            if (deviceInfoResult.errorCode == DeviceInfoResult.ErrorCode.ERROR_NONE) {
                deviceIdFromSystemAccount = deviceInfoResult.deviceInfo.getString("hashed_device_id");
                if (!TextUtils.isEmpty(deviceIdFromSystemAccount)) {
                    mDeviceIdSource = DeviceIdSource.fromValue(deviceInfoResult.deviceInfo.getInt("system_account_get_device_id_status", DeviceIdSource.SYSTEM_ACCOUNT_FROM_OLD_VERSION.value));
                }
            }
        }
        return deviceIdFromSystemAccount;
    }

    /**
     * get telephony id.
     */
    @WorkerThread
    public final String getDeviceIdByPrivacyDeviceId() {
        return PrivacyDataMaster.get(mAppContext, PrivacyDataType.DEVICE_ID);
    }


    /**
     * get oaid.
     */
    @WorkerThread
    public final String getDeviceIdByOAID() {
        // A non-empty OAID is stored only as "oa_" plus its 32-character MD5 hex, 35 characters in
        // all; an empty one is passed through for the caller to skip.
        String oaid = PrivacyDataMaster.get(mAppContext, PrivacyDataType.OAID);
        if (!TextUtils.isEmpty(oaid)) {
            AccountLogger.log(TAG, "getDeviceIdFromOAID>>>use oaid");
            oaid = PREFIX_OAID + DeviceIDCoder.getDataMd5Digest(oaid.getBytes());
        }
        return oaid;
    }

    /**
     * get {@link  Settings.Secure.ANDROID_ID}.
     */
    @WorkerThread
    public final String getDeviceIdByAndroidId() {
        String androidId = PrivacyDataMaster.get(mAppContext, PrivacyDataType.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            AccountLogger.log(TAG, "getHashedDeviceId>>>use androidID");
            // Hashed the same way as the OAID, with the "an_" prefix.
            androidId = PREFIX_ANDROID_ID + DeviceIDCoder.getDataMd5Digest(androidId.getBytes());
        }
        return androidId;
    }

    /**
     * get random deviceId.
     */
    @WorkerThread
    public final String getDeviceIdByRandom() {
        // Gives "android_" plus a 36-character UUID, 44 characters in all, so truncate leaves it
        // whole.
        return String.format("%s%s", HEADER_ANDROID, UUID.randomUUID().toString());
    }

    /**
     * get hashed custom deviceId.
     */
    @WorkerThread
    public final String getDeviceIdByCustomGetter() {
        return null;
    }

    /**
     * truncate device id and save it with its source to local.
     */
    public final String truncateAndSaveToLocal(String deviceId, DeviceIdSource deviceIdSource) {
        // Truncates before saving, so the stored and returned values are the same.
        String truncatedDeviceId = truncate(deviceId);
        saveDeviceIdAndSourceToLocal(truncatedDeviceId, deviceIdSource);
        return truncatedDeviceId;
    }

    /**
     * Callers pass only non-empty ids; for example, a 150-character id keeps its first 128
     * characters.
     */
    public final String truncate(String deviceId) {
        if (deviceId.length() > MAX_DEVICE_ID_LENGTH) {
            return deviceId.substring(0, MAX_DEVICE_ID_LENGTH);
        } else {
            return deviceId;
        }
    }

    public final void saveDeviceIdAndSourceToLocal(String deviceId, DeviceIdSource deviceIdSource) {
        // The generation time is updated in memory as well as stored, and it drives the 5-day
        // check for old-version system ids.
        mDeviceIdGenerateTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = getSpEditor();
        // The id is stored under the key "deviceId", the value of FILENAME_DEVICE_ID, and
        // getDeviceIdFromLocal reads the same key.
        editor.putString(FILENAME_DEVICE_ID, deviceId);
        editor.putInt(KEY_DEVICE_ID_SOURCE, deviceIdSource.value);
        editor.putLong(KEY_DEVICE_ID_GENERATE_TIME, mDeviceIdGenerateTime);
        editor.apply();
    }

    public final String getDeviceIdFromLocal() {
        // The empty-string default makes a missing id fail the TextUtils.isEmpty checks and causes
        // a regeneration.
        return getSp().getString(FILENAME_DEVICE_ID, STRING_DEFAULT_VALUE);
    }

    public final int getDeviceSourceFromLocal() {
        // Returns 0 when nothing is stored, and the constructor passes that value to
        // DeviceIdSource.fromValue.
        return getSp().getInt(KEY_DEVICE_ID_SOURCE, 0);
    }

    public final long getDeviceIdGenerateTimeFromLocal() {
        return getSp().getLong(KEY_DEVICE_ID_GENERATE_TIME, 0);
    }

    /**
     * no support multi-process.
     */
    public final SharedPreferences getSp() {
        return mAppContext.getSharedPreferences(FILENAME_ACCOUNT_DEV, Context.MODE_PRIVATE);
    }

    /**
     * no support multi-process.
     */
    public final SharedPreferences.Editor getSpEditor() {
        return getSp().edit();
    }

    public final void clearSp() {
        // Clears every key in the file, including the source and generation time, not only the id.
        getSpEditor().clear().apply();
    }
}
