package miui.security;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IUIAgentInteractionClient (UI agent client of the vendor security service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IUIAgentInteractionClient extends IInterface {
    void onUIAgentEvent(Bundle bundle, IUIAgentCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IUIAgentInteractionClient {
        public static final String DESCRIPTOR = "miui.security.IUIAgentInteractionClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUIAgentInteractionClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUIAgentInteractionClient ? (IUIAgentInteractionClient) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
