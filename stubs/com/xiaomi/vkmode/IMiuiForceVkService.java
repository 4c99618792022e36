package com.xiaomi.vkmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of the force-virtual-keyboard service (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface IMiuiForceVkService extends IInterface {
    int shouldUseVk() throws RemoteException;

    abstract class Stub extends Binder implements IMiuiForceVkService {
        public static final String DESCRIPTOR = "com.xiaomi.vkmode.IMiuiForceVkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiForceVkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiForceVkService ? (IMiuiForceVkService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
