/*
 * Delivers the photo service's answers from the service to its client over Binder, as one
 * interface with a Stub that receives calls and a Proxy that sends them. A caller turns an IBinder
 * into an IPhotoServiceCallback with Stub.asInterface. Each Proxy method writes the interface
 * token and its arguments into a Parcel and makes a blocking transaction with its own code.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the matching
 * method of the implementation. The transaction codes and the field order of each call form the
 * wire format, so both processes must agree on them exactly.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;

/**
 * AIDL callback of the client service's photo show: the TV's answer to the connection request, its offer,
 * the answers to show and query commands, the photos it pulls, and the end of the connection.
 */
public interface IPhotoServiceCallback extends IInterface {
    /**
     * Interface token written at the head of every call and checked by enforceInterface. It is
     * also the key queryLocalInterface uses in asInterface and the answer to
     * INTERFACE_TRANSACTION, so changing it on one side only makes every call from the other side
     * fail.
     */
    String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IPhotoServiceCallback";

    void onAuthReqResponse(int handle, int errCode) throws RemoteException;

    void onPhotoOffer(int handle, ParcelOfferData offerData) throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onReleased() throws RemoteException;

    /**
     * fileName crosses as a Parcel string, so a null passed by the sender arrives as null.
     */
    void onPhotoControlResponse(int handle, byte type, int result, String fileName) throws RemoteException;

    /**
     * queryData travels as a typed object and sliderTypes as a typed array, each preceded by a
     * null marker, so either may arrive as null.
     */
    void onPhotoQueryResult(int handle, ParcelPhotoQueryData queryData, ParcelSliderType[] sliderTypes) throws RemoteException;

    /**
     * handles crosses as an int array with its length first; a null array arrives as null and an
     * empty one as an empty array.
     */
    void onPhotoPull(int[] handles) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoServiceCallback {
        /**
         * Codes start at FIRST_CALL_TRANSACTION (1), so onAuthReqResponse is 1 and onPhotoPull is
         * 1 + 6 = 7. The Proxy and onTransact in the other process must use the same numbers, so
         * inserting or reordering a method shifts every later code.
         */
        static final int TRANSACTION_onAuthReqResponse = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPhotoOffer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDisconnected = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onReleased = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPhotoControlResponse = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPhotoQueryResult = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPhotoPull = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it, which lets
            // asInterface return the object itself to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder whose local interface in this process is this type gives that
         * object, and calls then run directly with no Parcel traffic. Any other binder is wrapped
         * in a Proxy that forwards each call as a transaction.
         */
        public static IPhotoServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPhotoServiceCallback) {
                return (IPhotoServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so handing it on through asBinder gives the receiver
            // this very object.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the switch, without any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onAuthReqResponse: {
                    // Each case first checks the interface token, which throws SecurityException
                    // on a mismatch. It then reads the arguments in exactly the order the Proxy
                    // wrote them; reading them in another order would misread the bytes.
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    int errCode = data.readInt();
                    onAuthReqResponse(handle, errCode);
                    // Marks the reply as successful; the Proxy's readException reads this status
                    // before it returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPhotoOffer: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    // readTypedObject reads the presence flag written by writeTypedObject first,
                    // so a null offer stays null.
                    ParcelOfferData offerData = data.readTypedObject(ParcelOfferData.CREATOR);
                    onPhotoOffer(handle, offerData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnected: {
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnected();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReleased: {
                    data.enforceInterface(DESCRIPTOR);
                    onReleased();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPhotoControlResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    byte type = data.readByte();
                    int result = data.readInt();
                    String fileName = data.readString();
                    onPhotoControlResponse(handle, type, result, fileName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPhotoQueryResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    ParcelPhotoQueryData queryData = data.readTypedObject(ParcelPhotoQueryData.CREATOR);
                    // createTypedArray returns null when the writer sent a null array; otherwise
                    // it builds a new array element by element with ParcelSliderType.CREATOR.
                    ParcelSliderType[] sliderTypes = data.createTypedArray(ParcelSliderType.CREATOR);
                    onPhotoQueryResult(handle, queryData, sliderTypes);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPhotoPull: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] handles = data.createIntArray();
                    onPhotoPull(handles);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which returns false for a
                    // code it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side of a remote callback: it holds the remote binder and turns each method into
         * one Parcel round trip.
         */
        private static class Proxy implements IPhotoServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so passing the Proxy on hands over
                // the original endpoint.
                return mRemote;
            }

            @Override
            public void onAuthReqResponse(int handle, int errCode) throws RemoteException {
                // Each call takes a data Parcel and a reply Parcel from the pool and recycles both
                // in finally, so they go back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    data.writeInt(errCode);
                    // Flags 0 make the call two-way: the caller's thread blocks until the
                    // implementation returns, and readException then rethrows any exception the
                    // remote side reported.
                    mRemote.transact(TRANSACTION_onAuthReqResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPhotoOffer(int handle, ParcelOfferData offerData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // writeTypedObject writes a null flag before the object so onTransact can
                    // restore a null; the 0 is the parcelable write flag.
                    data.writeTypedObject(offerData, 0);
                    mRemote.transact(TRANSACTION_onPhotoOffer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReleased() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onReleased, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPhotoControlResponse(int handle, byte type, int result, String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // type is sent as a single byte, matching the readByte in onTransact; widening
                    // it to an int on one side only would shift every later field.
                    data.writeByte(type);
                    data.writeInt(result);
                    data.writeString(fileName);
                    mRemote.transact(TRANSACTION_onPhotoControlResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPhotoQueryResult(int handle, ParcelPhotoQueryData queryData, ParcelSliderType[] sliderTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    data.writeTypedObject(queryData, 0);
                    // writeTypedArray writes the length (-1 for null), then each element with its
                    // own null flag.
                    data.writeTypedArray(sliderTypes, 0);
                    mRemote.transact(TRANSACTION_onPhotoQueryResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPhotoPull(int[] handles) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray writes the length first (-1 for null) so createIntArray can
                    // rebuild the same array on the other side.
                    data.writeIntArray(handles);
                    mRemote.transact(TRANSACTION_onPhotoPull, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
