package miui.security;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IUIAgentCallback (result callback of the vendor security service's UI agent; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IUIAgentCallback extends IInterface {
    void onResult(Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements IUIAgentCallback {
        public static final String DESCRIPTOR = "miui.security.IUIAgentCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUIAgentCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUIAgentCallback ? (IUIAgentCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
