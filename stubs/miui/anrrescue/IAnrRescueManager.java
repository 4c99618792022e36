package miui.anrrescue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IAnrRescueManager (the vendor's ANR rescue service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IAnrRescueManager extends IInterface {
    void recordApplicationAnr(String pkgName) throws RemoteException;

    abstract class Stub extends Binder implements IAnrRescueManager {
        public static final String DESCRIPTOR = "miui.anrrescue.IAnrRescueManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAnrRescueManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAnrRescueManager ? (IAnrRescueManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
