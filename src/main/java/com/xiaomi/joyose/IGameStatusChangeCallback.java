/*
 * Defines a Binder IPC contract for a one-way callback that reports a game status change as a uid,
 * a scene type, a scene status and a double progress value. The nested Stub is the receiving side:
 * its onTransact checks the interface token, reads the four values and passes them to the abstract
 * onGameStatusChange. The nested Proxy is the sending side: it writes the same values in the same
 * order and sends them with FLAG_ONEWAY, so it reads no reply. asInterface chooses between these
 * sides, and Default does nothing.
 */
package com.xiaomi.joyose;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameStatusChangeCallback extends IInterface {
    static final String DESCRIPTOR = "com.xiaomi.joyose.IGameStatusChangeCallback";

    void onGameStatusChange(int uid, int sceneType, int sceneStatus, double sceneProgress) throws RemoteException;

    public static abstract class Stub extends Binder implements IGameStatusChangeCallback {
        static final int TRANSACTION_onGameStatusChange = 1;

        public int getMaxTransactionId() {
            return 0;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If queryLocalInterface finds an object in this process that
         * implements this interface, that object is returned and called directly without
         * parceling. Otherwise the binder is wrapped in a Proxy.
         */
        public static IGameStatusChangeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IGameStatusChangeCallback)) {
                return (IGameStatusChangeCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps code 1 to its method name. Every other code gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "onGameStatusChange";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * enforceInterface runs only for codes in the user call range. INTERFACE_TRANSACTION lies
         * outside that range and is answered with the descriptor string.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            // Values are read in the order the Proxy writes them, and
                            // enforceNoDataAvail rejects trailing data. Nothing goes into reply
                            // because the caller sends the call one-way.
                            int _arg0 = data.readInt();
                            int _arg1 = data.readInt();
                            int _arg2 = data.readInt();
                            double _arg3 = data.readDouble();
                            data.enforceNoDataAvail();
                            onGameStatusChange(_arg0, _arg1, _arg2, _arg3);
                            return true;
                        default:
                            // Unknown codes go to Binder's own handling.
                            return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements IGameStatusChangeCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The pooled Parcel is recycled in finally even if transact throws. With FLAG_ONEWAY
             * and a null reply, transact returns without waiting, so errors in the remote handler
             * never reach this caller.
             */
            @Override // com.xiaomi.joyose.IGameStatusChangeCallback
            public void onGameStatusChange(int uid, int sceneType, int sceneStatus, double sceneProgress) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(sceneType);
                    _data.writeInt(sceneStatus);
                    _data.writeDouble(sceneProgress);
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null, so it has no IPC identity.
     */
    public static class Default implements IGameStatusChangeCallback {
        @Override // com.xiaomi.joyose.IGameStatusChangeCallback
        public void onGameStatusChange(int uid, int sceneType, int sceneStatus, double sceneProgress) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
