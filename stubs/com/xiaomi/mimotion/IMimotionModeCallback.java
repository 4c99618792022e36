package com.xiaomi.mimotion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IMimotionModeCallback (callback of the vendor's motion mode service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMimotionModeCallback extends IInterface {
    void onUpdateMimotionMode(boolean isEnabled) throws RemoteException;

    abstract class Stub extends Binder implements IMimotionModeCallback {
        public static final String DESCRIPTOR = "com.xiaomi.mimotion.IMimotionModeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMimotionModeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMimotionModeCallback ? (IMimotionModeCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
