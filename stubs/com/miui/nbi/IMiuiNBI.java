package com.miui.nbi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IMiuiNBI (the vendor's navigation bar immersive service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMiuiNBI extends IInterface {
    Bundle getSystemNBIRules(String pkgName) throws RemoteException;

    abstract class Stub extends Binder implements IMiuiNBI {
        public static final String DESCRIPTOR = "com.miui.nbi.IMiuiNBI";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiNBI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiNBI ? (IMiuiNBI) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
