package com.xiaomi.aon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of an AON service callback (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface IMiAONListener extends IInterface {
    void onImageAvailiable(int sensorType) throws RemoteException;
    void onCallbackListener(int sensorType, int[] result) throws RemoteException;

    abstract class Stub extends Binder implements IMiAONListener {
        public static final String DESCRIPTOR = "com.xiaomi.aon.IMiAONListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiAONListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiAONListener ? (IMiAONListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
