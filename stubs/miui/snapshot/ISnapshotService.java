package miui.snapshot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of the memory snapshot service (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface ISnapshotService extends IInterface {
    void dropSnapshot1Back() throws RemoteException;
    void dropSnapshot2BackAll() throws RemoteException;
    void dropSnapshot2BackSystem() throws RemoteException;
    void dropSnapshot2BackUser() throws RemoteException;
    void dropSnapshot2BackUser2() throws RemoteException;
    void dropSnapshotBack() throws RemoteException;
    void dropSnapshotBackAll() throws RemoteException;
    void startSnapshot1Back() throws RemoteException;
    void startSnapshot2BackAll() throws RemoteException;
    void startSnapshot2BackSystem() throws RemoteException;
    void startSnapshot2BackUser() throws RemoteException;
    void startSnapshot2BackUser2() throws RemoteException;
    void startSnapshotBack() throws RemoteException;
    boolean startSnapshot1BackonSpecialScene(long userFreeSize) throws RemoteException;

    abstract class Stub extends Binder implements ISnapshotService {
        public static final String DESCRIPTOR = "miui.snapshot.ISnapshotService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISnapshotService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISnapshotService ? (ISnapshotService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
