package com.miui.mishare.connectivity;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.miui.mishare.tapshare.TapShareRegisterBean;
import com.miui.mishare.tapshare.TapShareSendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the share app's tap-share service (com.miui.mishare.connectivity/.TapShareSdkService),
 * which is not on this machine. It answers the library's ITapShareService proxy over the same binder
 * transactions: it keeps the registered send callback and its package, takes the uris of a send,
 * and on a tap (tap()) asks the registered app for its data through ITapShareSendCallback
 * (onTapShareSendV2, code 3), as the share app does when two phones touch.
 */
public class TapShareSdkServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.miui.mishare.tapshare.ITapShareService";
    private static final String CALLBACK_DESCRIPTOR = "com.miui.mishare.tapshare.ITapShareSendCallback";

    public volatile IBinder registeredCallback;
    public volatile String registeredPackage;
    public final List<Uri> sentUris = new ArrayList<>();
    public volatile TapShareSendBean sentBean;
    public volatile int cancelCode;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: // registerTapShareSendCallback
                registeredCallback = data.readStrongBinder();
                registeredPackage = data.readString();
                break;
            case 8: // registerTapShareSendCallbackV2
                registeredCallback = data.readStrongBinder();
                registeredPackage = data.readString();
                if (data.readInt() != 0) {
                    TapShareRegisterBean.CREATOR.createFromParcel(data);
                }
                break;
            case 2: // unregisterTapShareSendCallback
                if (data.readStrongBinder() == registeredCallback) {
                    registeredCallback = null;
                }
                break;
            case 3: // sendByUris (one-way)
                synchronized (sentUris) {
                    sentUris.addAll(data.createTypedArrayList(Uri.CREATOR));
                    sentBean = data.readInt() != 0 ? TapShareSendBean.CREATOR.createFromParcel(data) : null;
                    sentUris.notifyAll();
                }
                return true;
            case 5: // cancelSend (one-way)
                cancelCode = data.readInt();
                data.readString();
                return true;
            case 6: // notifyShowTipsView
            case 7: // notifyHiddenTipsView
                break;
            case 9: // getServiceVersion
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        return true;
    }

    /** Two phones touched: the registered app is asked for what it shares. */
    public void tap(Bundle extraData) throws RemoteException {
        IBinder callback = registeredCallback;
        if (callback == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeInt(1);
            extraData.writeToParcel(data, 0);
            callback.transact(3, data, null, FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
