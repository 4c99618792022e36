/*
 * Keeps one binding per process to the MiTelephonyService component and passes its connection
 * events on to registered callbacks. Only a connect call made while nothing is connected and no
 * callback is registered starts a bind. Any other connect call just registers the callback. The
 * ServiceConnection stores the IMiTelephony proxy, sets the connected flag and notifies a copy of
 * the callback list. Disconnect drops a callback and unbinds once the last one has left.
 */
package com.miui.internal.telephony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import miui.telephony.IMiTelephony;
import miui.telephony.TelephonyManager;

/**
 * <p><strong>WARN: </strong>每个进程内单例, 通过{@link #connect(TelephonyManager.RemoteConnectionCallback)}
 * 和{@link #disconnect(TelephonyManager.RemoteConnectionCallback)}连接
 * MiTelephonyService, 即bindService和unbindService的操作. 在连接成功后调用
 * onConnected()回调, IMiTelephony 通过{@link #getService()}获取.
 * 连接状态用{@link #isServiceConnected()}检查, 未连接时{@link #getService()}
 * 可能返回null.<p/>
 */
public class RemoteServiceConnector {
    private static final String LOG_TAG = "RemoteServiceConnector";
    private static final boolean DBG = true;
    /**
     * Volatile so that the double-checked locking in get publishes a fully constructed instance.
     */
    private static volatile RemoteServiceConnector sInstance = null;

    private Context mContext = null;
    private IMiTelephony mMiTelephony = null;
    /**
     * Each callback appears here at most once, and connect treats a non-empty list as a bind that
     * has already been started, so it does not bind twice.
     */
    private List<TelephonyManager.RemoteConnectionCallback> mServiceCbs = Collections.synchronizedList(
            new ArrayList<TelephonyManager.RemoteConnectionCallback>());
    private AtomicBoolean mServiceConnected = new AtomicBoolean();
    /**
     * True only from a successful bindService until disconnect unbinds, so unbindService is never
     * called without a matching bind.
     */
    private AtomicBoolean mServiceBound = new AtomicBoolean();

    private RemoteServiceConnector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        if (DBG) {
            log("RemoteServiceConnector() ...");
        }
        mContext = context;
        mServiceConnected.set(false);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static RemoteServiceConnector get(Context context) {
        if (sInstance == null) {
            synchronized (RemoteServiceConnector.class) {
                if (sInstance == null) {
                    sInstance = new RemoteServiceConnector(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isServiceConnected() {
        return mServiceConnected.get();
    }

    public boolean connect(TelephonyManager.RemoteConnectionCallback cb) {
        boolean result = true;
        // Example: with a bind pending for one callback, a second connect only adds the new
        // callback, which gets onConnected later, when onServiceConnected notifies the list.
        if (isServiceConnected() || !mServiceCbs.isEmpty()) {
            addServiceCallback(cb);
            if (isServiceConnected() && cb != null) {
                cb.onConnected();
            }
        } else {
            if (DBG) {
                log("Creating IMiTelephony. If not started yet, start ...");
            }
            addServiceCallback(cb);
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(new ComponentName("com.xiaomi.phone",
                    "com.xiaomi.services.telephony.MiTelephonyService"));
            result = mContext.bindService(serviceIntent, mConnection,
                    Context.BIND_AUTO_CREATE);
            mServiceBound.set(result);
            // When the bind fails the callback is removed again, so an empty list lets the next
            // connect retry the bind.
            if (!result) {
                mServiceCbs.remove(cb);
            }
            if (DBG) {
                log("bind Service result: " + result);
            }
        }
        return result;
    }

    private void addServiceCallback(TelephonyManager.RemoteConnectionCallback cb) {
        // Register callback if a valid one has been given
        if (cb != null && !mServiceCbs.contains(cb)) {
            mServiceCbs.add(cb);
        }
    }

    /**
     * A callback gets onDisconnected here only when the service is not connected; a connected
     * callback is just removed and hears nothing.
     */
    public void disconnect(TelephonyManager.RemoteConnectionCallback cb) {
        if (cb != null) {
            if (!isServiceConnected()) {
                cb.onDisconnected();
            }
            if (mServiceCbs.contains(cb)) {
                mServiceCbs.remove(cb);
            }
        }
        // Unbinds only when bound and the last callback has left. A null callback still runs
        // this check.
        if (mServiceBound.get() && mServiceCbs.isEmpty()) {
            mContext.unbindService(mConnection);
            mServiceBound.set(false);
            if (DBG) {
                log("Set ServiceConnected to false");
            }
            // unbindService does not lead to onServiceDisconnected, so the flag is cleared by
            // hand, and no callback is notified on this path.
            mServiceConnected.set(false);
        }
    }

    private void notifyConnected() {
        // Iterates over a copy so that a callback calling connect or disconnect does not change
        // the list during the loop.
        for (TelephonyManager.RemoteConnectionCallback cb :
                new ArrayList<TelephonyManager.RemoteConnectionCallback>(mServiceCbs)) {
            cb.onConnected();
        }
    }

    private void notifyDisconnected() {
        for (TelephonyManager.RemoteConnectionCallback cb :
                new ArrayList<TelephonyManager.RemoteConnectionCallback>(mServiceCbs)) {
            cb.onDisconnected();
        }
    }

    public IMiTelephony getService() {
        return mMiTelephony;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMiTelephony = IMiTelephony.Stub.asInterface(service);

            if (mMiTelephony == null) {
                if (DBG) {
                    log("IMiTelephony Connect Failed (onServiceConnected)... ");
                }
            } else {
                if (DBG) {
                    log("IMiTelephony connected ... ");
                }
            }

            // The flag is set and callbacks are notified even when asInterface gave null, so
            // getService can still return null after onConnected.
            mServiceConnected.set(true);
            notifyConnected();
        }

        public void onServiceDisconnected(ComponentName name) {
            if (DBG) {
                log("The connection to the service got disconnected!");
            }

            // Runs when the service process dies while still bound; the binding stays, so
            // onServiceConnected can fire again without a new connect.
            mMiTelephony = null;
            mServiceConnected.set(false);
            notifyDisconnected();
        }
    };

    private void log(String s) {
        Log.d(LOG_TAG, s);
    }
};
