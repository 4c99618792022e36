/*
 * Lets the holder of a bitmap pass only a Binder and send the bitmap itself when the other side
 * asks. The holder subclasses Stub and implements get; the receiver wraps the IBinder with
 * asInterface and calls get, which makes one TRANSACTION_get round trip whose reply parcel carries
 * the bitmap.
 */
package com.xiaomi.taiyi.sdk.transfer.data;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface that hands a bitmap over by reference: AIPackage.putBitmap stores a Stub that
 * holds the bitmap, and getBitmap asks it for the bitmap.
 */
public interface IBitmap extends IInterface {
    String DESCRIPTOR = "com.xiaomi.taiyi.sdk.transfer.data.IBitmap";

    Bitmap get() throws RemoteException;

    abstract class Stub extends Binder implements IBitmap {
        static final int TRANSACTION_get = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the holder's own process queryLocalInterface returns the Stub itself, so get is a
         * plain call; from any other process a Proxy sends the transaction.
         */
        public static IBitmap asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBitmap) {
                return (IBitmap) local;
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
            if (code == TRANSACTION_get) {
                // Rejects the call unless the caller first wrote the same DESCRIPTOR as its
                // interface token, as Proxy.get does.
                data.enforceInterface(DESCRIPTOR);
                Bitmap bitmap = get();
                reply.writeNoException();
                // writeTypedObject writes a null marker for a null bitmap, so Proxy.get's
                // readTypedObject returns null rather than failing.
                reply.writeTypedObject(bitmap, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBitmap {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bitmap get() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_get, data, reply, 0);
                    // Rethrows here an exception that the remote side reported in the reply
                    // instead of writeNoException.
                    reply.readException();
                    return reply.readTypedObject(Bitmap.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
