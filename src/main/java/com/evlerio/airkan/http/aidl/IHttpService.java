/*
 * Lets one process stop the other's HTTP server over a binder. The Proxy writes the interface
 * token, sends the stopHttpd call code and waits for the reply. The Stub on the serving side
 * checks the token, runs stopHttpd and reports success. asInterface picks between the local object
 * and a Proxy, so callers use one interface whichever process holds the service.
 */
package com.evlerio.airkan.http.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface of the casting app's HTTP service, which serves the phone's files to the TV.
 */
public interface IHttpService extends IInterface {
    String DESCRIPTOR = "com.evlerio.airkan.http.aidl.IHttpService";

    void stopHttpd() throws RemoteException;

    abstract class Stub extends Binder implements IHttpService {
        static final int TRANSACTION_stopHttpd = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface hand back the object
            // itself when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHttpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from this process already is the implementation, so calls skip parceling;
            // only a remote binder is wrapped in a Proxy.
            if (local instanceof IHttpService) {
                return (IHttpService) local;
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
                case TRANSACTION_stopHttpd: {
                    // Throws unless the caller wrote this DESCRIPTOR as its token, so a call meant
                    // for another interface that reuses the same code is refused.
                    data.enforceInterface(DESCRIPTOR);
                    stopHttpd();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IHttpService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void stopHttpd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopHttpd, data, reply, 0);
                    // Rethrows on this side an exception the service wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
