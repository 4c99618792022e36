/*
 * Declares the binder interface for the remote face service, with a client-side Proxy that
 * marshals each call by hand. Stub.asInterface returns a same-process implementation when the
 * binder has one and otherwise wraps the binder in a Proxy. Each Proxy method writes the interface
 * token and its arguments into a pooled Parcel, sends it with a fixed transaction code, then reads
 * an exception marker and the result from the reply. If transact reports false and a default
 * implementation is set, the call goes to that implementation instead.
 */
package com.xiaomi.aicr.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IFaceService extends IInterface {
    int isSupportFace()  throws RemoteException;

    float getClusterSimilarity(SharedMemory sharedMemory) throws RemoteException;

    SharedMemory createSharedMemory(String name, int size) throws RemoteException;

    SharedMemory mergeTwoClusterSM(SharedMemory sharedMemory) throws RemoteException;

    abstract class Stub extends Binder implements IFaceService {
        /**
         * A null binder gives null, so a caller such as AicrFace is left with a null service.
         */
        public static IFaceService asInterface(IBinder in) {
            if (in == null) {
                return null;
            }
            // The token string must match the one the Proxy writes; a local object that is not an
            // IFaceService also gets a Proxy.
            IInterface iInterface = in.queryLocalInterface("com.xiaomi.aicr.face.IFaceService");
            return (iInterface == null || !(iInterface instanceof IFaceService))
                    ? new Proxy(in) : (IFaceService) iInterface;
        }

        /**
         * Reads the static slot on Proxy; while it is null, a false transact status falls through
         * to reading the reply.
         */
        public static IFaceService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements IFaceService {
            public IBinder mRemote;
            /**
             * Shared by all proxies and consulted only when transact returns false.
             */
            public static IFaceService sDefaultImpl;

            public Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public int isSupportFace() throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.face.IFaceService");
                    // The codes these methods use (1, 3, 7 and 8) must match the codes the service
                    // dispatches on.
                    boolean _status = mRemote.transact(1, data, reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupportFace();
                    } else {
                        // Rethrows any exception the service wrote into the reply, before the int
                        // result is read.
                        reply.readException();
                        _result = reply.readInt();
                        return _result;
                    }
                } finally {
                    // Both Parcels are recycled on every path, including the return through the
                    // default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            public float getClusterSimilarity(SharedMemory sharedMemory) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                float _result;
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.face.IFaceService");
                    // A leading int 1 or 0 tells the receiver whether a SharedMemory follows, so
                    // null can be sent; writeToParcel then carries the region's file descriptor.
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(3, data, reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getClusterSimilarity(sharedMemory);
                    } else {
                        reply.readException();
                        _result = reply.readFloat();
                        return _result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public SharedMemory createSharedMemory(String name, int size) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SharedMemory _result;
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.face.IFaceService");
                    // Name, then size, in the order the service reads them; AicrFace passes the
                    // operation name and the exact byte count.
                    data.writeString(name);
                    data.writeInt(size);
                    boolean _status = mRemote.transact(7, data, reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createSharedMemory(name, size);
                    } else {
                        reply.readException();
                        // The reply uses the same 0/1 presence marker; 0 means the service created
                        // no region, and null is returned.
                        if(reply.readInt() != 0) {
                            _result = SharedMemory.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SharedMemory mergeTwoClusterSM(SharedMemory sharedMemory) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                SharedMemory _result;
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.face.IFaceService");
                    if (sharedMemory != null) {
                        data.writeInt(1);
                        sharedMemory.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(8, data, reply, 0);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().mergeTwoClusterSM(sharedMemory);
                    } else {
                        reply.readException();
                        if(reply.readInt() != 0) {
                            _result = SharedMemory.CREATOR.createFromParcel(reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
