/*
 * Client side of a Binder interface for an OCR service, built like the segmentation interface.
 * asInterface returns either the local object or a Proxy. Each Proxy method sends the interface
 * token, its arguments and a fixed transaction code, rethrows remote exceptions, and then reads
 * its result. doOCRDetect and doOCRRecognize send only an int and no image data.
 */
package com.xiaomi.aicr.plugin;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.aicr.vision.ocr.OCRRes.Location;
import com.xiaomi.aicr.vision.ocr.OCRRes.OCRResult;

public interface IVisionService extends IInterface {
    int setImage(Bitmap bitmap) throws RemoteException;

    int setImageParcelFileDesciptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;

    Location[] doOCRDetect(int imageHandle) throws RemoteException;

    OCRResult doOCRRecognize(int imageHandle) throws RemoteException;

    String getOCRVersion() throws RemoteException;

    abstract class Stub extends Binder implements IVisionService {

        public static class Proxy implements IVisionService {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Uses code 1. The mapping is 1 setImage, 2 setImageParcelFileDesciptor, 3
             * doOCRDetect, 4 doOCRRecognize and 6 getOCRVersion. A null bitmap is sent as a single
             * presence 0.
             */
            public int setImage(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IVisionService");
                    _Parcel.writeTypedObject(data, bitmap, 0);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses code 2. The descriptor is written with flags 0, so the caller's copy stays
             * open.
             */
            public int setImageParcelFileDesciptor(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IVisionService");
                    _Parcel.writeTypedObject(data, parcelFileDescriptor, 0);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses code 3. createTypedArray reads an int length and then each element behind its
             * own presence int. It returns null when the service wrote a negative length for a
             * null array.
             */
            public Location[] doOCRDetect(int imageHandle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IVisionService");
                    data.writeInt(imageHandle);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(Location.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses code 4. A presence 0 in the reply gives a null OCRResult.
             */
            public OCRResult doOCRRecognize(int imageHandle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IVisionService");
                    data.writeInt(imageHandle);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return _Parcel.readTypedObject(reply, OCRResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses code 6. readString returns null if the service wrote a null string.
             */
            public String getOCRVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.plugin.IVisionService");
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder, and the local object when the binder is in this process
         * and implements IVisionService. Otherwise it wraps the binder in a new Proxy.
         */
        public static IVisionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.aicr.plugin.IVisionService");
            if (localInterface == null || !(localInterface instanceof IVisionService)) {
                return new Proxy(iBinder);
            }
            return (IVisionService) localInterface;
        }
    }

    /**
     * Uses the same presence-int encoding as the segmentation interface's helper: 1 plus the
     * fields, or a lone 0 for null.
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
