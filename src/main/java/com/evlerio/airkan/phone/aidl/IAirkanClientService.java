/*
 * Carries the client service's calls between processes. Each Proxy method writes the interface
 * token and its arguments into a Parcel in a fixed order, sends them under its own call code and
 * waits for the reply. The Stub's onTransact reads them back in the same order, calls the
 * implementation and writes success plus any int or list result. Callback objects travel as
 * binders, so the service ends up holding proxies that call back into the caller's process. Both
 * sides must agree on the call codes and on the order and encoding of every argument; changing
 * either on one side alone garbles the calls.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import java.util.ArrayList;
import java.util.List;

/**
 * AIDL interface of the casting app's client service (action evlerio.airkan.phone.aidl.IAirkanClientService):
 * the TVs found on the network, the connection to one, and the photo show on it (show, sync the view,
 * query, clean, close), with the device and photo callbacks.
 */
public interface IAirkanClientService extends IInterface {
    /**
     * Sent as the token of every call and checked by the Stub; it also answers the framework's
     * INTERFACE_TRANSACTION query.
     */
    String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IAirkanClientService";

    int connect(String appName, String deviceName) throws RemoteException;

    /**
     * The list is filled, not sent: the service fills a fresh list and the Proxy reads the reply
     * into the caller's list, so what the list held going in never reaches the service.
     */
    void queryDevices(List<ParcelDeviceData> devices) throws RemoteException;

    /**
     * The callback crosses as a binder; a null callback is sent as a null binder and arrives as
     * null.
     */
    void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException;

    void removeDeviceCallback() throws RemoteException;

    void registerPhotoCallback(IPhotoServiceCallback callback) throws RemoteException;

    void removePhotoCallback() throws RemoteException;

    void photoRequest(int handle, String deviceName) throws RemoteException;

    void photoQuery(int handle, ParcelPhotoQueryData queryData) throws RemoteException;

    /**
     * The booleans go over the wire as 1 or 0, and the service's int reply is handed back to the
     * caller.
     */
    int photoShow(int handle, boolean slider, int sliderType, int index, boolean querySliderTypes) throws RemoteException;

    int photoViewSync(int handle, int index, int[] centerPoint, float centerScale) throws RemoteException;

    void photoClean(int handle, boolean all, int photoHandle) throws RemoteException;

    void photoClose(int handle) throws RemoteException;

    abstract class Stub extends Binder implements IAirkanClientService {
        /**
         * Call codes count up from FIRST_CALL_TRANSACTION in declaration order, from connect at +
         * 0 to photoClose at + 11. Inserting or reordering one shifts the rest and breaks a peer
         * that uses the old numbering.
         */
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_queryDevices = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerDeviceCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeDeviceCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerPhotoCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removePhotoCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_photoRequest = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_photoQuery = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_photoShow = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_photoViewSync = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_photoClean = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_photoClose = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder lives in this process,
         * and otherwise a Proxy that forwards each call.
         */
        public static IAirkanClientService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAirkanClientService) {
                return (IAirkanClientService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered with DESCRIPTOR here; the switch below
            // handles only this interface's own codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_connect: {
                    // Every case first checks the caller's token and throws when it is not
                    // DESCRIPTOR. It then reads the arguments in exactly the order the Proxy wrote
                    // them.
                    data.enforceInterface(DESCRIPTOR);
                    String appName = data.readString();
                    String deviceName = data.readString();
                    int result = connect(appName, deviceName);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_queryDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller sends no list; a new empty one is filled by the implementation
                    // and written back as the reply.
                    List<ParcelDeviceData> devices = new ArrayList<>();
                    queryDevices(devices);
                    reply.writeNoException();
                    reply.writeTypedList(devices);
                    return true;
                }
                case TRANSACTION_registerDeviceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Turns the received binder back into a callback. From another process this is
                    // a Proxy, so the service's calls on it go back to the caller's process.
                    IDeviceServiceCallback callback = IDeviceServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerDeviceCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeDeviceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    removeDeviceCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerPhotoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPhotoServiceCallback callback = IPhotoServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerPhotoCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePhotoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    removePhotoCallback();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_photoRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    String deviceName = data.readString();
                    photoRequest(handle, deviceName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_photoQuery: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    // readTypedObject reads a presence marker first, so a null query the Proxy
                    // sent arrives as null and not as an empty object.
                    ParcelPhotoQueryData queryData = data.readTypedObject(ParcelPhotoQueryData.CREATOR);
                    photoQuery(handle, queryData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_photoShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    // A boolean is carried as an int: the Proxy writes 1 or 0, and any nonzero
                    // value reads as true.
                    boolean slider = data.readInt() != 0;
                    int sliderType = data.readInt();
                    int index = data.readInt();
                    boolean querySliderTypes = data.readInt() != 0;
                    int result = photoShow(handle, slider, sliderType, index, querySliderTypes);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_photoViewSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    int index = data.readInt();
                    // createIntArray reads the length the Proxy wrote and then that many ints, so
                    // a null centerPoint arrives as null. The float is read only after the array.
                    int[] centerPoint = data.createIntArray();
                    float centerScale = data.readFloat();
                    int result = photoViewSync(handle, index, centerPoint, centerScale);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_photoClean: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    boolean all = data.readInt() != 0;
                    int photoHandle = data.readInt();
                    photoClean(handle, all, photoHandle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_photoClose: {
                    data.enforceInterface(DESCRIPTOR);
                    int handle = data.readInt();
                    photoClose(handle);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder, which handles the framework's own transactions and
                // returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAirkanClientService {
            /**
             * The service's binder from another process; every call goes through it, and asBinder
             * returns it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int connect(String appName, String deviceName) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, so the Stub's enforceInterface can check it before any
                    // argument is read.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appName);
                    data.writeString(deviceName);
                    // Flags 0 make the call synchronous: the thread blocks until the service has
                    // run connect and written its reply. If the service's process has died, this
                    // throws a RemoteException instead.
                    mRemote.transact(TRANSACTION_connect, data, reply, 0);
                    // Rethrows here an exception the service wrote in place of writeNoException,
                    // which is why the result is read only after this step.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryDevices(List<ParcelDeviceData> devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_queryDevices, data, reply, 0);
                    reply.readException();
                    // Reads the list the Stub wrote into the caller's list, so results reach the
                    // caller through its own argument and not through a return value.
                    reply.readTypedList(devices, ParcelDeviceData.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerDeviceCallback(IDeviceServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is written, or null when there is no callback;
                    // the service receives a reference back to this process, not a copy of the
                    // object.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerDeviceCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDeviceCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeDeviceCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerPhotoCallback(IPhotoServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerPhotoCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removePhotoCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removePhotoCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void photoRequest(int handle, String deviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    data.writeString(deviceName);
                    mRemote.transact(TRANSACTION_photoRequest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void photoQuery(int handle, ParcelPhotoQueryData queryData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // writeTypedObject writes a presence marker before the object, so a null query
                    // is sent as null.
                    data.writeTypedObject(queryData, 0);
                    mRemote.transact(TRANSACTION_photoQuery, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int photoShow(int handle, boolean slider, int sliderType, int index, boolean querySliderTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // The booleans are written as 1 or 0 among the ints, in the order the Stub
                    // reads them: handle, slider, sliderType, index, querySliderTypes.
                    data.writeInt(slider ? 1 : 0);
                    data.writeInt(sliderType);
                    data.writeInt(index);
                    data.writeInt(querySliderTypes ? 1 : 0);
                    mRemote.transact(TRANSACTION_photoShow, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int photoViewSync(int handle, int index, int[] centerPoint, float centerScale) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    data.writeInt(index);
                    // The array's length is written before its items. The float must stay after
                    // the array for the Stub's reads to line up.
                    data.writeIntArray(centerPoint);
                    data.writeFloat(centerScale);
                    mRemote.transact(TRANSACTION_photoViewSync, data, reply, 0);
                    reply.readException();
                    // The int the service's photoViewSync returned, read only after readException
                    // has confirmed the call did not fail.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void photoClean(int handle, boolean all, int photoHandle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(handle);
                    // all travels as 1 or 0 before photoHandle; the Stub reads any nonzero value
                    // back as true.
                    data.writeInt(all ? 1 : 0);
                    data.writeInt(photoHandle);
                    mRemote.transact(TRANSACTION_photoClean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void photoClose(int handle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the handle is sent; the reply carries nothing but success or an
                    // exception.
                    data.writeInt(handle);
                    mRemote.transact(TRANSACTION_photoClose, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
