/*
 * Lets a client drive the photo send service across processes. registerCallback hands over an
 * IPhotoSendServiceCallback binder, and startPhotoSend and stopPhotoSend open and close the link
 * to an address and port, passing the remote screen size. A photo is sent in one of three ways: as
 * a path, as one whole byte array, or as a MultiBlockDataInfo header followed by sendPhotoDataM
 * blocks that carry only their order and length. The Proxy serialises each call and waits for the
 * reply, and Stub.onTransact reads the same fields in the same order before calling the
 * implementation. Booleans travel as the ints 1 and 0, and any nonzero int reads as true.
 */
package com.evlerio.airkan.photosend.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface of the casting app's photo send service: the data link to the TV (start, stop) and the photos
 * sent over it, by file, as data, or as data in blocks of 256 KiB.
 */
public interface IPhotoSendService extends IInterface {
    /**
     * Interface token checked on every call and used by asInterface to find a local
     * implementation. Both processes must use the same string.
     */
    String DESCRIPTOR = "com.evlerio.airkan.photosend.aidl.IPhotoSendService";

    /**
     * The callback crosses as a binder, not as data, so the service can call back into the
     * client's process. The Proxy accepts null, which arrives as null.
     */
    void registerCallback(IPhotoSendServiceCallback callback) throws RemoteException;

    /**
     * Takes no argument, so nothing in the call says which callback registration it refers to.
     */
    void removeCallback() throws RemoteException;

    /**
     * ip crosses as a string and may be null; port, remoteWidth and remoteHeight are plain ints
     * with no range check in this interface.
     */
    void startPhotoSend(String ip, int port, int remoteWidth, int remoteHeight) throws RemoteException;

    void stopPhotoSend() throws RemoteException;

    /**
     * Only the path crosses the process boundary, whereas sendPhotoData carries the file's bytes
     * in the same transaction.
     */
    void sendPhoto(String fileName, int handle, int format, boolean isShowing, boolean isChanged) throws RemoteException;

    /**
     * photoData is copied whole into one transaction, so its size is bounded by the Binder
     * transaction buffer; the block calls below split a photo across several transactions instead.
     */
    void sendPhotoData(String fileName, byte[] photoData, int handle, int format, boolean isShowing, boolean isChanged) throws RemoteException;

    /**
     * Header of a block transfer: blockCounts and length describe the whole photo, while the
     * blocks sent afterwards through sendPhotoDataM carry no file name, handle or format of their
     * own.
     */
    void MultiBlockDataInfo(String fileName, int format, int blockCounts, int handle, int length, boolean isShowing, boolean isChanged) throws RemoteException;

    /**
     * blockLength travels apart from the array, so nothing here forces it to equal block.length.
     */
    void sendPhotoDataM(byte[] block, int blockOrder, int blockLength) throws RemoteException;

    abstract class Stub extends Binder implements IPhotoSendService {
        /**
         * Codes run from FIRST_CALL_TRANSACTION (1) up to 1 + 7 = 8 for sendPhotoDataM. A method
         * added anywhere but the end shifts the codes of all later methods and breaks a peer built
         * with the old numbers.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_removeCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startPhotoSend = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stopPhotoSend = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_sendPhoto = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendPhotoData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_MultiBlockDataInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendPhotoDataM = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a binder whose implementation lives in this process gives that object,
         * and any other binder is wrapped in a Proxy.
         */
        public static IPhotoSendService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPhotoSendService) {
                return (IPhotoSendService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallback: {
                    // enforceInterface throws SecurityException if the token differs from
                    // DESCRIPTOR, so a parcel meant for another interface is not read.
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the client wrote. asInterface turns it
                    // into the client's own object if that object is local, into a Proxy if it
                    // lives in another process, or into null if none was sent.
                    IPhotoSendServiceCallback callback = IPhotoSendServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    removeCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPhotoSend: {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the Proxy's write order: ip, port, remoteWidth,
                    // remoteHeight.
                    String ip = data.readString();
                    int port = data.readInt();
                    int remoteWidth = data.readInt();
                    int remoteHeight = data.readInt();
                    startPhotoSend(ip, port, remoteWidth, remoteHeight);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPhotoSend: {
                    data.enforceInterface(DESCRIPTOR);
                    stopPhotoSend();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    int handle = data.readInt();
                    int format = data.readInt();
                    // A boolean crosses as an int: the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    boolean isShowing = data.readInt() != 0;
                    boolean isChanged = data.readInt() != 0;
                    sendPhoto(fileName, handle, format, isShowing, isChanged);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPhotoData: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    // createByteArray returns null when the writer sent a null array, so photoData
                    // may be null here.
                    byte[] photoData = data.createByteArray();
                    int handle = data.readInt();
                    int format = data.readInt();
                    boolean isShowing = data.readInt() != 0;
                    boolean isChanged = data.readInt() != 0;
                    sendPhotoData(fileName, photoData, handle, format, isShowing, isChanged);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_MultiBlockDataInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // Seven fields in order: fileName, format, blockCounts, handle, length, then
                    // the two flags. Unlike sendPhoto, where handle follows fileName directly,
                    // handle here comes after blockCounts.
                    String fileName = data.readString();
                    int format = data.readInt();
                    int blockCounts = data.readInt();
                    int handle = data.readInt();
                    int length = data.readInt();
                    boolean isShowing = data.readInt() != 0;
                    boolean isChanged = data.readInt() != 0;
                    MultiBlockDataInfo(fileName, format, blockCounts, handle, length, isShowing, isChanged);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPhotoDataM: {
                    data.enforceInterface(DESCRIPTOR);
                    // The array comes first, then its order and length, matching writeByteArray,
                    // writeInt, writeInt in the Proxy.
                    byte[] block = data.createByteArray();
                    int blockOrder = data.readInt();
                    int blockLength = data.readInt();
                    sendPhotoDataM(block, blockOrder, blockLength);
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
         * Client-side view of a remote send service; each method performs one blocking Parcel
         * round trip to mRemote.
         */
        private static class Proxy implements IPhotoSendService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy on hands over the
                // service endpoint, not the wrapper.
                return mRemote;
            }

            @Override
            public void registerCallback(IPhotoSendServiceCallback callback) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's binder: for a Stub that is the callback object itself,
                    // for a Proxy it is the remote binder it wraps. A null callback is written as
                    // a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPhotoSend(String ip, int port, int remoteWidth, int remoteHeight) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ip);
                    data.writeInt(port);
                    data.writeInt(remoteWidth);
                    data.writeInt(remoteHeight);
                    // Flags 0 make the call blocking, so the caller's thread waits until the
                    // service's startPhotoSend returns, and readException then rethrows anything
                    // it reported.
                    mRemote.transact(TRANSACTION_startPhotoSend, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPhotoSend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopPhotoSend, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPhoto(String fileName, int handle, int format, boolean isShowing, boolean isChanged) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileName);
                    data.writeInt(handle);
                    data.writeInt(format);
                    // Booleans are written as 1 or 0 to match the readInt() != 0 on the Stub side.
                    data.writeInt(isShowing ? 1 : 0);
                    data.writeInt(isChanged ? 1 : 0);
                    mRemote.transact(TRANSACTION_sendPhoto, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPhotoData(String fileName, byte[] photoData, int handle, int format, boolean isShowing, boolean isChanged) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileName);
                    // writeByteArray writes the length, -1 for null, then the bytes. The Stub's
                    // createByteArray reads that length back, so the array must stay in second
                    // place, before handle.
                    data.writeByteArray(photoData);
                    data.writeInt(handle);
                    data.writeInt(format);
                    data.writeInt(isShowing ? 1 : 0);
                    data.writeInt(isChanged ? 1 : 0);
                    mRemote.transact(TRANSACTION_sendPhotoData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void MultiBlockDataInfo(String fileName, int format, int blockCounts, int handle, int length, boolean isShowing, boolean isChanged) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileName);
                    data.writeInt(format);
                    // blockCounts is written before handle, and the Stub reads them in the same
                    // order, so swapping these two lines on one side only would exchange the two
                    // values without any error.
                    data.writeInt(blockCounts);
                    data.writeInt(handle);
                    data.writeInt(length);
                    data.writeInt(isShowing ? 1 : 0);
                    data.writeInt(isChanged ? 1 : 0);
                    mRemote.transact(TRANSACTION_MultiBlockDataInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPhotoDataM(byte[] block, int blockOrder, int blockLength) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The block goes first, then its order and length, in the order
                    // sendPhotoDataM's case in onTransact reads them.
                    data.writeByteArray(block);
                    data.writeInt(blockOrder);
                    data.writeInt(blockLength);
                    mRemote.transact(TRANSACTION_sendPhotoDataM, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
