package android.app.ssru;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the vendor's AIDL interface IResourceBudgetManager (the vendor's resource budget (ssru) service; vendor framework, which can't be had): the
 * methods that the callers call or implement. Stub.asInterface hands back a local (same-process) implementation; a
 * remote binder has no proxy here, so it yields null, as a missing service does.
 */
public interface IResourceBudgetManager extends IInterface {
    abstract class Stub extends Binder implements IResourceBudgetManager {
        public static final String DESCRIPTOR = "android.app.ssru.IResourceBudgetManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResourceBudgetManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IResourceBudgetManager ? (IResourceBudgetManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
