/*
 * Binder interface with one method that passes a byte array: the Proxy side sends it
 * synchronously, and the Stub side unpacks it and calls onReceived on the implementation.
 * asInterface picks the local object or a Proxy.
 */
package com.drariro.sdk.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL callback through which the cast service hands the caller data that the TV sent.
 */
public interface IDrariRoDataCallback extends IInterface {
    String DESCRIPTOR = "com.drariro.sdk.cast.IDrariRoDataCallback";

    void onReceived(byte[] payload) throws RemoteException;

    abstract class Stub extends Binder implements IDrariRoDataCallback {
        /**
         * The only code, FIRST_CALL_TRANSACTION; the Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_onReceived = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder gives back the local Stub, so the payload array is passed by
         * reference without parceling; other binders get a Proxy.
         */
        public static IDrariRoDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoDataCallback) {
                return (IDrariRoDataCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender passed null and an empty array
                    // for an empty one, so onReceived must handle null.
                    byte[] payload = data.createByteArray();
                    onReceived(payload);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDrariRoDataCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReceived(byte[] payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the length and then the bytes; a null payload is written as length
                    // -1.
                    data.writeByteArray(payload);
                    mRemote.transact(TRANSACTION_onReceived, data, reply, 0);
                    // Blocks until the other side's onReceived returns, then rethrows any
                    // exception it reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
