/*
 * Declares a one-way Binder callback that reports a uid being frozen, or being unfrozen with a
 * reason. It comes with the usual server-side Stub, client-side Proxy and a no-op Default. A Proxy
 * writes the interface token and arguments into a Parcel and sends them with FLAG_ONEWAY. The
 * Stub's onTransact checks the token, reads the arguments in the same order and calls the matching
 * method on the implementation.
 */
package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGreezeListener extends IInterface {
    String DESCRIPTOR = "miui.greeze.IGreezeListener";

    public void notifyFreeze(int uid) throws RemoteException;
    public void notifyUnfreeze(int uid, String reason) throws RemoteException;
    abstract class Stub extends Binder implements IGreezeListener {
        static final int TRANSACTION_notifyFreeze = 1;
        static final int TRANSACTION_notifyUnfreeze = 2;

        /**
         * Returns null for a null binder and the local object itself when it lives in this process
         * and implements the interface. Otherwise it returns a Proxy that sends calls across
         * processes.
         */
        public static IGreezeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("miui.greeze.IGreezeListener");
            return (localInterface == null || !(localInterface instanceof IGreezeListener)) ? new Proxy(binder) : (IGreezeListener) localInterface;
        }
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // for callers in the same process.
            attachInterface(this, "miui.greeze.IGreezeListener");
        }
        public IBinder asBinder() {
            return this;
        }
        /**
         * Maps code 1 to notifyFreeze and code 2 to notifyUnfreeze; any other code gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            if (transactionCode == 1) {
                return "notifyFreeze";
            }
            if (transactionCode == 2) {
                return "notifyUnfreeze";
            }
            return null;
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "miui.greeze.IGreezeListener";
            // Only call-range codes carry an interface token to check. A mismatched token makes
            // enforceInterface throw before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == 1) {
                // Arguments are read in the order the Proxy writes them: uid for code 1, and uid
                // then reason for code 2. enforceNoDataAvail rejects any trailing data.
                int uid = data.readInt();
                data.enforceNoDataAvail();
                notifyFreeze(uid);
                return true;
            } else if (code != 2) {
                // Codes other than 1, 2 and the interface query fall back to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                int uid = data.readInt();
                String reason = data.readString();
                data.enforceNoDataAvail();
                notifyUnfreeze(uid, reason);
                return true;
            }
        }

        public int getMaxTransactionId() {
            return 1;
        }
        private static class Proxy implements IGreezeListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "miui.greeze.IGreezeListener";
            }

            public void notifyFreeze(int uid) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken("miui.greeze.IGreezeListener");
                    data.writeInt(uid);
                    // One-way call: no reply Parcel is used and the caller does not wait for the
                    // listener to run. The data Parcel is recycled in finally even if transact
                    // throws.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void notifyUnfreeze(int uid, String reason) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken("miui.greeze.IGreezeListener");
                    data.writeInt(uid);
                    // reason may be null, since writeString and readString carry a null value
                    // through.
                    data.writeString(reason);
                    this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

    }
    /**
     * No-op implementation with no Binder, for code that needs a listener that ignores both
     * events.
     */
    class Default implements IGreezeListener {
        public IBinder asBinder() {
            return null;
        }

        /**
         * 当uid冻结时候
         */
        public void notifyFreeze(int uid) throws RemoteException {
        }

        /**
         * 当uid解冻时候
         */
        public void notifyUnfreeze(int uid, String reason) throws RemoteException {
        }
    }
}
