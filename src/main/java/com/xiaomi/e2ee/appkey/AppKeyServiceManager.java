/*
 * Fetches app key records from a separately installed keychain service over Binder and caches them
 * by version. After init supplies a context and namespace, a caller asks for the current key or
 * for a given version. Each request binds the service if needed and gets or creates an RSA
 * transfer key pair in the Android keystore. It then sends the public key with a pooled callback
 * and reads the result back from that callback. A usage counter and a 30-second delayed check
 * unbind the service once no request is running, and a broadcast receiver registered while
 * connected marks the current key stale.
 */
package com.xiaomi.e2ee.appkey;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.utils.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyServiceManager implements ServiceConnection {
    /**
     * Delay in milliseconds, 30 s, between the end of a request and the check that may unbind the
     * service.
     */
    private static final long DELAY_UNBIND_DURATION = 30000L;
    public Context mAppContext;
    public IMiCloudKeyChainService mService;
    public String mNameSpace;
    /**
     * mIsBind is true from a successful bindService until a disconnect or the delayed unbind;
     * mIsAppKeyInit says whether mAppKeyInfo may be returned without a remote refresh and is
     * cleared by setAppKeyExpired.
     */
    public volatile boolean mIsBind, mIsAppKeyInit;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed instance.
     */
    public static volatile AppKeyServiceManager sInstance;
    public final Object mFlushAppKeyLock = new Object();
    /**
     * Keyed by each record's own appKeyVersion, filled by both the current-key refresh and the
     * per-version fetch.
     */
    public final Map<Long, AppKeyInfo> mAppKeyPool = new ConcurrentHashMap<>();
    /**
     * A plain HashMap is enough here because it is read and written only inside the synchronized
     * getOrCreateLockByVersion.
     */
    public final Map<Long, Object> mVersionLockPool = new HashMap<>();
    public volatile AppKeyInfo mAppKeyInfo;
    /**
     * Number of requests between their increment and decrement; the delayed unbind acts only when
     * this is zero.
     */
    public final AtomicInteger mServiceUsingCount = new AtomicInteger();
    public final BroadcastReceiver mE2EEStatusChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("AppKeyServiceManager_Log","onReceive");
                // Clearing the flag makes the next getAppKeyInfo() call fetch the current key
                // again from the remote side.
                setAppKeyExpired();
            }
        };

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMiCloudKeyChainService.Stub.asInterface(service);
        // Wakes any thread parked in getService's wait, which released this same monitor while
        // waiting.
        notifyAll();
        // The receiver is registered only while a connection exists and is removed on disconnect
        // or on the delayed unbind.
        registerE2EEStatusChangeReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceConnected");
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        mService = null;
        // With mIsBind false, the next getService call binds again instead of waiting on a dead
        // connection.
        mIsBind = false;
        unRegisterE2EEStatusChangeReceiver();
        Log.i("AppKeyServiceManager_Log", "onServiceDisconnected");
    }

    /* 如果超时，抛出 RemoteException */
    public final synchronized IMiCloudKeyChainService getService() throws InterruptedException, RemoteException {
        // Binds only once per connection; later calls skip straight to the mService checks.
        if (!mIsBind) {
            Intent intent = new Intent();
            intent.setAction("com.cloud.action.MICLOUD_KEYCHAIN");
            intent.setPackage("com.miui.cloudservice");
            if (!mAppContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                // The platform keeps the connection even after a false return.
                mAppContext.unbindService(this);
                // A null return is handled by both callers, which log it and give up without an
                // exception.
                return null;
            }
            mIsBind = true;
        }

        if (mService == null) {
            // wait releases this monitor so that onServiceConnected can run, set mService and call
            // notifyAll; it returns after at most 30 s.
            wait(30 * 1000L);
        }

        if (mService == null) {
            // Callers turn this RemoteException into an E2EEException with code -200.
            throw new RemoteException("bind service time out");
        }

        return mService;
    }

    public static AppKeyServiceManager getInstance() {
        // Double-checked locking: only the first callers take the class lock, and the inner check
        // stops two of them from each creating an instance.
        if (sInstance == null) {
            synchronized (AppKeyServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new AppKeyServiceManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Must run before any other public call, which otherwise fails in checkInit; the application
     * context is stored so that the singleton is not tied to a shorter-lived context.
     */
    public void init(Context context, String nameSpace) {
        mNameSpace = nameSpace;
        mAppContext = context.getApplicationContext();
    }

    public AppKeyInfo getAppKeyInfo() throws E2EEException, InterruptedException {
        // Returns the cached current key; on the first call, or after setAppKeyExpired, one thread
        // refreshes it from the remote side while others block on mFlushAppKeyLock and then see
        // the flag set.
        checkInit();
        if (!mIsAppKeyInit) {
            synchronized (mFlushAppKeyLock) {
                if (!mIsAppKeyInit) {
                    flushAppKeyInfoLocked(true);
                    // The flag is set only when a key is held, so a failed first fetch is retried
                    // on the next call.
                    mIsAppKeyInit = mAppKeyInfo != null;
                }
            }
        }

        return mAppKeyInfo;
    }

    public AppKeyInfo getAppKeyInfo(long appKeyVersion) throws E2EEException, InterruptedException {
        // The cache is read first without any lock; on a miss, only callers asking for the same
        // version share a lock. For example, two threads asking for version 5 at once: one
        // fetches, and the other waits, then finds version 5 cached.
        checkInit();
        AppKeyInfo info = getAppKeyInfoFromCache(appKeyVersion);
        if (info != null) {
            return info;
        }

        synchronized (getOrCreateLockByVersion(appKeyVersion)) {
            if (getAppKeyInfoFromCache(appKeyVersion) == null) {
                getAppKeyInfoLocked(appKeyVersion);
            }
        }

        // Null when the service could not be bound or returned no record for this version.
        return getAppKeyInfoFromCache(appKeyVersion);
    }

    public void setAppKeyExpired() {
        checkInit();
        Log.i("AppKeyServiceManager_Log","set appkey expired");
        // Only the flag is cleared: mAppKeyInfo and the version cache are kept, so versioned
        // lookups still hit the cache.
        mIsAppKeyInit = false;
    }

    /* 将 DECRYPT_APPKEY 字段用传输私钥解密后替换，返回新的 json 字符串 */
    public String decryptJsonStr(String appKeyInfo) throws JSONException, E2EEException {
        // Other JSON fields are copied unchanged; a missing DECRYPT_APPKEY throws JSONException,
        // and a failed decryption throws E2EEException -400.
        JSONObject jsonObject = new JSONObject(appKeyInfo);
        String encryptStr = jsonObject.getString("DECRYPT_APPKEY");
        String decryptRsaAppKey = decryptRsaAppKey(encryptStr);
        jsonObject.put("DECRYPT_APPKEY", decryptRsaAppKey);
        return jsonObject.toString();
    }

    /* 调用之前先调用 checkInit 方法*/
    public void flushAppKeyInfoLocked(boolean flushRemote) throws E2EEException, InterruptedException {
        // Called from getAppKeyInfo() while it holds mFlushAppKeyLock; flushRemote picks the
        // remote refresh call over the plain one.
        AppKeyInfo appKeyInfo = null;
        // After a RemoteException the callback is neither reset nor returned to the pool.
        boolean isBindServiceOk = true;
        OnGetAppKeyCallback appKeyCallback = AppKeyCallBackPool.getBinder();
        // Runs before the try block, so a keystore failure throws before the counter is raised.
        String publicKey = TransferKeyContext.getOrCreateTransferKeyInKeyStoreLocked();
        try {
            // Raised before getService, so a delayed unbind that fires during this request sees a
            // nonzero count and leaves the service bound.
            mServiceUsingCount.incrementAndGet();
            IMiCloudKeyChainService service = getService();
            if (service == null) {
                Log.i("AppKeyServiceManager_Log", "bind service failed, return");
                // Returning inside try still runs finally, which recycles the callback, lowers the
                // counter and schedules an unbind check.
                return;
            }

            if (flushRemote) {
                service.getRemoteAppKeyInfo(mNameSpace, publicKey, appKeyCallback);
            } else {
                service.getAppKeyInfo(mNameSpace, publicKey, appKeyCallback);
            }
            appKeyInfo = appKeyCallback.getResult();
            // mAppKeyInfo is replaced even by a null result, while cacheAppKeyInfo ignores null.
            mAppKeyInfo = appKeyInfo;
            cacheAppKeyInfo(mAppKeyInfo);
        } catch (RemoteException e) {
            isBindServiceOk = false;
            throw new E2EEException(-200, e.getMessage());
        } finally {
            if (isBindServiceOk) {
                appKeyCallback.resetCountDown();
                AppKeyCallBackPool.recycle(appKeyCallback);
            }

            mServiceUsingCount.decrementAndGet();
            // Every request schedules its own check; whichever check first finds the counter at
            // zero does the unbind.
            unbindServiceDelay();
        }
    }

    /* 调用之前先调用 checkInit 方法*/
    public final synchronized Object getOrCreateLockByVersion(long version) {
        // Shares the manager's monitor with getService; the same version always yields the same
        // lock object for the life of the manager.
        Object lock = mVersionLockPool.get(version);
        if (lock == null) {
            lock = new Object();
            mVersionLockPool.put(version, lock);
        }
        return lock;
    }

    /* 调用之前先调用 checkInit 方法*/
    public final AppKeyInfo getAppKeyInfoLocked(long appKeyVersion) throws E2EEException, InterruptedException {
        // Checked again because this runs under the version lock, and another holder of that lock
        // may have just filled the cache.
        AppKeyInfo info = getAppKeyInfoFromCache(appKeyVersion);
        if (info != null) {
            return info;
        }

        AppKeyInfo ret = null;
        boolean isServiceBindOk = true;
        OnGetAppKeyCallback appKeyCallback = AppKeyCallBackPool.getBinder();
        String publicKey = TransferKeyContext.getOrCreateTransferKeyInKeyStoreLocked();
        try {
            mServiceUsingCount.incrementAndGet();
            IMiCloudKeyChainService service = getService();
            if (service == null) {
                Log.i("AppKeyServiceManager_Log", "bind service failed, return");
                return null;
            }

            // The call is sent one-way, so the record comes back through the callback.
            service.getAppKeyInfoByVersion(mNameSpace, appKeyVersion, publicKey, appKeyCallback);
            ret = appKeyCallback.getResult();
            // Cached under the version carried inside the result, which getAppKeyInfo(long) then
            // looks up by the requested version.
            cacheAppKeyInfo(ret);
        } catch (RemoteException e) {
            isServiceBindOk = false;
            throw new E2EEException(-200, e.getMessage());
        } finally {
            if (isServiceBindOk) {
                appKeyCallback.resetCountDown();
                AppKeyCallBackPool.recycle(appKeyCallback);
            }

            mServiceUsingCount.decrementAndGet();
            unbindServiceDelay();
        }

        return ret;
    }

    public final void unbindServiceDelay() {
        // A new one-thread scheduler per call; shutdown right after schedule still lets the
        // delayed task run, because the executor's default policy keeps already scheduled delayed
        // tasks after shutdown.
        ScheduledExecutorService delaySchedule = Executors.newScheduledThreadPool(1);

        delaySchedule.schedule(() -> {
            // Holding the manager's monitor keeps this from interleaving with getService or the
            // connection callbacks.
            synchronized (this) {
                if (mService != null && mIsBind) {
                    // Example: request A ends at 0 s and B runs from 10 s to 20 s; A's check at 30
                    // s sees a zero count and unbinds, and B's check at 50 s finds mIsBind false
                    // and does nothing.
                    if (mServiceUsingCount.get() == 0) {
                        Log.i("AppKeyServiceManager_Log","unbind keychain service");
                        mAppContext.unbindService(this);
                        mService = null;
                        mIsBind = false;
                        unRegisterE2EEStatusChangeReceiver();
                    }
                }
            }
        }, DELAY_UNBIND_DURATION, TimeUnit.MILLISECONDS);

        delaySchedule.shutdown();
    }

    public final void cacheAppKeyInfo(AppKeyInfo info) {
        // Null results are skipped, so a failed fetch leaves no cache entry.
        if (info != null) {
            mAppKeyPool.put(info.appKeyVersion, info);
        }
    }

    public final void checkInit() {
        // An IllegalArgumentException here means init was never called.
        if (mAppContext == null ||mNameSpace == null) {
            throw new IllegalArgumentException("context is null or nameSpace is null");
        }
    }

    public final AppKeyInfo getAppKeyInfoFromCache(long appKeyVersion) {
        return mAppKeyPool.get(appKeyVersion);
    }

    public final String decryptRsaAppKey(String encryptStr) throws E2EEException {
        // Decrypts with the keystore transfer private key; the key is created permitting only
        // SHA-1 digests and OAEP padding, so this transformation has to stay within that spec.
        try {
            PrivateKey privateKey = TransferKeyContext.getTransferPrivateKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Decoding and encoding use the same Base64 flag value, 11, as getPubKeyStr.
            byte[] decodeResult = Base64.decode(encryptStr, 11);
            byte[] doFinal = cipher.doFinal(decodeResult);
            return Base64.encodeToString(doFinal, 11);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                 | IllegalBlockSizeException | BadPaddingException e) {
            throw new E2EEException(-400, e);
        }
    }

    public final void registerE2EEStatusChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.cloud.e2ee.E2EE_STATUS_CHANGED");
        // From API 33 the exported flag can be passed, and exporting lets broadcasts sent by
        // another app, such as the keychain service, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAppContext.registerReceiver(mE2EEStatusChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mAppContext.registerReceiver(mE2EEStatusChangeReceiver, intentFilter);
        }
    }

    public final void unRegisterE2EEStatusChangeReceiver() {
        // Paired with the registration made in onServiceConnected; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        mAppContext.unregisterReceiver(mE2EEStatusChangeReceiver);
    }

    /**
     * Manages one RSA key pair under a fixed alias in the Android keystore: its public key is sent
     * to the service with each request, and its private key decrypts the returned key field.
     */
    public static class TransferKeyContext{
        private static final String  PROVIDER = "AndroidKeyStore";
        private static final String ALIAS = "e2ee.transferkey";
        private static final String  CN = "CN=e2ee.transferkey";
        private static final String PADDING = "OAEPPadding";
        private static final String BLOCK_MODES = "ECB";

        /**
         * Class-level synchronization stops two threads from each generating a pair under the same
         * alias; an existing entry is reused and its public key returned.
         */
        public static synchronized String getOrCreateTransferKeyInKeyStoreLocked() throws E2EEException {
            KeyStore androidKeyStore = getAndroidKeyStore();
            KeyStore.PrivateKeyEntry privateKey = null;
            try {
                KeyStore.Entry entry = androidKeyStore.getEntry(ALIAS, null);
                // getEntry returns null when the alias does not exist yet, which leads to
                // generation below.
                privateKey = (KeyStore.PrivateKeyEntry) entry;

               if (privateKey != null) {
                    PublicKey publicKey = privateKey.getCertificate().getPublicKey();
                    return getPubKeyStr(publicKey);
                }
            } catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
                throw new E2EEException(-500, e);
            }

            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, PROVIDER);
                // The pair may encrypt and decrypt with SHA-1, OAEP and ECB; the serial number and
                // subject fill the certificate that the keystore attaches to the generated pair.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA1)
                        .setEncryptionPaddings(PADDING)
                        .setBlockModes(BLOCK_MODES)
                        .setCertificateSerialNumber(BigInteger.TEN)
                        .setCertificateSubject(new X500Principal(CN))
                        .build();
                generator.initialize(spec);
                // The alias is read again before generating, and a new pair is generated only if
                // it is still absent; the keystore provider stores the generated pair under the
                // alias.
                KeyStore.Entry entry = androidKeyStore.getEntry(ALIAS, null);
                privateKey = (KeyStore.PrivateKeyEntry) entry;

                if (privateKey != null) {
                    PublicKey publicKey = privateKey.getCertificate().getPublicKey();
                    return getPubKeyStr(publicKey);
                }
                KeyPair keyPair = generator.generateKeyPair();
                PublicKey publicKey = keyPair.getPublic();
                return getPubKeyStr(publicKey);
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | UnrecoverableEntryException
                     | KeyStoreException | NoSuchProviderException e) {
                throw new E2EEException(-500, e);
            }
        }

        /**
         * Requires the pair to exist already; getOrCreateTransferKeyInKeyStoreLocked creates it,
         * and otherwise this throws E2EEException -500.
         */
        public static PrivateKey getTransferPrivateKey() throws E2EEException {
            KeyStore androidKeyStore = getAndroidKeyStore();
            try {
                Key key = androidKeyStore.getKey(ALIAS, null);
                if (key == null) {
                    throw new E2EEException(-500, "not init e2ee transferKey");
                }
                return (PrivateKey)key;
            } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
                throw new E2EEException(-500, e);
            }
        }

        public static KeyStore getAndroidKeyStore() throws E2EEException {
            try {
                KeyStore androidKeyStore = KeyStore.getInstance(PROVIDER);
                // The Android keystore must be loaded with a null parameter before entries can be
                // read.
                androidKeyStore.load(null);
                return androidKeyStore;
            } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                throw new E2EEException(-500, e);
            }
        }

        public static String getPubKeyStr(PublicKey publicKey) {
            // getEncoded gives the standard X.509 encoding of the public key, which is then Base64
            // text with flag value 11.
            return Base64.encodeToString(publicKey.getEncoded(), 11);
        }
    }
}
