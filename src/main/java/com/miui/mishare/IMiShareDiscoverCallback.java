/*
 * Declares the binder callback through which the share service reports discovered and lost
 * devices, with a Stub that a receiving object extends. Incoming transactions are checked against
 * DESCRIPTOR, their arguments are unmarshalled, and the matching method is called on the receiver.
 */
package com.miui.mishare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The share service reports found and lost devices through this callback. */
public interface IMiShareDiscoverCallback extends IInterface {
    public void onDeviceUpdated(RemoteDevice device) throws RemoteException;

    public void onDeviceLost(String deviceId) throws RemoteException;

    public static abstract class Stub extends Binder implements IMiShareDiscoverCallback {
        public static final String DESCRIPTOR = "com.miui.mishare.IMiShareDiscoverCallback";
        /**
         * The two codes, in this order, must match the codes the sending side uses.
         */
        public static final int TRANSACTION_onDeviceUpdated = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onDeviceLost = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A request for the interface descriptor is answered here without calling either
            // method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onDeviceUpdated:
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag comes before the device: 0 means null, and any other value means
                    // a RemoteDevice follows.
                    onDeviceUpdated(data.readInt() != 0 ? RemoteDevice.CREATOR.createFromParcel(data) : null);
                    return true;
                case TRANSACTION_onDeviceLost:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceLost(data.readString());
                    return true;
                default:
                    // Unknown codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
