package android.userperception;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IUserPerceptionManager (the vendor's user perception service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IUserPerceptionManager extends IInterface {
    int queryPermission(int featureId, boolean isRejectAlgoRequest) throws RemoteException;
    void registerListener(int scene, IStateChangeListener callback, long timeout) throws RemoteException;
    void unregisterListener(int scene, IStateChangeListener callback) throws RemoteException;
    String getCurrentScene() throws RemoteException;

    abstract class Stub extends Binder implements IUserPerceptionManager {
        public static final String DESCRIPTOR = "android.userperception.IUserPerceptionManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUserPerceptionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUserPerceptionManager ? (IUserPerceptionManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
