/*
 * Binder interface for connection events: the receiver passes a Stub subclass that implements the
 * six methods, and the other side reaches it through asInterface, which returns the object itself
 * in the same process or a Proxy otherwise. Each Proxy method packs its arguments into a Parcel
 * after the interface token, sends them synchronously under a fixed transaction code, and rethrows
 * any exception recorded in the reply. Stub.onTransact maps each code back to a method and reads
 * the arguments in the exact order the Proxy wrote them.
 */
package com.drariro.sdk.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL callback of the cast service's connection: ready, a TV connected, changed or disconnected, a failure,
 * and a change of the privacy protection.
 */
public interface IDrariRoCastCallback extends IInterface {
    /**
     * Interface token: every Proxy call writes it first, enforceInterface checks it on receipt,
     * and attachInterface registers under it, so both ends must use the same string.
     */
    String DESCRIPTOR = "com.drariro.sdk.cast.IDrariRoCastCallback";

    void onInit() throws RemoteException;

    void onConnectionChange(int state, DrariRoDevice device, int reason) throws RemoteException;

    void onConnected(DrariRoDevice device, int reason) throws RemoteException;

    void onDisconnected(DrariRoDevice device, int reason) throws RemoteException;

    void onFailure(int what, int extra) throws RemoteException;

    void onPrivateProtectChange(int state, int reason) throws RemoteException;

    abstract class Stub extends Binder implements IDrariRoCastCallback {
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method in declaration order;
         * both ends must share this numbering, or a call reaches the wrong method.
         */
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnectionChange = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDisconnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPrivateProtectChange = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns it
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process yields the local Stub, so calls run
         * directly without parceling; any other binder is wrapped in a Proxy.
         */
        public static IDrariRoCastCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoCastCallback) {
                return (IDrariRoCastCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements; the answer is
            // DESCRIPTOR, sent without a token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onInit: {
                    // Throws if the token the caller wrote differs from DESCRIPTOR, before
                    // anything is read or called.
                    data.enforceInterface(DESCRIPTOR);
                    onInit();
                    // Marks success; the Proxy's readException sees this marker and returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    // readTypedObject reads the presence flag that writeTypedObject wrote, so a
                    // null device arrives as null and the implementation must accept it.
                    DrariRoDevice device = data.readTypedObject(DrariRoDevice.CREATOR);
                    int reason = data.readInt();
                    onConnectionChange(state, device, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    DrariRoDevice device = data.readTypedObject(DrariRoDevice.CREATOR);
                    int reason = data.readInt();
                    onConnected(device, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    DrariRoDevice device = data.readTypedObject(DrariRoDevice.CREATOR);
                    int reason = data.readInt();
                    onDisconnected(device, reason);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    int what = data.readInt();
                    int extra = data.readInt();
                    onFailure(what, extra);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrivateProtectChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    int reason = data.readInt();
                    onPrivateProtectChange(state, reason);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's own handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of a remote Stub: each method call turns into one synchronous transact on
         * mRemote.
         */
        private static class Proxy implements IDrariRoCastCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder itself, so asInterface on it gives a new Proxy rather
                // than this object.
                return mRemote;
            }

            @Override
            public void onInit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous: it blocks until the Stub's onTransact
                    // returns and fills the reply.
                    mRemote.transact(TRANSACTION_onInit, data, reply, 0);
                    // Rethrows an exception the other side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                } finally {
                    // Placed in finally so both pooled parcels are returned even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnectionChange(int state, DrariRoDevice device, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order state, device, reason must match the reads in the
                    // onConnectionChange case.
                    data.writeInt(state);
                    // Writes a presence flag and then the device's fields, or only a zero flag
                    // when device is null; the parcelable flags are 0.
                    data.writeTypedObject(device, 0);
                    data.writeInt(reason);
                    mRemote.transact(TRANSACTION_onConnectionChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnected(DrariRoDevice device, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(device, 0);
                    data.writeInt(reason);
                    mRemote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected(DrariRoDevice device, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(device, 0);
                    data.writeInt(reason);
                    mRemote.transact(TRANSACTION_onDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int what, int extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // what and extra are sent as two plain ints; the Stub reads them back in this
                    // order, so swapping the calls at either end swaps the values.
                    data.writeInt(what);
                    data.writeInt(extra);
                    mRemote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrivateProtectChange(int state, int reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // state and then reason, matching the two readInt calls in the
                    // onPrivateProtectChange case.
                    data.writeInt(state);
                    data.writeInt(reason);
                    mRemote.transact(TRANSACTION_onPrivateProtectChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
