package miui.scenariorecognition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor's AIDL interface of the scenario recognition service (vendor framework, which can't be had): the methods that
 * the callers call. Stub.asInterface hands back a local (same-process) implementation; a remote binder has no
 * proxy here, so it yields null, as a missing service does.
 */
public interface IScenarioRecognitionManager extends IInterface {
    void notifyScenarioChanged(long type, long timestamp, boolean active, RimParameter rp) throws RemoteException;
    void setScenarioState(long type, long timestamp, boolean active, RimParameter rp) throws RemoteException;
    long getCurrentScenario() throws RemoteException;
    long getScenario(long timestamp) throws RemoteException;
    void registerScenarioCallback(long scenario, IScenarioRecognitionCallback callback) throws RemoteException;
    void unregisterScenarioCallback(long scenario, IScenarioRecognitionCallback callback) throws RemoteException;
    java.util.Map<String, RimParameter> method(long scenario, int methodId, RimParameter dataInput) throws RemoteException;

    abstract class Stub extends Binder implements IScenarioRecognitionManager {
        public static final String DESCRIPTOR = "miui.scenariorecognition.IScenarioRecognitionManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScenarioRecognitionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScenarioRecognitionManager ? (IScenarioRecognitionManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
