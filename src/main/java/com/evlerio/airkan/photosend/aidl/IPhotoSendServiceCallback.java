/*
 * Carries the photo send service's reports back to its client over Binder: link state, per-photo
 * send results, errors, and photo data coming back. That data arrives either whole through
 * savePhotoData or as a SaveMultiBlockDataInfo header followed by savePhotoDataM blocks.
 * savePhotoData and savePhotoDataM are the only calls that return a value: the Stub writes the int
 * result after the no-exception status, and the Proxy reads it after readException. Each Proxy
 * call blocks until the receiver's method returns, so a slow handler in the client holds up the
 * sending thread of the service.
 */
package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL callback of the photo send service: the data link's state, each photo's send result, errors, and photos
 * the TV sends back (whole or in blocks after their block info).
 */
public interface IPhotoSendServiceCallback extends IInterface {
    /**
     * Interface token checked on every call and used by asInterface to find a local callback
     * object; both processes must use the same string.
     */
    String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback";

    /**
     * isSuccess travels as an int ahead of handle.
     */
    void onSendResult(boolean isSuccess, int handle) throws RemoteException;

    /**
     * isOn crosses as 1 or 0 and is read back as any nonzero value meaning true.
     */
    void onConnected(boolean isOn) throws RemoteException;

    void onServiceClosed() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /**
     * Returns an int to the sender, read from the reply after the exception status; the interface
     * gives no meaning to particular values.
     */
    int savePhotoData(byte[] photoData, int handle, String fileName) throws RemoteException;

    /**
     * The block carries no file name or handle; those travel once in SaveMultiBlockDataInfo. It
     * returns an int through the same reply path as savePhotoData.
     */
    int savePhotoDataM(byte[] photoData, int blockOrder, int blockLength) throws RemoteException;

    /**
     * fileName, blockCounts, handle and length arrive in that order. Unlike the send side's
     * MultiBlockDataInfo, there is no format and there are no flags.
     */
    void SaveMultiBlockDataInfo(String fileName, int blockCounts, int handle, int length) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendServiceCallback {
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) to 1 + 6 = 7 for SaveMultiBlockDataInfo, and
         * sender and receiver must use the same numbers.
         */
        static final int TRANSACTION_onSendResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onServiceClosed = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_savePhotoData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_savePhotoDataM = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_SaveMultiBlockDataInfo = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // asInterface returns it directly in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a callback implemented in this process gives that object, and any other
         * binder gets a Proxy that calls across processes.
         */
        public static IPhotoSendServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPhotoSendServiceCallback) {
                return (IPhotoSendServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before the token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onSendResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // The sender wrote 1 or 0; any nonzero int is taken as success.
                    boolean isSuccess = data.readInt() != 0;
                    int handle = data.readInt();
                    onSendResult(isSuccess, handle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isOn = data.readInt() != 0;
                    onConnected(isOn);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceClosed: {
                    data.enforceInterface(DESCRIPTOR);
                    onServiceClosed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onError(errorCode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_savePhotoData: {
                    data.enforceInterface(DESCRIPTOR);
                    // photoData may be null if the sender passed null, because createByteArray
                    // maps the -1 length to null.
                    byte[] photoData = data.createByteArray();
                    int handle = data.readInt();
                    String fileName = data.readString();
                    int result = savePhotoData(photoData, handle, fileName);
                    reply.writeNoException();
                    // The result is written after writeNoException because the Proxy reads the
                    // status first and only then the int; written the other way round,
                    // readException would consume the result as a status.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_savePhotoDataM: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] photoData = data.createByteArray();
                    int blockOrder = data.readInt();
                    int blockLength = data.readInt();
                    // Same order as the Proxy: block bytes, blockOrder, blockLength. The int
                    // result then goes into the reply like savePhotoData's.
                    int result = savePhotoDataM(photoData, blockOrder, blockLength);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_SaveMultiBlockDataInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the four header fields in the Proxy's write order; this call writes no
                    // result, only the status.
                    String fileName = data.readString();
                    int blockCounts = data.readInt();
                    int handle = data.readInt();
                    int length = data.readInt();
                    SaveMultiBlockDataInfo(fileName, blockCounts, handle, length);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling, which returns false
                    // for a code it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each report to a callback in another process through mRemote, one blocking round
         * trip per call.
         */
        private static class Proxy implements IPhotoSendServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSendResult(boolean isSuccess, int handle) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, whatever transact
                // or readException does.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    data.writeInt(handle);
                    // Flags 0 make the call two-way, so the sending thread waits for the client's
                    // onSendResult to finish.
                    mRemote.transact(TRANSACTION_onSendResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnected(boolean isOn) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isOn ? 1 : 0);
                    mRemote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServiceClosed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onServiceClosed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int savePhotoData(byte[] photoData, int handle, String fileName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(photoData);
                    data.writeInt(handle);
                    data.writeString(fileName);
                    mRemote.transact(TRANSACTION_savePhotoData, data, reply, 0);
                    // readException must come before readInt: if the remote side reported an
                    // exception, it is rethrown here and no result is read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int savePhotoDataM(byte[] photoData, int blockOrder, int blockLength) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The byte array goes first with its length prefix, then blockOrder and
                    // blockLength, matching the Stub's reads.
                    data.writeByteArray(photoData);
                    data.writeInt(blockOrder);
                    data.writeInt(blockLength);
                    mRemote.transact(TRANSACTION_savePhotoDataM, data, reply, 0);
                    reply.readException();
                    // Reached only when readException found no exception; the int is whatever the
                    // remote savePhotoDataM returned.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void SaveMultiBlockDataInfo(String fileName, int blockCounts, int handle, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes fileName, blockCounts, handle, length in the order the Stub reads
                    // them; handle sits third here as well.
                    data.writeString(fileName);
                    data.writeInt(blockCounts);
                    data.writeInt(handle);
                    data.writeInt(length);
                    mRemote.transact(TRANSACTION_SaveMultiBlockDataInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
