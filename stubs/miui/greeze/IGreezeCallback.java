package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IGreezeCallback (callback of the vendor's process freezer service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IGreezeCallback extends IInterface {
    abstract class Stub extends Binder implements IGreezeCallback {
        public static final String DESCRIPTOR = "miui.greeze.IGreezeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGreezeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGreezeCallback ? (IGreezeCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
