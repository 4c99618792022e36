package miui.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface IMiPhoneCallback (callback of the vendor telephony service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMiPhoneCallback extends IInterface {
    void onEventChanged() throws RemoteException;
    void onRegistered() throws RemoteException;
    void onUnregistered() throws RemoteException;

    abstract class Stub extends Binder implements IMiPhoneCallback {
        public static final String DESCRIPTOR = "miui.telephony.IMiPhoneCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiPhoneCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiPhoneCallback ? (IMiPhoneCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
