/*
 * Client side of a Binder interface for an image segmentation service. asInterface turns the
 * service's IBinder into either the in-process object or a Proxy that marshals each call into a
 * Parcel. Every Proxy method writes the interface token, then its arguments, and calls transact
 * with a fixed code. It then rethrows any exception the service reported and reads the result.
 * Nullable Parcelable values use _Parcel's presence-int encoding, and the codes and argument order
 * must match the service's dispatch exactly.
 */
package com.xiaomi.aicr.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.aicr.vision.VisionAttribute;
import com.xiaomi.aicr.vision.imagesegment.SegmentResult;

/**
 * 图像分割服务
 */
public interface IImageSegmentService extends IInterface {
    int initSkyModel() throws RemoteException;

    int initPersonModel() throws RemoteException;

    int initAlgorithmCachePath() throws RemoteException;

    int releaseModel(boolean firstFlag, boolean secondFlag) throws RemoteException;

    SegmentResult segmentByFd(ParcelFileDescriptor parcelFileDescriptor, VisionAttribute visionAttribute) throws RemoteException;

    int releaseAll() throws RemoteException;

    abstract class Stub extends Binder implements IImageSegmentService {

        /**
         * Holds only the remote binder; every call is forwarded through it.
         */
        public static class Proxy implements IImageSegmentService {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Uses code 3. The full mapping is 1 initAlgorithmCachePath, 2 initPersonModel, 3
             * initSkyModel, 5 segmentByFd, 6 releaseModel and 7 releaseAll.
             */
            public int initSkyModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving side checks this token, so it must be written before any
                    // argument.
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    // Flags 0 makes a two-way call, so this thread blocks until the reply arrives.
                    this.mRemote.transact(3, data, reply, 0);
                    // Must run before the result is read. It throws if the service wrote an
                    // exception; otherwise it steps past the reply header so that readInt lands on
                    // the return value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public int initPersonModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int initAlgorithmCachePath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Booleans travel as ints in parameter order, 1 for true and 0 for false; for example
             * releaseModel(true, false) sends 1 then 0. secondValue starts at 1 and becomes 0 only
             * when secondFlag is false, the same mapping firstFlag gets.
             */
            public int releaseModel(boolean firstFlag, boolean secondFlag) throws RemoteException {
                int secondValue;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    secondValue = 1;
                    data.writeInt(firstFlag ? 1 : 0);
                    if (!secondFlag) {
                        secondValue = 0;
                    }
                    data.writeInt(secondValue);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public SegmentResult segmentByFd(ParcelFileDescriptor parcelFileDescriptor, VisionAttribute visionAttribute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    // Each argument is preceded by a presence int, so a null argument is sent as a
                    // single 0. Flags 0 leaves out PARCELABLE_WRITE_RETURN_VALUE, so the caller's
                    // descriptor stays open and remains the caller's to close.
                    _Parcel.writeTypedObject(data, parcelFileDescriptor, 0);
                    _Parcel.writeTypedObject(data, visionAttribute, 0);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    // A presence int of 0 in the reply yields null, so callers must handle a null
                    // SegmentResult.
                    return _Parcel.readTypedObject(reply, SegmentResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int releaseAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IImageSegmentService");
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. If the binder is local and its interface object
         * implements IImageSegmentService, that object is returned and calls skip marshalling.
         * Otherwise a new Proxy wraps the binder.
         */
        public static IImageSegmentService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.aicr.plugin.IImageSegmentService");
            if (localInterface == null || !(localInterface instanceof IImageSegmentService)) {
                return new Proxy(iBinder);
            }
            return (IImageSegmentService) localInterface;
        }
    }

    /**
     * Writes 1 followed by the object's fields for a non-null value, and a lone 0 for null.
     * readTypedObject consumes that int before calling the creator, so both sides must use this
     * encoding.
     */
    public static class _Parcel {
        public static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        public static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
