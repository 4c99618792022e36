package android.net.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the vendor's auxiliary second-station Wi-Fi service (vendor framework, which can't be had). The
 * registry only hands it to its manager, so it has no methods here. Stub.asInterface hands back a
 * local (same-process) implementation; a remote binder has no proxy here, so it yields null, as a
 * missing service does.
 */
public interface IAmlSlaveWifiManager extends IInterface {
    abstract class Stub extends Binder implements IAmlSlaveWifiManager {
        public static final String DESCRIPTOR = "android.net.wifi.IAmlSlaveWifiManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAmlSlaveWifiManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAmlSlaveWifiManager ? (IAmlSlaveWifiManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
