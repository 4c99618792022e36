/*
 * Binder interface for callbacks that a tap-share service invokes in this process. Stub.onTransact
 * checks the interface token on every user-range call, then dispatches codes 1 to 5 to
 * onTapShareSend, onTapShareCancel, onTapShareSendV2, getSdkVersion and onSendResult. Only
 * getSdkVersion writes a reply. _Parcel.readTypedObject decodes a nullable parcelable that follows
 * an int presence flag.
 */
package com.miui.mishare.tapshare;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITapShareSendCallback extends IInterface {
    int getSdkVersion() throws RemoteException;

    void onSendResult(int result) throws RemoteException;

    void onTapShareCancel() throws RemoteException;

    void onTapShareSend() throws RemoteException;

    void onTapShareSendV2(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ITapShareSendCallback {
        public Stub() {
            // Attaches this object as the local implementation for the descriptor, so
            // queryLocalInterface in the same process returns it instead of a proxy.
            attachInterface(this, "com.miui.mishare.tapshare.ITapShareSendCallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.miui.mishare.tapshare.ITapShareSendCallback");
            }
            // INTERFACE_TRANSACTION asks for the descriptor, which is answered below without a
            // token check.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code == 1) {
                    onTapShareSend();
                } else if (code == 2) {
                    onTapShareCancel();
                } else if (code == 3) {
                    onTapShareSendV2(_Parcel.readTypedObject(data, Bundle.CREATOR));
                } else if (code == 4) {
                    int sdkVersion = getSdkVersion();
                    reply.writeNoException();
                    reply.writeInt(sdkVersion);
                } else if (code != 5) {
                    // Codes outside 1 to 5 fall through to Binder, which handles its own system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                } else {
                    onSendResult(data.readInt());
                }
                return true;
            }
            reply.writeString("com.miui.mishare.tapshare.ITapShareSendCallback");
            return true;
        }
    }

    public static class _Parcel {
        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A leading 0 means null. Any other int is followed by the object's fields, matching
            // ITapShareService._Parcel.writeTypedObject.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
