package android.smartappassistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of the smart app assistant service (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface ISmartAppAssistant extends IInterface {
    void notifySmartAppAssistant(int expType, String pkgName, int pid) throws RemoteException;
    void notifySmartAppAssistantLeakInfo(String faultType, String pkgName, long usedResources, long resourceThresholds) throws RemoteException;

    abstract class Stub extends Binder implements ISmartAppAssistant {
        public static final String DESCRIPTOR = "android.smartappassistant.ISmartAppAssistant";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmartAppAssistant asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISmartAppAssistant ? (ISmartAppAssistant) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
