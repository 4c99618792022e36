/*
 * Listens for a one-hop NFC touch broadcast, picks which of two handler packages should take the
 * transfer, and sends files through the chosen one. The receiver set up by
 * registerOneHopShareReceiver reads the peer's device type, Bluetooth MAC and Lyra ability. It
 * checks the chosen package's manifest metadata flag through getMetaData, then passes the result
 * to the caller's callback, which may abort the ordered broadcast. The caller later passes the
 * same miuiVersion to sendFileToDeviceByBtMac: 0 routes through the mirror content provider on a
 * background thread, and 1 starts the mishare foreground service. One shared instance holds the
 * registered receiver and the cached Lyra check.
 */
package com.miui.mishare.tapshare;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NfcTouchManager {
    private static final String TAG = "NfcTouchManager";
    /**
     * Non-null once registered; while it is set, a second registration returns early.
     */
    public BroadcastReceiver mOneHopShareReceiver;
    /**
     * Cached result of checkIsSupportLyra; mHasInitialize makes the metadata lookup happen on the
     * first main-thread registration only.
     */
    public boolean mSelfIsSupportLyra = false;
    public boolean mHasInitialize = false;

    /**
     * Volatile so the double-checked lock in getInstance never publishes a reference before the
     * constructor's writes are visible to other threads.
     */
    public static volatile NfcTouchManager instance = null;

    /**
     * A single worker thread, so mirror provider calls run off the caller's thread and in the
     * order they were queued.
     */
    public final Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * get NfcTouchManager instance
     */
    public static NfcTouchManager getInstance() {
        if (instance == null) {
            synchronized (NfcTouchManager.class) {
                //double check
                if (instance == null) {
                    instance = new NfcTouchManager();
                }
            }
        }
        return instance;
    }

    /**
     * OneHopshare callback interface
     * miuiVersion: 0 sends through mirror, 1 sends through mishare
     */
    public interface  OneHopShareCallback {
        boolean onOneHopShare(int deviceType, String mac, int miuiVersion);
    }

    public void registerOneHopShareReceiver(Context context, OneHopShareCallback callback) {
        // Off the main thread, registration only logs and returns, so the callback is never hooked
        // up and the Lyra check is not cached.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "register oneHopShareReceiver must in mainThread");
            return;
        }
        if (!mHasInitialize) {
            //check whether this device supports lyra
            mSelfIsSupportLyra = checkIsSupportLyra(context);
            mHasInitialize = true;
        }
        if (mOneHopShareReceiver != null) {
            Log.w(TAG, "had register nfc touch broadcast, not register again!");
            return;
        }
        mOneHopShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.miui.onehop.action.MIRROR".equals(intent.getAction())) {
                    int deviceType = intent.getIntExtra("_device_type", -1);
                    String btMac = intent.getStringExtra("_bt_mac");
                    boolean scanDevicePressAbility = intent.getBooleanExtra("_ability_lyra", false);
                    Log.d(TAG, "received nfc touch broadcast, mSelfIsSupportLyra: " + mSelfIsSupportLyra +
                            ", abilityLyra: " + scanDevicePressAbility);

                    // Mode selection: if this device supports Lyra and the broadcast carries
                    // _ability_lyra=true, the mode is 1 and the mishare package must declare its
                    // nfc metadata flag. If either is false, the mode stays 0 and the mirror
                    // package's flag is checked instead. A missing flag drops the event without
                    // calling the callback.
                    int miuiVersion = 0;
                    if (mSelfIsSupportLyra && scanDevicePressAbility) {
                        miuiVersion = 1;
                        boolean findMiShare = checkAbilitySupport(context, "com.miui.mishare.connectivity",
                                "com.miui.mishare.connectivity.nfc");
                        if (!findMiShare) {
                            Log.w(TAG, "mishare version not support one hop share");
                            return;
                        }
                    } else {
                        boolean findMirror = checkAbilitySupport(context, "com.xiaomi.mirror",
                                "com.xiaomi.mirror.nfc");
                        if (!findMirror) {
                            Log.w(TAG, "miui plus version not support one hop share");
                            return;
                        }
                    }
                    // Missing extras default to -1 and null, so an intent without them fails here.
                    // This check runs after the package check, and either failure returns without
                    // aborting the broadcast.
                    if (deviceType < 0 || TextUtils.isEmpty(btMac)) {
                        Log.e(TAG, "OneHop receive, params is illegal: deviceType:" + deviceType
                                + " btMac:" + btMac);
                        return;
                    }
                    Log.i(TAG, "notify mishare handle nfc touch event!");
                    boolean isNeedAbort = callback.onOneHopShare(deviceType, btMac, miuiVersion);
                    Log.i(TAG, "is need abort broadcast: " + isNeedAbort);
                    // Once the callback claims the event, abortBroadcast stops lower-priority
                    // receivers of the ordered broadcast from seeing it.
                    if (isNeedAbort) {
                        Log.i(TAG, "handler by mishare, abort broadcast!");
                        abortBroadcast();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // A high priority places this receiver early in the ordered delivery, so it can abort
        // before others handle the touch.
        filter.setPriority(1000);
        filter.addAction("com.miui.onehop.action.MIRROR");
        // From API 33 the export flag is passed explicitly so broadcasts from other apps still
        // reach the receiver. In both branches, senders must hold the mirror permission named
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(mOneHopShareReceiver,
                    filter, "com.miui.onehop.permission.MIRROR", null,
                    Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(mOneHopShareReceiver,
                    filter, "com.miui.onehop.permission.MIRROR", null);
        }
        Log.i(TAG, "register nfc touch broadcast!");
    }

    /**
     * Reads a boolean flag named abilityName from packageName's manifest metadata. A missing
     * package, missing metadata or missing key all give false.
     */
    public final boolean checkAbilitySupport(Context context, String packageName,
                                        String abilityName) {
        Bundle metaData = getMetaData(context, packageName);
        if (metaData == null) {
            return false;
        }
        return metaData.getBoolean(abilityName, false);
    }

    /**
     * Lyra support is inferred from the connect service package declaring any non-null version
     * name string in its metadata; the value itself is never compared.
     */
    public final boolean checkIsSupportLyra(Context context) {
        Bundle metaData = getMetaData(context, "com.xiaomi.mi_connect_service");
        if (metaData == null) {
            return false;
        }
        String serviceVersion = metaData.getString("com.xiaomi.continuity.VERSION_NAME", null);
        if (serviceVersion == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the package is not installed. A package that declares no metadata also
     * yields null, so callers must null-check either way.
     */
    public final Bundle getMetaData(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found", e);
        }
        if (applicationInfo == null) {
            return null;
        }
        return applicationInfo.metaData;
    }

    /**
     * oneHopSendFile
     */
    public int sendFileToDeviceByBtMac(Context context, String btMac, int deviceType,
                                       ArrayList<Uri> fileList, int miuiVersion) {
        // In mode 0 the mirror provider call is queued on mExecutor. This method returns before
        // the request is made, and the provider's reply is not used.
        if (miuiVersion == 0) {
            Log.d(TAG, "oneHopSendFileByMirror");
            final Bundle extras = new Bundle();
            extras.putString("btMac", btMac);
            extras.putInt("deviceType", deviceType);
            extras.putParcelableArrayList("fileList", fileList);
            final ContentResolver resolver = context.getContentResolver();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doCall(resolver, "sendFileByBtMac", null, extras);

                }
            });
        } else if (miuiVersion == 1) {
            Log.d(TAG, "oneHopSendFileByMiShare");
            String sendPackageName = context.getApplicationContext().getPackageName();
            Intent targetIntent = new Intent("com.miui.mishare.action.NFC_TOUCH_TRANSFER");
            targetIntent.setPackage("com.miui.mishare.connectivity");
            targetIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Bundle bundle = new Bundle();
            bundle.putString("btMac", btMac);
            // Each Uri gets an explicit read grant to the mishare package before the service is
            // started, so the service can open the files passed in extras.
            for (Uri uri : fileList) {
                context.grantUriPermission("com.miui.mishare.connectivity", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            bundle.putParcelableArrayList("fileList", fileList);
            bundle.putInt("deviceType", deviceType);
            bundle.putString("oneHopSharePackage", sendPackageName);
            targetIntent.putExtras(bundle);

            context.startForegroundService(targetIntent);
        }

        // 0 is returned for every mode, including values other than 0 and 1, which do nothing.
        return 0;
    }

    /**
     * Calls method on the mirror call provider authority. A NullPointerException or
     * IllegalArgumentException, for example when no provider is found, is printed and turned into
     * a null result.
     */
    public final Bundle doCall(ContentResolver resolver, String method, String arg, Bundle extras) {
        try {
            return resolver.call("com.xiaomi.mirror.callprovider", method, arg, extras);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
