package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IScenarioCallback (thermal scenario callback of the vendor's smart power service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IScenarioCallback extends IInterface {
    abstract class Stub extends Binder implements IScenarioCallback {
        public static final String DESCRIPTOR = "miui.smartpower.IScenarioCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScenarioCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScenarioCallback ? (IScenarioCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
