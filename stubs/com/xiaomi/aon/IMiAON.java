package com.xiaomi.aon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of the AON (always-on camera) service (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface IMiAON extends IInterface {
    void registerListener(int type, int fps, int timeout, IMiAONListener listener) throws RemoteException;
    void unregisterListener(int type, IMiAONListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IMiAON {
        public static final String DESCRIPTOR = "com.xiaomi.aon.IMiAON";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiAON asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiAON ? (IMiAON) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
