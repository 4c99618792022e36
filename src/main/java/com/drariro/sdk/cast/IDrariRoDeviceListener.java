/*
 * Binder interface that declares no methods of its own, so its Stub and Proxy carry only the
 * interface token and the conversion between binder and interface.
 */
package com.drariro.sdk.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL callback of the cast service's TV discovery; nothing in the first commit shows its methods.
 */
public interface IDrariRoDeviceListener extends IInterface {
    String DESCRIPTOR = "com.drariro.sdk.cast.IDrariRoDeviceListener";

    abstract class Stub extends Binder implements IDrariRoDeviceListener {

        public Stub() {
            // Ties this object to DESCRIPTOR so that asInterface finds it locally.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDrariRoDeviceListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoDeviceListener) {
                return (IDrariRoDeviceListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The only code answered here: it reports DESCRIPTOR so the other side can check which
            // interface it holds.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                // Every other code goes to Binder's own handling, since no method codes exist.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDrariRoDeviceListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The Proxy only wraps and exposes the binder; it sends no transactions.
                return mRemote;
            }

        }
    }
}
