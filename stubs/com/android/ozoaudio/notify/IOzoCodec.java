package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface IOzoCodec of the OZO audio HAL service (a session's codec proxy, which takes runtime settings; the vendor's service, which can't be had):
 * the methods that the OZO client calls or implements. Stub.asInterface hands back a local (same-process)
 * implementation; a remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IOzoCodec extends IInterface {
    void setParameter(String parameter) throws RemoteException;

    abstract class Stub extends Binder implements IOzoCodec {
        public static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoCodec";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoCodec asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoCodec ? (IOzoCodec) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
