package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IMonitorToken (monitor token of the vendor's process freezer service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMonitorToken extends IInterface {
    abstract class Stub extends Binder implements IMonitorToken {
        public static final String DESCRIPTOR = "miui.greeze.IMonitorToken";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMonitorToken asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMonitorToken ? (IMonitorToken) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
