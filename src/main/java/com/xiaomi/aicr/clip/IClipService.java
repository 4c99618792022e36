/*
 * Binder interface to the clip service. App code calls the Proxy, which writes the descriptor
 * token and arguments into a Parcel and sends them under a fixed transaction code. It then reads
 * back an exception marker and the result. When transact returns false and a default
 * implementation is stored in Proxy.sDefaultImpl, the call is handed to that object instead.
 * asInterface picks between an in-process implementation and a new Proxy; codes, argument order
 * and reply layout must match the service exactly, since the Parcel carries no field names.
 */
package com.xiaomi.aicr.clip;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface IClipService extends IInterface {

    int checkStatus() throws RemoteException;

    void deleteAll() throws RemoteException;

    int deleteMediaVision(String key) throws RemoteException;

    /**
     * searchKey goes in; vec is filled by the service and must be pre-sized by the caller.
     */
    int extractTextFeature(String searchKey, float[] vec) throws RemoteException;

    /**
     * pfd may be null; vec is output only, its contents are not sent.
     */
    int extractVisionFeatureByPFD(ParcelFileDescriptor pfd, int width, int height, int rotate, int format, float[] vec) throws RemoteException;

    int indexVision(List<Bundle> list) throws RemoteException;

    /**
     * ClipManager calls this without checking a result, since nothing comes back beyond a possible
     * exception.
     */
    void indexVisionEnd() throws RemoteException;

    int initText() throws RemoteException;

    int initVision() throws RemoteException;

    int isSupport() throws RemoteException;

    List<Bundle> queryMediaVision(float[] vec, int k) throws RemoteException;

    List<Bundle> queryMediaVision_text(String searchKey, int k) throws RemoteException;

    int releaseText() throws RemoteException;

    int releaseVision() throws RemoteException;

    int requestPermission() throws RemoteException;

    /**
     * Holds the client-side helpers; getDefaultImpl exposes the fallback stored on Proxy.
     */
    abstract class Stub extends Binder implements IClipService {
        public static class Proxy implements IClipService {

            /**
             * Fallback used when transact reports the call was not handled; while it is null, the
             * reply is read even after a false transact.
             */
            public static IClipService sDefaultImpl;
            public IBinder mRemote;

            /**
             * mRemote is the binder every call is sent through; asBinder hands back this same
             * binder, which ClipManager pings to test liveness.
             */
            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int initVision() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // The reply is read when transact succeeded or when there is no fallback; only
                    // a false transact with a fallback present delegates, and every method below
                    // follows this pattern.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().initVision();
                } finally {
                    // Both parcels go back to the pool in finally, so they are recycled on every
                    // path, including exceptions and delegation.
                    reply.recycle();
                    data.recycle();
                }
            }

            public int initText() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().initText();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int extractVisionFeatureByPFD(ParcelFileDescriptor pfd, int width, int height, int rotate, int format, float[] vec) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // A 1 or 0 flag precedes the descriptor so the receiver knows whether to
                    // unparcel a ParcelFileDescriptor or treat it as null.
                    if (pfd != null) {  // 非空判断
                        _data.writeInt(1);
                        pfd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // width, height, rotate and format follow in this order, which the receiving
                    // side must read identically.
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(rotate);
                    _data.writeInt(format);
                    // Only the array's length is sent, -1 for null, which is how AIDL encodes an
                    // out array: the service allocates one of that size and returns it filled.
                    if (vec == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(vec.length);
                    }
                    // Transaction 5 carries this call; the int result is read before the array,
                    // matching the order the service writes them.
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        // readFloatArray copies into the caller's array and throws when the
                        // returned length differs from vec.length, so vec must be sized as the
                        // service expects.
                        _reply.readFloatArray(vec);
                        return _result;
                    }
                    return Stub.getDefaultImpl().extractVisionFeatureByPFD(pfd, width, height, rotate, format, vec);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            /**
             * Sends the search string and the length of vec, then copies the returned floats into
             * vec as extractVisionFeatureByPFD does.
             */
            public int extractTextFeature(String searchKey, float[] vec) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    data.writeString(searchKey);
                    if (vec == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(vec.length);
                    }
                    // Same reply layout as transaction 5: the int result, then the filled array.
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int _result = reply.readInt();
                        reply.readFloatArray(vec);
                        return _result;
                    }
                    return Stub.getDefaultImpl().extractTextFeature(searchKey, vec);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int releaseVision() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // No arguments beyond the token; the reply holds only the exception marker and
                    // an int.
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().releaseVision();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int releaseText() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    if (this.mRemote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().releaseText();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int isSupport() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // ClipManager.isSupportClip reaches this only when its provider query gives no
                    // answer.
                    if (this.mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().isSupport();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int indexVision(List<Bundle> data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // writeTypedList writes the count and then each Bundle, or -1 for a null list;
                    // a single int comes back.
                    _data.writeTypedList(data);
                    if (this.mRemote.transact(10, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt();
                    }
                    return Stub.getDefaultImpl().indexVision(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Void call: only the exception marker is read from the reply.
             */
            public void indexVisionEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().indexVisionEnd();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public List<Bundle> queryMediaVision(float[] vec, int k) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // Unlike the extract methods, vec here is an input whose full contents are
                    // written, followed by k.
                    data.writeFloatArray(vec);
                    data.writeInt(k);
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createTypedArrayList builds a new list of Bundles from the reply,
                        // returning null when the service wrote a null list.
                        return reply.createTypedArrayList(Bundle.CREATOR);
                    }
                    return Stub.getDefaultImpl().queryMediaVision(vec, k);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int deleteMediaVision(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    data.writeString(key);
                    // The key string is the only argument; a null key is written as a null string.
                    if (this.mRemote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().deleteMediaVision(key);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void deleteAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // When delegated, the default implementation's deleteAll runs instead and the
                    // reply parcel is left unread.
                    if (this.mRemote.transact(14, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deleteAll();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public int checkStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    // checkStatus and requestPermission share the plain token-in, int-out layout
                    // of transactions 2 and 3.
                    if (this.mRemote.transact(15, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().checkStatus();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }


            public int requestPermission() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    if (this.mRemote.transact(16, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().requestPermission();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            /**
             * Takes the search string instead of a vector, with k after it; ClipManager calls this
             * only when sdkApiVersion is above 1.
             */
            public List<Bundle> queryMediaVision_text(String searchKey, int k) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.clip.IClipService");
                    data.writeString(searchKey);
                    data.writeInt(k);
                    if (this.mRemote.transact(17, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(Bundle.CREATOR);
                    }
                    return Stub.getDefaultImpl().queryMediaVision_text(searchKey, k);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder, the local object when the binder belongs to this process
         * under the descriptor, otherwise a new Proxy on each call.
         */
        public static IClipService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.xiaomi.aicr.clip.IClipService");
            if (iin == null || !(iin instanceof IClipService)) {
                return new Proxy(obj);
            }
            return (IClipService) iin;
        }

        /**
         * Returns whatever is stored in Proxy.sDefaultImpl; every Proxy method consults it after a
         * false transact.
         */
        public static IClipService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }
}
