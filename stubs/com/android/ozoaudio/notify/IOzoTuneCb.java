package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface IOzoTuneCb of the OZO audio HAL service (the callback through which the service hands the tune audio and control buffers; the vendor's service, which can't be had):
 * the methods that the OZO client calls or implements. Stub.asInterface hands back a local (same-process)
 * implementation; a remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IOzoTuneCb extends IInterface {
    void onTuneData(byte[] recordData) throws RemoteException;

    void onTuneCtrl(byte[] ctrlData) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    abstract class Stub extends Binder implements IOzoTuneCb {
        public static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoTuneCb";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoTuneCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoTuneCb ? (IOzoTuneCb) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
