package android.userperception;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IStateChangeListener (scene state listener of the vendor's user perception service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IStateChangeListener extends IInterface {
    abstract class Stub extends Binder implements IStateChangeListener {
        public static final String DESCRIPTOR = "android.userperception.IStateChangeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStateChangeListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IStateChangeListener ? (IStateChangeListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
