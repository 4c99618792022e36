package com.xiaomi.cdc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashSet;

/**
 * Process-wide entry point to the "xm.radio.cdc" service. Every call connects lazily. When no
 * service can be reached, calls return false instead of throwing.
 */
public class CdcManager {
    private static final String TAG = "CdcManager";
    private static CdcManager mInstance;
    private final DeathRecipient mServiceDeath;
    /**
     * This is static, so all callers share one connection. Null means not connected, and the next
     * call retries the lookup.
     */
    private static IXmCdcService xmCdcService;
    private HashSet<IDeathCallBack> mDeathCallBackHashSet;


    public interface IDeathCallBack {

        default void onServiceDeath() {}
    }

    private CdcManager() {
        mServiceDeath = new DeathRecipient();
        mDeathCallBackHashSet = new HashSet<>();
    }

    private class DeathRecipient implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            Log.e(TAG, "CdcService died");
            // Listeners run before the connection is cleared. A report made from inside a callback
            // still reaches the dead binder, gets a RemoteException and returns false.
            HashSet<IDeathCallBack> callBacks;
            synchronized (CdcManager.this) {
                callBacks = new HashSet<>(mDeathCallBackHashSet);
            }
            for (IDeathCallBack callBack : callBacks) {
                callBack.onServiceDeath();
            }
            // Clearing to null makes the next call look the service up again and link this
            // recipient to the new binder.
            xmCdcService.asBinder().unlinkToDeath(mServiceDeath, 0);
            xmCdcService = null;
        }
    }

    /**
     * Callers should call this function to get CdcManager instance.
     * @return Instance of CdcManager.
     */
    public static synchronized CdcManager getDefault() {
        if (mInstance == null) {
            mInstance = new CdcManager();
        }
        return mInstance;
    }

    /**
     * Gets IXmCdcService if not yet connected and links to its death.
     */
    private void getIXmCdcService() {
        try {
            if (xmCdcService == null) {
                // If the service is not registered, asInterface returns null and asBinder throws.
                // The catch below turns that, or a failed linkToDeath, into a null connection.
                xmCdcService = IXmCdcService.Stub.asInterface(ServiceManager.getService("xm.radio.cdc"));
                xmCdcService.asBinder().linkToDeath(mServiceDeath, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get IXmCdcService, Exception: " + e);
            xmCdcService = null;
        }
        Log.i(TAG, "getIXmCdcService, xmCdcService = " + xmCdcService);
    }

    /**
     * Callers should call this function to report data to Cdc.
     * @param eventId: id of the event to report.
     * @param data: Pass in the data that needs to be reported to CDC.
     * @return Caller of this method gets true if the report is successful.
     */
    public boolean reportDataToCdc(int eventId, Bundle data) {
        boolean result;
        // Each call reconnects first, so a report made after a service death recovers as soon as
        // the service is back.
        getIXmCdcService();
        IXmCdcService service = xmCdcService;
        if (service != null) {
            try {
                result = service.reportDataToCdc(eventId, data);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to reportDataToCdc, Exception: " + e);
                return false;
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * Callers should call this function to report data to Cdc by event name.
     * @param eventName: name of the event to report.
     * @param data: The data that needs to be reported to CDC.
     * @return Caller of this method will get true if the report is successful.
     */
    public boolean reportDataToCdcLegacy(String eventName, Bundle data) {
        boolean result;
        getIXmCdcService();
        IXmCdcService service = xmCdcService;
        if (service != null) {
            try {
                result = service.reportDataToCdcLegacy(eventName, data);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to reportDataToCdcLegacy, Exception: " + e);
                return false;
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * 请求Cdc数据异步调用
     * @param msgId 请求的消息ID
     * @param slotId 卡槽ID
     * @param response 回调对象
     * @return true 请求成功 false 请求失败
     */
    public boolean requestCdcDataAsync(int msgId, int slotId, IXmCdcResponse response) {
        boolean result;
        getIXmCdcService();
        IXmCdcService service = xmCdcService;
        if (service != null) {
            try {
                result = service.requestCdcDataAsync(msgId, slotId, response);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to requestCdcDataAsync, Exception: " + e);
                return false;
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * 注册服务异常退出回调
     *
     * @param callback
     * @return true 注册成功 false 注册失败
     */
    public boolean registerDeathCallback(IDeathCallBack callback) {
        // A null callback is rejected with false rather than stored.
        if (callback == null) {
            return false;
        }
        synchronized (this) {
            // For a callback that is already registered, add returns false and the set keeps one
            // copy, so it is notified once per death.
            return mDeathCallBackHashSet.add(callback);
        }
    }

    /**
     * 反注册服务异常退出回调
     *
     * @param callback
     * @return true 移除成功 false 移除失败
     */

    public boolean unregisterDeathCallback(IDeathCallBack callback) {
        if (callback == null) {
            return false;
        }
        synchronized (this) {
            // Returns false when the callback was never registered.
            return mDeathCallBackHashSet.remove(callback);
        }
    }
}
