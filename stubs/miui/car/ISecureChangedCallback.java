package miui.car;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface ISecureChangedCallback (secure state callback of the vendor's car (cast) service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface ISecureChangedCallback extends IInterface {
    abstract class Stub extends Binder implements ISecureChangedCallback {
        public static final String DESCRIPTOR = "miui.car.ISecureChangedCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecureChangedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISecureChangedCallback ? (ISecureChangedCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
