/*
 * Client side of a Binder service interface for tap sharing. Stub.asInterface returns the
 * in-process implementation when the binder has one and otherwise wraps the binder in Proxy. Each
 * Proxy method writes the interface token and its arguments into a pooled Parcel, calls transact
 * with a fixed code and recycles the parcels in finally. The codes used are 1 to 3 and 5 to 9, and
 * they must match the service's dispatch. Two-way calls read back a remote exception, and
 * getServiceVersion also reads an int; sendByUris and cancelSend are one-way.
 */
package com.miui.mishare.tapshare;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ITapShareService extends IInterface {
    void cancelSend(int errorCode, String errorMessage) throws RemoteException;

    int getServiceVersion() throws RemoteException;

    void notifyHiddenTipsView() throws RemoteException;

    void notifyShowTipsView() throws RemoteException;

    void registerTapShareSendCallback(ITapShareSendCallback iTapShareSendCallback, String packageName) throws RemoteException;

    void registerTapShareSendCallbackV2(ITapShareSendCallback iTapShareSendCallback, String packageName, TapShareRegisterBean tapShareRegisterBean) throws RemoteException;

    void sendByUris(List<Uri> uris, TapShareSendBean tapShareSendBean) throws RemoteException;

    void unregisterTapShareSendCallback(ITapShareSendCallback iTapShareSendCallback) throws RemoteException;

    public static abstract class Stub extends Binder implements ITapShareService {
        public static ITapShareService asInterface(IBinder iBinder) {
            // A null binder gives null rather than a proxy, so callers must check the result.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.miui.mishare.tapshare.ITapShareService");
            // A local hit means the service lives in this process, so calls go straight to it
            // without parceling.
            if (queryLocalInterface != null && (queryLocalInterface instanceof ITapShareService)) {
                return (ITapShareService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        public static class Proxy implements ITapShareService {
            /**
             * The remote binder. Every proxy method transacts on it, and asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void registerTapShareSendCallback(ITapShareSendCallback iTapShareSendCallback, String packageName) throws RemoteException {
                // Parcels come from a pool and are returned in finally even when transact throws,
                // so a failed call still recycles both.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    // writeStrongInterface writes the callback's binder, or null for a null
                    // callback, so the service can call back into this process. Unregister writes
                    // the same object so the service can match it.
                    data.writeStrongInterface(iTapShareSendCallback);
                    data.writeString(packageName);
                    // Code 1 with flags 0 makes this a two-way call: the caller blocks until the
                    // service replies.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows in this process any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void unregisterTapShareSendCallback(ITapShareSendCallback iTapShareSendCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    data.writeStrongInterface(iTapShareSendCallback);
                    // Code 2 must match the service's dispatch for unregister.
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void sendByUris(List<Uri> uris, TapShareSendBean tapShareSendBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    // writeTypedList writes the count, then each Uri behind a presence flag; a
                    // null list is written as -1.
                    data.writeTypedList(uris);
                    // The bean uses the same 1/0 presence prefix that a reader like
                    // ITapShareSendCallback._Parcel.readTypedObject expects.
                    _Parcel.writeTypedObject(data, tapShareSendBean, 0);
                    // FLAG_ONEWAY makes the call one-way. It returns without waiting, uses no reply
                    // parcel and never sees a remote exception.
                    this.mRemote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void cancelSend(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    // Code 5 is also one-way, so cancelling does not wait for the service to act.
                    this.mRemote.transact(5, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void notifyShowTipsView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    // Codes 6 and 7 carry nothing but the token. The two-way call still waits, so
                    // a remote exception surfaces here.
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void notifyHiddenTipsView() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public void registerTapShareSendCallbackV2(ITapShareSendCallback iTapShareSendCallback, String packageName, TapShareRegisterBean tapShareRegisterBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    data.writeStrongInterface(iTapShareSendCallback);
                    data.writeString(packageName);
                    // The argument order must match the service side: callback, then package name,
                    // then the optional bean.
                    _Parcel.writeTypedObject(data, tapShareRegisterBean, 0);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.miui.mishare.tapshare.ITapShareService
            public int getServiceVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.mishare.tapshare.ITapShareService");
                    this.mRemote.transact(9, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException, because a failed call puts the
                    // exception header where the result would be.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class _Parcel {
        /**
         * Writes 1 followed by the object's fields, or just 0 for null. For example, a null bean
         * produces a single int 0, and the reader returns null when it sees it.
         */
        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
