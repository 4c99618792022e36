/*
 * Binds a manager object to the remote core service and passes the service's callbacks on to
 * subclasses. Construction starts and binds the service at once. When the binding connects,
 * onServiceConnected stores the proxy, adds this manager's toString key to the shared
 * connectedService set and calls registerPlugin. A disconnect clears the proxy and calls
 * unregisterPlugin. The same key is sent as the bind_type extra and passed to the core on
 * releaseConnect, and as a callback stub the object also receives download events that re-register
 * plugins or feed downloadSpeed.
 */
package com.xiaomi.aicr.common;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.aicr.IAiCrCoreService;
import com.xiaomi.aicr.ICoreServiceCallback;

import java.util.HashSet;

/**
 * manage the binder to bind/unbind the xiaomi's AiCr
 */
public abstract class ManagerBase extends ICoreServiceCallback.Stub implements ServiceConnection {
    private static final String AiCrCorePackage = "com.xiaomi.aicr";
    private static final String AiCrCoreService = "com.xiaomi.aicr.access.AiCrCoreService";
    private static final String TAG = "ManagerBase";
    /**
     * Shared by every instance, so the first part of each toString key is the same for all
     * managers in the process; only the super.toString part tells them apart.
     */
    public static final Object token = new Object();
    /**
     * Process-wide set holding the toString key of each manager whose binding has connected. The
     * core service stays bound while any manager still holds its own binding.
     */
    public static HashSet<String> connectedService = new HashSet<>();
    public Context mContext;
    public IAiCrCoreService mCoreService;
    public AiServiceConnection mServiceConn;
    /**
     * Volatile because waitForConnection polls it from a worker thread while connection callbacks
     * change it on another thread.
     */
    public volatile boolean connected = false;

    /**
     * connectCoreService runs inside this base constructor, before the body of any subclass
     * constructor has executed.
     */
    public ManagerBase(Context ctx) {
        SmartLog.d(TAG, "ManagerBase, create manager: " + this);
        mContext = ctx;
        connectCoreService();
    }

    public ManagerBase(Context ctx, AiServiceConnection serviceConn) {
        this(ctx);
        // Assigned only after this(ctx) has already started and bound the service.
        mServiceConn = serviceConn;
    }

    public boolean isSupport(String pluginName) {
        PackageManager pm = mContext.getPackageManager();
        boolean res = false;
        try {
            // Throws NameNotFoundException when the core package is not installed, which gives
            // false; this check comes before any remote call.
            pm.getPackageInfo(AiCrCorePackage, 0);
            // Until the binding connects, mCoreService is null and the answer is false without
            // asking the service.
            if (mCoreService != null) {
                res = mCoreService.isSupport(pluginName);
            }
        } catch (PackageManager.NameNotFoundException | RemoteException e) {
            SmartLog.i(TAG, "isSupport: false!!!");
            return false;
        }
        return res;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean waitForConnection(long timeOutMS) {
        long current = System.currentTimeMillis();
        SmartLog.d(TAG, "current " + current);
        // Polling here would block the main thread, which delivers ServiceConnection callbacks, so
        // the call returns false at once.
        if (Looper.getMainLooper().isCurrentThread()) {
            SmartLog.d(TAG, "waitForConnection can't be called in main thread!");
            return false;
        }
        // Checks every 40 ms, so timeOutMS 1000 gives about 25 checks; once the deadline passes, a
        // last read of connected decides the result.
        while (System.currentTimeMillis() <= (current + timeOutMS)) {
            if (connected) {
                return true;
            } else {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers still see it, then reports the
                    // current state instead of waiting longer.
                    Thread.currentThread().interrupt();
                    return connected;
                }
            }
        }
        return connected;
    }

    public void connectCoreService() {
        Intent i = new Intent();
        i.setComponent(new ComponentName(AiCrCorePackage, AiCrCoreService));
        i.putExtra("bind_type", this.toString());
        try {
            // A failed foreground start is only logged, and binding is still tried below with the
            // same intent, so the bind_type key reaches the service either way.
            mContext.startForegroundService(i);
        } catch (SecurityException | ForegroundServiceStartNotAllowedException e) {
            SmartLog.e(TAG, "start service failed", e);
        }
        try {
            mContext.bindService(i, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            SmartLog.e(TAG, "bind service failed", e);
        }
    }

    public void onFirstTimeUse(String resId) {
        SmartLog.d(TAG, "use " + resId + " first time, downloading...");
    }

    /**
     * Releases this manager's key and unbinds this manager's own binding. A null
     * mCoreService or a remote failure is only logged.
     */
    public void releaseConnect() {
        // Only a manager whose own binding connected holds a key; without one the core is not told
        // to release, but the unbind below still runs.
        if (connectedService.contains(this.toString())) {
            SmartLog.d(TAG, "release connected service:" + this.toString());
            connectedService.remove(this.toString());
            try {
                mCoreService.releaseConnect(this.toString());
            } catch (Exception e) {
                SmartLog.d(TAG, "fail to release connect :" + this.toString());
            }
        }
        if (connectedService.isEmpty()) {
            SmartLog.d(TAG, "no service connection, unbind" +
                    this.toString());
        }
        try {
            // Runs on every call; unbinding a connection that is not bound throws
            // IllegalArgumentException, which the catch logs.
            mContext.unbindService(this);
        } catch (Exception e) {
            SmartLog.e(TAG, "unbind error", e);
        }
    }

    public abstract void registerPlugin(IAiCrCoreService core);

    public abstract void unregisterPlugin();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mCoreService = IAiCrCoreService.Stub.asInterface(service);
        // onServiceDisconnected does not remove the key, so on a reconnect the set simply keeps
        // its single entry.
        connectedService.add(this.toString());
        SmartLog.d(TAG, "onServiceConnected, current: " + this.toString());
        registerPlugin(mCoreService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SmartLog.d(TAG, "onServiceDisconnected, current: " + this.toString());
        // Cleared before unregisterPlugin so that isSupport and onDownload treat the service as
        // gone.
        mCoreService = null;
        connected = false;
        unregisterPlugin();
    }

    @Override
    public String toString() {
        // The shared token's text, a slash, then the superclass toString of this object; this
        // string is the set key, the bind_type extra and the release argument.
        return token.toString() + "/" + super.toString();
    }

    @Override
    public void onDownload(IBinder resId) throws RemoteException {
        SmartLog.d(TAG, "onDownload" + resId.toString());
        // Registers again with the existing proxy after a download; does nothing while
        // disconnected.
        if (mCoreService != null) {
            registerPlugin(mCoreService);
        }
    }

    @Override
    public void speed(String resID, long speed) throws RemoteException {
        downloadSpeed(resID, speed);
    }

    public abstract void downloadSpeed(String resID, long speed);
}
