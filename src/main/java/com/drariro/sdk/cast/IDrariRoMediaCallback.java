/*
 * Binder interface for playback events: a Stub subclass implements the seven methods, and
 * asInterface hands callers either that object, when it is in the same process, or a Proxy. Proxy
 * methods write the interface token and at most one argument, call transact synchronously and
 * rethrow any exception from the reply. Stub.onTransact checks the token, reads the argument back
 * and calls the matching method.
 */
package com.drariro.sdk.cast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL callback of the cast service's playback: loading, playing, stopped, paused, the volume, and the TV's
 * next and previous keys.
 */
public interface IDrariRoMediaCallback extends IInterface {
    /**
     * Token used by writeInterfaceToken, enforceInterface and attachInterface; it must be
     * identical at both ends.
     */
    String DESCRIPTOR = "com.drariro.sdk.cast.IDrariRoMediaCallback";

    void onLoading() throws RemoteException;

    void onPlaying() throws RemoteException;

    void onStopped() throws RemoteException;

    void onPaused() throws RemoteException;

    void onVolume(int percent) throws RemoteException;

    void onNextAudio(boolean auto) throws RemoteException;

    void onPrevAudio(boolean auto) throws RemoteException;

    abstract class Stub extends Binder implements IDrariRoMediaCallback {
        /**
         * Seven codes, FIRST_CALL_TRANSACTION plus 0 to 6 in method order; the Proxy and
         * onTransact must use the same values, or a call runs the wrong method.
         */
        static final int TRANSACTION_onLoading = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPlaying = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStopped = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPaused = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onVolume = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onNextAudio = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPrevAudio = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets asInterface in the same process
            // return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when queryLocalInterface finds one, and
         * otherwise a new Proxy on each call.
         */
        public static IDrariRoMediaCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoMediaCallback) {
                return (IDrariRoMediaCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so passing it across a call sends this object.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the interface query with DESCRIPTOR before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onLoading: {
                    // Rejects the call by throwing when the token the caller wrote is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onLoading();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    // No-argument events only check the token before the call; nothing after the
                    // token is read.
                    onPlaying();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    onStopped();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    onPaused();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    // percent arrives as a plain int with no range check here; values outside 0 to
                    // 100 reach onVolume unchanged.
                    int percent = data.readInt();
                    onVolume(percent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNextAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true, so 2 would also mean auto.
                    boolean auto = data.readInt() != 0;
                    onNextAudio(auto);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrevAudio: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean auto = data.readInt() != 0;
                    onPrevAudio(auto);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside the seven go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of a remote Stub: it holds the binder and turns each method into one
         * blocking transact.
         */
        private static class Proxy implements IDrariRoMediaCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Gives the remote binder, not this Proxy, so passing it on sends that binder
                // across.
                return mRemote;
            }

            @Override
            public void onLoading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0, not FLAG_ONEWAY, so the caller waits until onLoading has run on the
                    // other side.
                    mRemote.transact(TRANSACTION_onLoading, data, reply, 0);
                    // Rethrows any exception the Stub side recorded; returns normally after
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Recycled in finally, reply first, so neither pooled parcel leaks if transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPlaying, data, reply, 0);
                    // The same pattern as onLoading: token, synchronous transact, exception check,
                    // recycle.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onStopped, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPaused, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVolume(int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One int, read back by the single readInt in the onVolume case.
                    data.writeInt(percent);
                    mRemote.transact(TRANSACTION_onVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNextAudio(boolean auto) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true becomes 1 and false 0, matching the != 0 read in the onNextAudio case.
                    data.writeInt(auto ? 1 : 0);
                    mRemote.transact(TRANSACTION_onNextAudio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrevAudio(boolean auto) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same 1 or 0 encoding as onNextAudio, sent under the onPrevAudio code.
                    data.writeInt(auto ? 1 : 0);
                    mRemote.transact(TRANSACTION_onPrevAudio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
