package android.view;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IFloatingWindow (the vendor's multi-scene (floating window) service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IFloatingWindow extends IInterface {
    void floatingWindowShow(int[] tids, String packageName, Rect bounds) throws RemoteException;
    void floatingWindowClose(int[] tids, String packageName) throws RemoteException;
    void floatingWindowMoveStart(int[] tids, String packageName) throws RemoteException;
    void floatingWindowMoveEnd(int[] tids, String packageName, Rect bounds) throws RemoteException;

    abstract class Stub extends Binder implements IFloatingWindow {
        public static final String DESCRIPTOR = "android.view.IFloatingWindow";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFloatingWindow asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFloatingWindow ? (IFloatingWindow) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
