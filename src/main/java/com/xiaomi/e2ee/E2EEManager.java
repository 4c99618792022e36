/*
 * Process-wide entry point for end-to-end decryption. init stores the context and initializes the
 * shared AppKeyServiceManager for a namespace; until then, every method that calls checkInit
 * throws IllegalStateException. Stream decryption goes to a new FileCipher on each call. The
 * gallery helper turns an encrypted record key and IV into raw key bytes.
 */
package com.xiaomi.e2ee;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.xiaomi.e2ee.appkey.AppKeyServiceManager;
import com.xiaomi.e2ee.appkey.DecryptKeyEntry;
import com.xiaomi.e2ee.appkey.KeyEntry;
import com.xiaomi.e2ee.utils.E2EECommonUtils;
import com.xiaomi.e2ee.utils.RecordKeyHelper;
import com.xiaomi.e2ee.utils.ThreadGuard;

import java.io.InputStream;

public class E2EEManager {

    /**
     * The volatile field lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    public static volatile E2EEManager sInstance;
    public final AppKeyServiceManager mAppKeyServiceManager;
    public boolean mIsInit;
    public Context mContext;

    public E2EEManager() {
        mAppKeyServiceManager = AppKeyServiceManager.getInstance();
    }

    public static E2EEManager getInstance() {
        if (sInstance == null) {
            synchronized (E2EEManager.class) {
                if (sInstance == null) {
                    sInstance = new E2EEManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context, String nameSpace) {
        Log.i("E2EEManager_Log", "init e2ee");
        // The flag is set last, so if validation or the key service init throws, the manager stays
        // uninitialized.
        checkEmpty(context, nameSpace);
        mContext = context;
        mAppKeyServiceManager.init(context, nameSpace);
        mIsInit = true;
    }

    public final void checkEmpty(Context context, String nameSpace) {
        if (context == null || nameSpace == null) {
            throw new IllegalArgumentException("context or nameSpace is null");
        }
    }

    /**
     * check if device enable E2EE by cloud
     *
     * @return true if E2EE is opened by cloud
     */
    public boolean isE2EEOpen() {
        checkInit();
        try {
            // Returns true only when the secure setting equals 0. A missing setting yields false
            // rather than an exception.
            return Settings.Secure.getInt(mContext.getContentResolver(), "hyper_cloud_e2ee_status_micloud") == 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("E2EEManager_Log", "not found hyper_cloud_e2ee_status_micloud");
            return false;
        }
    }

    /**
     * decrypt file stream, this method must not run in the main thread
     */

    public InputStream decryptStream(InputStream source, KeyEntry decryptKeyEntry) throws E2EEException, InterruptedException {
        // The thread guard runs before checkInit. A new FileCipher is built on each call, so
        // streams share no cipher state.
        ThreadGuard.checkNotRunInMainThread("decryptStream method should not run in main thread");
        checkInit();
        FileCipher cipher = new FileCipher();
        return cipher.decrypt(source, decryptKeyEntry);
    }


    /**
     * get decrypt key entry for gallery only
     *
     * @param decryptKeyEntry KeyEntry
     * @return DecryptKeyEntry
     * @throws E2EEException        E2EEException
     * @throws InterruptedException InterruptedException
     */
    public DecryptKeyEntry getDecryptKeyEntryForGallery(KeyEntry decryptKeyEntry) throws E2EEException, InterruptedException {
        ThreadGuard.checkNotRunInMainThread("getDecryptKeyEntryForGallery method should not run in main thread");
        checkInit();
        String packageName = mContext.getPackageName();
        // Only a caller whose own package name matches the hard-coded gallery package passes; any
        // other caller gets IllegalArgumentException.
        if (!"com.miui.gallery".equals(packageName)) {
            throw new IllegalArgumentException("only gallery can use this method");
        }
        // The record key is first recovered as a string from its encrypted form, the IV and the
        // app key version. Then both it and the IV are decoded to raw bytes for the returned
        // entry.
        String decryptRecordKey = RecordKeyHelper.getDecryptRecordKey(decryptKeyEntry.encryptedRecordKey,
                decryptKeyEntry.recordIV, decryptKeyEntry.appKeyVersion);
        byte[] recordKeyByte = E2EECommonUtils.decode(decryptRecordKey);
        byte[] recordIvByte = E2EECommonUtils.decode(decryptKeyEntry.recordIV);
        return new DecryptKeyEntry(recordKeyByte, recordIvByte);
    }

    public boolean hasInitE2EE() {
        return mIsInit;
    }

    public final void checkInit() {
        if (!mIsInit) {
            throw new IllegalStateException("not init E2EE yet");
        }
    }
}
