package android.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the vendor's location policy service (vendor framework, which can't be had). The service
 * registry only hands it to its manager, so it has no methods here. Stub.asInterface hands back a
 * local (same-process) implementation; a remote binder has no proxy here, so it yields null, as a
 * missing service does.
 */
public interface ILocationPolicyManager extends IInterface {
    abstract class Stub extends Binder implements ILocationPolicyManager {
        public static final String DESCRIPTOR = "android.location.ILocationPolicyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationPolicyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILocationPolicyManager ? (ILocationPolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
