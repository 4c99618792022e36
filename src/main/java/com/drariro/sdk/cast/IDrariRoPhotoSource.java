/*
 * Defines the binder contract through which the cast service asks a caller for neighbouring photo
 * paths. The caller subclasses Stub. A remote holder of that binder reaches it through
 * asInterface, which returns a Proxy. A Proxy call packs the path and loop flag into a Parcel and
 * blocks in transact. The Stub's onTransact unpacks the values in the same order, calls the
 * subclass's method and writes the returned path back for the Proxy to read.
 */
package com.drariro.sdk.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface through which the cast service asks the caller for the photo before or after one, when the
 * photo show moves on (looping at the ends when asked).
 */
public interface IDrariRoPhotoSource extends IInterface {
    /**
     * Interface token: every Proxy call writes it first and onTransact checks it with
     * enforceInterface, so both processes must carry the identical string or each call is
     * rejected.
     */
    String DESCRIPTOR = "com.drariro.sdk.cast.IDrariRoPhotoSource";

    String getPrevPhoto(String path, boolean isLoop) throws RemoteException;

    String getNextPhoto(String path, boolean isLoop) throws RemoteException;

    abstract class Stub extends Binder implements IDrariRoPhotoSource {
        /**
         * Codes are positional offsets from FIRST_CALL_TRANSACTION (which is 1), so getPrevPhoto
         * is 1 and getNextPhoto is 2. Both processes must agree, so reordering these shifts the
         * codes and makes an older peer run the other method.
         */
        static final int TRANSACTION_getPrevPhoto = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getNextPhoto = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface finds the Stub registered by
         * attachInterface and the object is returned as is, with no parcelling. Otherwise it is
         * wrapped in a Proxy. A null binder gives null.
         */
        public static IDrariRoPhotoSource asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoPhotoSource) {
                return (IDrariRoPhotoSource) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch and without
            // enforceInterface, because it carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getPrevPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    // The Proxy encodes the flag as 1 for true and 0 for false; any nonzero value
                    // is read as true.
                    boolean isLoop = data.readInt() != 0;
                    String result = getPrevPhoto(path, isLoop);
                    // The exception header must come before the result, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getNextPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    boolean isLoop = data.readInt() != 0;
                    String result = getNextPhoto(path, isLoop);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDrariRoPhotoSource {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getPrevPhoto(String path, boolean isLoop) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(isLoop ? 1 : 0);
                    // Flags 0 make a blocking two-way call: the thread waits until the other
                    // side's onTransact has returned and filled the reply.
                    mRemote.transact(TRANSACTION_getPrevPhoto, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getNextPhoto(String path, boolean isLoop) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeInt(isLoop ? 1 : 0);
                    mRemote.transact(TRANSACTION_getNextPhoto, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
