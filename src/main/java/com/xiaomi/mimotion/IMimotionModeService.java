/*
 * Defines a Binder IPC contract for a service that reports whether the mode is enabled, returns
 * refresh-rate speed limits as an int array, and accepts callback registration and unregistration.
 * Stub dispatches the incoming codes: 1 for isMimotionEnabled, 2 for register, 3 for unregister, 4
 * for the limits. Proxy marshals calls into those codes. The two queries are blocking two-way
 * calls that read an exception header before the result. Register and unregister are one-way calls
 * that carry only the callback binder, and for register also a pid. Default returns false, null or
 * nothing for each method.
 */
package com.xiaomi.mimotion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMimotionModeService extends IInterface {
    static final String DESCRIPTOR = "com.xiaomi.mimotion.IMimotionModeService";

    int[] getRefreshRateSpeedLimitsDp() throws RemoteException;

    boolean isMimotionEnabled() throws RemoteException;

    void registerMimotionModeListener(IMimotionModeCallback cb, int pid) throws RemoteException;

    void unRegisterMimotionModeListener(IMimotionModeCallback cb) throws RemoteException;

    public static abstract class Stub extends Binder implements IMimotionModeService {
        /**
         * Transaction codes shared by Stub.onTransact, Proxy and getDefaultTransactionName.
         * Changing one value breaks callers built against the old number.
         */
        static final int TRANSACTION_getRefreshRateSpeedLimitsDp = 4;
        static final int TRANSACTION_isMimotionEnabled = 1;
        static final int TRANSACTION_registerMimotionModeListener = 2;
        static final int TRANSACTION_unRegisterMimotionModeListener = 3;

        public int getMaxTransactionId() {
            return 3;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IMimotionModeService in
         * this process is returned directly. Any other binder is wrapped in a Proxy that marshals
         * each call.
         */
        public static IMimotionModeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IMimotionModeService)) {
                return (IMimotionModeService) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps codes 1 through 4 to their method names. Any other code gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "isMimotionEnabled";
                case 2:
                    return "registerMimotionModeListener";
                case 3:
                    return "unRegisterMimotionModeListener";
                case 4:
                    return "getRefreshRateSpeedLimitsDp";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Interface-token checks apply only to codes in the user call range. INTERFACE_TRANSACTION
         * replies with the descriptor instead.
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
                            // writeNoException must come before the result, because Proxy calls
                            // readException before readBoolean.
                            boolean _result = isMimotionEnabled();
                            reply.writeNoException();
                            reply.writeBoolean(_result);
                            break;
                        case 2:
                            // The strong binder becomes a callback through
                            // IMimotionModeCallback.Stub.asInterface, so a null binder arrives as
                            // a null callback. The pid is read after it, matching the Proxy write
                            // order. No reply is written because the Proxy sends this one-way.
                            IMimotionModeCallback _registerCallback = IMimotionModeCallback.Stub.asInterface(data.readStrongBinder());
                            int _arg1 = data.readInt();
                            data.enforceNoDataAvail();
                            registerMimotionModeListener(_registerCallback, _arg1);
                            break;
                        case 3:
                            // Only the callback binder is read, then trailing data is rejected.
                            // The implementation receives a new wrapper, so any matching of
                            // earlier registrations must rely on its binder.
                            IMimotionModeCallback _unregisterCallback = IMimotionModeCallback.Stub.asInterface(data.readStrongBinder());
                            data.enforceNoDataAvail();
                            unRegisterMimotionModeListener(_unregisterCallback);
                            break;
                        case 4:
                            // A null array is written as a null marker, which createIntArray on
                            // the Proxy side turns back into null.
                            int[] _limits = getRefreshRateSpeedLimitsDp();
                            reply.writeNoException();
                            reply.writeIntArray(_limits);
                            break;
                        default:
                            return super.onTransact(code, data, reply, flags);
                    }
                    // Every handled code breaks out of the inner switch to report the transaction
                    // as handled.
                    return true;
            }
        }

        private static class Proxy implements IMimotionModeService {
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

            @Override // com.xiaomi.mimotion.IMimotionModeService
            public boolean isMimotionEnabled() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mimotion.IMimotionModeService
            public void registerMimotionModeListener(IMimotionModeCallback cb, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(cb);
                    _data.writeInt(pid);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mimotion.IMimotionModeService
            public void unRegisterMimotionModeListener(IMimotionModeCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(cb);
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.mimotion.IMimotionModeService
            public int[] getRefreshRateSpeedLimitsDp() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                int[] _result = null;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Fallback implementation: disabled, no limits, and a null asBinder.
     */
    public static class Default implements IMimotionModeService {
        @Override // com.xiaomi.mimotion.IMimotionModeService
        public boolean isMimotionEnabled() throws RemoteException {
            return false;
        }

        @Override // com.xiaomi.mimotion.IMimotionModeService
        public void registerMimotionModeListener(IMimotionModeCallback cb, int pid) throws RemoteException {
        }

        @Override // com.xiaomi.mimotion.IMimotionModeService
        public void unRegisterMimotionModeListener(IMimotionModeCallback cb) throws RemoteException {
        }

        @Override // com.xiaomi.mimotion.IMimotionModeService
        public int[] getRefreshRateSpeedLimitsDp() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
