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

    void onSendResult(int i) throws RemoteException;

    void onTapShareCancel() throws RemoteException;

    void onTapShareSend() throws RemoteException;

    void onTapShareSendV2(Bundle bundle) throws RemoteException;

    /**
     * Receiving side of the callback. Codes 1 to 5 map to onTapShareSend, onTapShareCancel,
     * onTapShareSendV2, getSdkVersion and onSendResult, and must match the codes the sender uses.
     */
    public static abstract class Stub extends Binder implements ITapShareSendCallback {
        public Stub() {
            attachInterface(this, "com.miui.mishare.tapshare.ITapShareSendCallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Calls in this range must begin with this interface token. enforceInterface throws
            // SecurityException on a mismatch.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("com.miui.mishare.tapshare.ITapShareSendCallback");
            }
            // This code is answered with the descriptor string instead of being dispatched.
            if (i != 1598968902) {
                if (i == 1) {
                    onTapShareSend();
                } else if (i == 2) {
                    onTapShareCancel();
                } else if (i == 3) {
                    onTapShareSendV2(_Parcel.readTypedObject(parcel, Bundle.CREATOR));
                } else if (i == 4) {
                    int sdkVersion = getSdkVersion();
                    // Only getSdkVersion writes a reply; the other calls write nothing back.
                    parcel2.writeNoException();
                    parcel2.writeInt(sdkVersion);
                } else if (i != 5) {
                    // Unknown codes fall through to the default Binder handling.
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    onSendResult(parcel.readInt());
                }
                return true;
            }
            parcel2.writeString("com.miui.mishare.tapshare.ITapShareSendCallback");
            return true;
        }
    }

    public static class _Parcel {
        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            // A leading int of 0 means null. Any other value means the object follows, matching
            // the layout _Parcel.writeTypedObject produces.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
