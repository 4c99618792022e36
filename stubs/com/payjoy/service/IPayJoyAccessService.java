package com.payjoy.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the PayJoy device-financing access service (vendor framework, which can't be had). The service
 * registry only hands it to its manager, so it has no methods here. Stub.asInterface hands back a
 * local (same-process) implementation; a remote binder has no proxy here, so it yields null, as a
 * missing service does.
 */
public interface IPayJoyAccessService extends IInterface {
    abstract class Stub extends Binder implements IPayJoyAccessService {
        public static final String DESCRIPTOR = "com.payjoy.service.IPayJoyAccessService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayJoyAccessService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPayJoyAccessService ? (IPayJoyAccessService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
