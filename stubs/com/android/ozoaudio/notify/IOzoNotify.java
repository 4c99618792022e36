package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface IOzoNotify of the OZO audio HAL service (the service: a session id, its callback and codec proxy, its configuration and permission queries; the vendor's service, which can't be had):
 * the methods that the OZO client calls or implements. Stub.asInterface hands back a local (same-process)
 * implementation; a remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IOzoNotify extends IInterface {
    int createId() throws RemoteException;

    void setCallback(int sessionId, IOzoCb callback) throws RemoteException;

    IOzoCodec getCodecProxy(int sessionId) throws RemoteException;

    boolean setOzoConfiguration(int sessionId, String configuration) throws RemoteException;

    void reset(int sessionId) throws RemoteException;

    String doQuery(int key, String value) throws RemoteException;

    abstract class Stub extends Binder implements IOzoNotify {
        public static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoNotify";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoNotify asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoNotify ? (IOzoNotify) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
