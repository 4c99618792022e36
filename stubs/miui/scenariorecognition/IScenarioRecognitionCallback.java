package miui.scenariorecognition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of a scenario recognition callback (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface IScenarioRecognitionCallback extends IInterface {
    void onScenarioChanged(long type, boolean active, RimParameter rp) throws RemoteException;

    abstract class Stub extends Binder implements IScenarioRecognitionCallback {
        public static final String DESCRIPTOR = "miui.scenariorecognition.IScenarioRecognitionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScenarioRecognitionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScenarioRecognitionCallback ? (IScenarioRecognitionCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
