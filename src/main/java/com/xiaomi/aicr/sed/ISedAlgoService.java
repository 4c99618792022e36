/*
 * Defines the client side of a Binder interface to a sound-event analysis service: seven calls for
 * setup, release, version, support and status queries, and synchronous analysis of a file passed
 * as a descriptor. Stub.asInterface turns an IBinder into an ISedAlgoService, preferring a
 * same-process object and otherwise wrapping the binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a pooled Parcel, sends it with a fixed transaction code,
 * then reads any remote exception followed by the return value from the reply. If transact returns
 * false and a static default implementation is set, the call goes to that implementation instead;
 * both parcels are recycled in every case.
 */
package com.xiaomi.aicr.sed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface ISedAlgoService extends IInterface {

    int checkStatus() throws RemoteException;

    int getAlgoVersion() throws RemoteException;

    String getSoundTypeCode() throws RemoteException;

    int initSedAlgorithm(String packageName, INormalEventListener listener) throws RemoteException;

    int isSupport() throws RemoteException;

    int releaseSedAlgorithm(String packageName) throws RemoteException;

    String syncAnalyzeFileContentVideo(ParcelFileDescriptor pfd, String exParams, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements ISedAlgoService {
        /**
         * Returns null for a null binder. queryLocalInterface yields the service object itself
         * only when it lives in this process under the same descriptor string; any other result,
         * including one of a non-matching type, is wrapped in a Proxy that marshals calls across
         * the binder.
         */
        public static ISedAlgoService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.xiaomi.aicr.sed.ISedAlgoService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISedAlgoService)) {
                return new Proxy(binder);
            }
            return (ISedAlgoService) queryLocalInterface;
        }

        /**
         * Exposes the Proxy's static fallback, which each Proxy method consults only when transact
         * reports the call as not handled.
         */
        public static ISedAlgoService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements ISedAlgoService {
            /**
             * Shared by all proxies; while it is null, a false result from transact still falls
             * through to reading the reply.
             */
            public static ISedAlgoService sDefaultImpl;
            /**
             * The binder every transaction is sent through; asBinder also returns it, so callers
             * can check its liveness.
             */
            public IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public int initSedAlgorithm(String packageName, INormalEventListener notifyListener) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token lets the receiving stub check that the parcel targets this
                    // interface descriptor before it reads arguments; the argument order after it
                    // must match the reader's order exactly.
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    data.writeString(packageName);
                    // A null listener is sent as a null binder rather than failing, so the service
                    // may receive no callback object.
                    data.writeStrongBinder(notifyListener != null ? notifyListener.asBinder() : null);
                    // Code 1 selects this method on the receiving side. The reply is parsed when
                    // transact succeeds or when no default is set; only an unhandled call with a
                    // default present is redirected.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception the service wrote into the reply, so the int is
                        // read only after a normal return.
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().initSedAlgorithm(packageName, notifyListener);
                    }
                    return result;
                } finally {
                    // Parcels come from a shared pool; recycling both in finally returns them even
                    // when transact or readException throws, and neither may be touched
                    // afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public int releaseSedAlgorithm(String packageName) throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    data.writeString(packageName);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().releaseSedAlgorithm(packageName);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public String syncAnalyzeFileContentVideo(ParcelFileDescriptor pfd, String exParams, String packageName) throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    // Writes a 1 flag before the descriptor or a lone 0 for null, so the reader
                    // knows whether a descriptor follows; the two strings come after it in this
                    // fixed order.
                    if (pfd != null) {
                        data.writeInt(1);
                        pfd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(exParams);
                    data.writeString(packageName);
                    // Flags of 0 make this a blocking call that waits for the reply string holding
                    // the analysis result.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = Stub.getDefaultImpl().syncAnalyzeFileContentVideo(pfd, exParams, packageName);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public int getAlgoVersion() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().getAlgoVersion();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public int isSupport() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().isSupport();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public String getSoundTypeCode() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    if (this.mRemote.transact(14, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = Stub.getDefaultImpl().getSoundTypeCode();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.xiaomi.aicr.sed.ISedAlgoService
            public int checkStatus() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.aicr.sed.ISedAlgoService");
                    if (this.mRemote.transact(15, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().checkStatus();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
