package android.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the vendor's multi-group Wi-Fi Direct service (vendor framework, which can't be had). The
 * registry only hands it to its manager, so it has no methods here. Stub.asInterface hands back a
 * local (same-process) implementation; a remote binder has no proxy here, so it yields null, as a
 * missing service does.
 */
public interface IMultiWifiP2pManager extends IInterface {
    abstract class Stub extends Binder implements IMultiWifiP2pManager {
        public static final String DESCRIPTOR = "android.net.wifi.IMultiWifiP2pManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiWifiP2pManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiWifiP2pManager ? (IMultiWifiP2pManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
