package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface IOzoCb of the OZO audio HAL service (the callback through which the service hands a session its data events; the vendor's service, which can't be had):
 * the methods that the OZO client calls or implements. Stub.asInterface hands back a local (same-process)
 * implementation; a remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IOzoCb extends IInterface {
    void onData(int event, String value) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    abstract class Stub extends Binder implements IOzoCb {
        public static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoCb";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoCb ? (IOzoCb) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
