/*
 * Binder plumbing for the version-2 cast service. The caller-side Proxy turns each method call
 * into one synchronous Parcel transaction, and the Stub, subclassed by the service, turns each
 * transaction back into a call. Every call writes the interface token and then its arguments in
 * declared order. onTransact reads them back in that same order, invokes the abstract method, and
 * writes an exception header followed by a return value for the getters. Callbacks and the photo
 * source cross as strong binders and are rewrapped on arrival through their own Stub.asInterface,
 * so the service can call back into the caller.
 */
package com.drariro.sdk.cast.v2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.cast.IDrariRoCastCallback;
import com.drariro.sdk.cast.IDrariRoDataCallback;
import com.drariro.sdk.cast.IDrariRoMediaCallback;
import com.drariro.sdk.cast.IDrariRoPhotoSource;

/**
 * AIDL interface of the cast service (com.drariro.service, action com.drariro.sdk.cast.v2.client or its
 * ".public" form), version 2: each call names its caller; the connection to a TV (with or without the
 * service's own picker), the photo show, video playback and its volume, rate and position, and the
 * caller's callbacks and photo source.
 */
public interface IDrariRoCastServiceV2 extends IInterface {
    /**
     * Written first by every Proxy method and checked by enforceInterface in onTransact; both ends
     * must hold the same string.
     */
    String DESCRIPTOR = "com.drariro.sdk.cast.v2.IDrariRoCastServiceV2";

    /**
     * The callback crosses as a binder, and a null callback arrives at the service as null.
     */
    void init(String caller, IDrariRoCastCallback callback) throws RemoteException;

    void release(String caller) throws RemoteException;

    void setPhotoSource(String caller, IDrariRoPhotoSource photoSource) throws RemoteException;

    void setMediaCallback(String caller, IDrariRoMediaCallback callback) throws RemoteException;

    void setDataCallback(String caller, IDrariRoDataCallback callback) throws RemoteException;

    void startWithUI(String caller, int mode) throws RemoteException;

    void stopConnect(String caller, int mode) throws RemoteException;

    void startPhotoShow(String caller) throws RemoteException;

    void showPhoto(String caller, String path) throws RemoteException;

    /**
     * The seven numeric arguments carry no tags on the wire, so Proxy and Stub must write and read
     * them in exactly this order.
     */
    void operatePhoto(String caller, String path, int mode, int duration, int startX, int startY, int endX, int endY, float scale) throws RemoteException;

    void stopPhotoShow(String caller) throws RemoteException;

    /**
     * The three strings, then the int, then the double travel in this order, and any of the
     * strings may be null.
     */
    void startPlayVideo(String caller, String source, String headers, String danmaku, int type, double position) throws RemoteException;

    void stopPlay(String caller) throws RemoteException;

    void setRate(String caller, float rate) throws RemoteException;

    long getDuration(String caller) throws RemoteException;

    long getProgress(String caller) throws RemoteException;

    void setProgress(String caller, long progress) throws RemoteException;

    int getVolume(String caller) throws RemoteException;

    void setVolume(String caller, int percent) throws RemoteException;

    /**
     * This is the only method without a caller argument, so its request holds nothing but the
     * interface token.
     */
    DrariRoDevice getConnectDrariRoDevice() throws RemoteException;

    abstract class Stub extends Binder implements IDrariRoCastServiceV2 {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 19, one per method in declaration order.
         * With FIRST_CALL_TRANSACTION equal to 1, init is 1 and getConnectDrariRoDevice is 20.
         * Inserting or reordering a method renumbers everything after it, so both processes must
         * be built against the same numbering.
         */
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setPhotoSource = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setMediaCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setDataCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startWithUI = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopConnect = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startPhotoShow = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_showPhoto = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_operatePhoto = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_stopPhotoShow = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_startPlayVideo = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_stopPlay = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setRate = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setProgress = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getConnectDrariRoDevice = IBinder.FIRST_CALL_TRANSACTION + 19;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets asInterface
         * return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder is in this process; otherwise it wraps the binder
         * in a Proxy. A null binder, for instance one whose service never bound, yields null.
         */
        public static IDrariRoCastServiceV2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDrariRoCastServiceV2) {
                return (IDrariRoCastServiceV2) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check because it
            // carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_init: {
                    // enforceInterface consumes the token written by writeInterfaceToken and
                    // throws SecurityException when it differs from DESCRIPTOR. It therefore has
                    // to be the first read in every case.
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // A null binder becomes a null callback. A binder from another process becomes
                    // an IDrariRoCastCallback proxy through which the service can call the caller.
                    IDrariRoCastCallback callback = IDrariRoCastCallback.Stub.asInterface(data.readStrongBinder());
                    init(caller, callback);
                    // Void methods write only the no-exception header, which is all the Proxy's
                    // readException expects.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    release(caller);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPhotoSource: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The photo source arrives as a proxy on which the service can call
                    // getPrevPhoto and getNextPhoto back in the caller's process.
                    IDrariRoPhotoSource photoSource = IDrariRoPhotoSource.Stub.asInterface(data.readStrongBinder());
                    setPhotoSource(caller, photoSource);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMediaCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    IDrariRoMediaCallback callback = IDrariRoMediaCallback.Stub.asInterface(data.readStrongBinder());
                    setMediaCallback(caller, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDataCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    IDrariRoDataCallback callback = IDrariRoDataCallback.Stub.asInterface(data.readStrongBinder());
                    setDataCallback(caller, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startWithUI: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The mode is passed on unchanged, with no range check at this layer.
                    int mode = data.readInt();
                    startWithUI(caller, mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    int mode = data.readInt();
                    stopConnect(caller, mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPhotoShow: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    startPhotoShow(caller);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    String path = data.readString();
                    showPhoto(caller, path);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_operatePhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The path is read before the seven numbers, matching the Proxy's write order.
                    String path = data.readString();
                    int mode = data.readInt();
                    int duration = data.readInt();
                    int startX = data.readInt();
                    int startY = data.readInt();
                    int endX = data.readInt();
                    int endY = data.readInt();
                    // The scale is the only float and is read last. Moving any readInt above or
                    // below another would silently hand the value to the wrong parameter, since
                    // the parcel holds untagged values.
                    float scale = data.readFloat();
                    operatePhoto(caller, path, mode, duration, startX, startY, endX, endY, scale);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPhotoShow: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    stopPhotoShow(caller);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startPlayVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The three strings are read in the Proxy's order, source, headers, then the
                    // other string, before the int and the double.
                    String source = data.readString();
                    String headers = data.readString();
                    String danmaku = data.readString();
                    int type = data.readInt();
                    // readDouble consumes eight bytes; reading it as a float or int would misalign
                    // everything after it.
                    double position = data.readDouble();
                    startPlayVideo(caller, source, headers, danmaku, type, position);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    stopPlay(caller);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRate: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    float rate = data.readFloat();
                    setRate(caller, rate);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // Getters write the no-exception header and then the value, so the Proxy reads
                    // readException first and readLong second.
                    long result = getDuration(caller);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    long result = getProgress(caller);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case TRANSACTION_setProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The position is a full 64-bit long, so values past the int range pass
                    // through intact.
                    long progress = data.readLong();
                    setProgress(caller, progress);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The volume comes back as a plain int, with no clamping in this layer.
                    int result = getVolume(caller);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    String caller = data.readString();
                    // The percent is forwarded unchanged; this layer does not clamp it to a range.
                    int percent = data.readInt();
                    setVolume(caller, percent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConnectDrariRoDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // No caller string is read here, matching a Proxy that writes only the token
                    // for this call.
                    DrariRoDevice result = getConnectDrariRoDevice();
                    reply.writeNoException();
                    // writeTypedObject writes a 0 marker for a null device, or a 1 marker followed
                    // by the device's writeToParcel output with flags 0. The Proxy's
                    // readTypedObject reverses this.
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                default:
                    // Unhandled codes go to Binder, which returns false for codes it does not
                    // recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder. Each method obtains two parcels, performs one blocking
         * transact and recycles both.
         */
        private static class Proxy implements IDrariRoCastServiceV2 {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so passing the interface on
                // sends the real service binder.
                return mRemote;
            }

            @Override
            public void init(String caller, IDrariRoCastCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // A Stub subclass passes its own binder here, so the service gets a route back
                    // into this process. A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make a two-way call: this thread blocks until the service's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_init, data, reply, 0);
                    // Throws when the service side wrote an exception instead of the no-exception
                    // header, for example on a token mismatch.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPhotoSource(String caller, IDrariRoPhotoSource photoSource) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // The photo source crosses as a strong binder, so the service can later call
                    // getPrevPhoto and getNextPhoto on it.
                    data.writeStrongBinder(photoSource != null ? photoSource.asBinder() : null);
                    mRemote.transact(TRANSACTION_setPhotoSource, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMediaCallback(String caller, IDrariRoMediaCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setMediaCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDataCallback(String caller, IDrariRoDataCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_setDataCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startWithUI(String caller, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // Only the int is sent; its meaning is left to the service.
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_startWithUI, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopConnect(String caller, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_stopConnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPhotoShow(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_startPhotoShow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showPhoto(String caller, String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_showPhoto, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void operatePhoto(String caller, String path, int mode, int duration, int startX, int startY, int endX, int endY, float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order here must mirror the read order in onTransact's operatePhoto
                    // case, because no field carries a name or type marker.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    data.writeString(path);
                    data.writeInt(mode);
                    data.writeInt(duration);
                    data.writeInt(startX);
                    data.writeInt(startY);
                    data.writeInt(endX);
                    data.writeInt(endY);
                    // The scale is written last as a float, matching the single readFloat on the
                    // Stub side.
                    data.writeFloat(scale);
                    mRemote.transact(TRANSACTION_operatePhoto, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPhotoShow(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_stopPhotoShow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPlayVideo(String caller, String source, String headers, String danmaku, int type, double position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // The strings are written in the same order the Stub reads them; a null string
                    // is written as null and read back as null.
                    data.writeString(source);
                    data.writeString(headers);
                    data.writeString(danmaku);
                    data.writeInt(type);
                    // The double is written last; moving it would misalign the int read before it.
                    data.writeDouble(position);
                    mRemote.transact(TRANSACTION_startPlayVideo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPlay(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_stopPlay, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setRate(String caller, float rate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // The rate goes as a float, the same type readFloat expects on the Stub side.
                    data.writeFloat(rate);
                    mRemote.transact(TRANSACTION_setRate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getDuration(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_getDuration, data, reply, 0);
                    // readException comes before readLong because the Stub writes the exception
                    // header ahead of the value.
                    reply.readException();
                    long result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getProgress(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_getProgress, data, reply, 0);
                    reply.readException();
                    long result = reply.readLong();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setProgress(String caller, long progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // writeLong sends all 64 bits, matching the Stub's readLong.
                    data.writeLong(progress);
                    mRemote.transact(TRANSACTION_setProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVolume(String caller) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    mRemote.transact(TRANSACTION_getVolume, data, reply, 0);
                    reply.readException();
                    // The int follows the exception header, as written by the Stub's getVolume
                    // case.
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setVolume(String caller, int percent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(caller);
                    // The percent is written as is; no range is enforced on this side either.
                    data.writeInt(percent);
                    mRemote.transact(TRANSACTION_setVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DrariRoDevice getConnectDrariRoDevice() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Only the token is written, because this method carries no caller.
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getConnectDrariRoDevice, data, reply, 0);
                    reply.readException();
                    // CREATOR rebuilds the device when the marker is 1; a 0 marker gives null, so
                    // callers must handle a missing device.
                    DrariRoDevice result = reply.readTypedObject(DrariRoDevice.CREATOR);
                    return result;
                } finally {
                    // Recycling happens in finally, after the result has already been read into a
                    // local.
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
