package com.android.internal.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IPerfShielder (the vendor's performance daemon service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IPerfShielder extends IInterface {
    void reportArtMetrics(Bundle metrics) throws RemoteException;

    abstract class Stub extends Binder implements IPerfShielder {
        public static final String DESCRIPTOR = "com.android.internal.app.IPerfShielder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPerfShielder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPerfShielder ? (IPerfShielder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
