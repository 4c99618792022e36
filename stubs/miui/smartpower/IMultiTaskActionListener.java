package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IMultiTaskActionListener (multi-task action listener of the vendor's smart power service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IMultiTaskActionListener extends IInterface {
    abstract class Stub extends Binder implements IMultiTaskActionListener {
        public static final String DESCRIPTOR = "miui.smartpower.IMultiTaskActionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiTaskActionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskActionListener ? (IMultiTaskActionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
