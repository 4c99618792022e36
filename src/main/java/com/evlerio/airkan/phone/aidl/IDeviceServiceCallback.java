/*
 * Carries device-discovery events across processes. The holder of a Proxy writes the token and the
 * device data into a Parcel under the event's call code and waits. The side whose Stub was
 * registered reads them back and runs its handler. A whole device list goes as a typed array and
 * single devices as typed objects, either of which may be null. Every call uses flags 0, so the
 * sender waits until the receiver's handler returns.
 */
package com.evlerio.airkan.phone.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

/**
 * AIDL callback of the client service's device discovery: the TVs it knows, and each one added, removed or
 * connected.
 */
public interface IDeviceServiceCallback extends IInterface {
    String DESCRIPTOR = "com.evlerio.airkan.phone.aidl.IDeviceServiceCallback";

    void onServiceInform(ParcelDeviceData[] devices) throws RemoteException;

    void onDeviceAdded(ParcelDeviceData device) throws RemoteException;

    void onDeviceRemoved(ParcelDeviceData device) throws RemoteException;

    void onDeviceConnected(ParcelDeviceData device) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceServiceCallback {
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, from onServiceInform at + 0
         * to onDeviceConnected at + 3. Both processes must use the same numbering.
         */
        static final int TRANSACTION_onServiceInform = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDeviceAdded = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onDeviceRemoved = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDeviceConnected = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process returns
            // it without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the object itself for a local binder, and otherwise wraps the
         * binder from another process in a Proxy.
         */
        public static IDeviceServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceServiceCallback) {
                return (IDeviceServiceCallback) local;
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
                case TRANSACTION_onServiceInform: {
                    // Throws unless the sender wrote DESCRIPTOR as its token, so only this
                    // interface's calls reach the handlers.
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads the count the Proxy wrote and then each device. It
                    // gives null when a null array was sent.
                    ParcelDeviceData[] devices = data.createTypedArray(ParcelDeviceData.CREATOR);
                    onServiceInform(devices);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceAdded: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null device sent by the Proxy arrives as null, since readTypedObject reads
                    // a presence marker first.
                    ParcelDeviceData device = data.readTypedObject(ParcelDeviceData.CREATOR);
                    onDeviceAdded(device);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelDeviceData device = data.readTypedObject(ParcelDeviceData.CREATOR);
                    onDeviceRemoved(device);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelDeviceData device = data.readTypedObject(ParcelDeviceData.CREATOR);
                    onDeviceConnected(device);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside this interface go to Binder, which handles the framework's own
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDeviceServiceCallback {
            /**
             * Binder of the registered callback in the other process; each event is sent through
             * it.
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
            public void onServiceInform(ParcelDeviceData[] devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the array's length and then each device, in the order
                    // createTypedArray reads them back; a null array is sent as null.
                    data.writeTypedArray(devices, 0);
                    // Blocks until the receiving process has run onServiceInform, because flags 0
                    // ask for a reply.
                    mRemote.transact(TRANSACTION_onServiceInform, data, reply, 0);
                    // Rethrows here an exception the receiver wrote in place of writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceAdded(ParcelDeviceData device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence marker and then the device, so a null device reaches the
                    // receiver as null.
                    data.writeTypedObject(device, 0);
                    mRemote.transact(TRANSACTION_onDeviceAdded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceRemoved(ParcelDeviceData device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedObject(device, 0);
                    mRemote.transact(TRANSACTION_onDeviceRemoved, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceConnected(ParcelDeviceData device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the added and removed events; only the call code tells the
                    // receiver which handler to run.
                    data.writeTypedObject(device, 0);
                    mRemote.transact(TRANSACTION_onDeviceConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
