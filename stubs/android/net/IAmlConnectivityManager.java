package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the vendor's auxiliary connectivity service (vendor framework, which can't be had). The service
 * registry only hands it to its manager, so it has no methods here. Stub.asInterface hands back a
 * local (same-process) implementation; a remote binder has no proxy here, so it yields null, as a
 * missing service does.
 */
public interface IAmlConnectivityManager extends IInterface {
    abstract class Stub extends Binder implements IAmlConnectivityManager {
        public static final String DESCRIPTOR = "android.net.IAmlConnectivityManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAmlConnectivityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAmlConnectivityManager ? (IAmlConnectivityManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
