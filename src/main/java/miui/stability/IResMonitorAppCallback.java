/*
 * Defines a one-way Binder callback that lets a remote side do three things in an app process:
 * pass it a count for a resource type, change its debug state for a type, or ask it to dump debug
 * output to a file descriptor. A caller turns an IBinder into this interface with
 * Stub.asInterface. That returns the local object when it lives in the same process, and a Proxy
 * otherwise. The Proxy writes the interface token and then the arguments into a Parcel, and sends
 * it with FLAG_ONEWAY, so no reply is read. Stub.onTransact checks the token, reads the arguments
 * back in the same order and dispatches to the methods a subclass implements.
 */
package miui.stability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IResMonitorAppCallback extends IInterface {
    /**
     * Interface token that every Proxy call writes first and that Stub.onTransact checks with
     * enforceInterface; a call carrying any other string is rejected before its arguments are
     * read.
     */
    public static final String DESCRIPTOR = "miui.stability.IResMonitorAppCallback";

    void debugDump(ParcelFileDescriptor fd, String[] args, int argStart) throws RemoteException;

    void notifyResNum(int resType, long resNum) throws RemoteException;

    void switchDebugState(int resType, long resNum, int newState) throws RemoteException;

    /**
     * No-op implementation. Every callback does nothing and asBinder returns null, so an instance
     * has no Binder that could be sent to another process.
     */
    public static class Default implements IResMonitorAppCallback {
        @Override // miui.stability.IResMonitorAppCallback
        public void switchDebugState(int resType, long resNum, int state) throws RemoteException {
        }

        @Override // miui.stability.IResMonitorAppCallback
        public void notifyResNum(int resType, long resNum) throws RemoteException {
        }

        @Override // miui.stability.IResMonitorAppCallback
        public void debugDump(ParcelFileDescriptor fd, String[] args, int flag) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IResMonitorAppCallback {
        /**
         * Transaction codes shared by the Proxy's transact calls and the onTransact dispatch; a
         * code changed on one side only would route calls to the wrong method.
         */
        static final int TRANSACTION_debugDump = 3;
        static final int TRANSACTION_notifyResNum = 2;
        static final int TRANSACTION_switchDebugState = 1;

        public Stub() {
            attachInterface(this, IResMonitorAppCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process whose attached interface has this
         * type is returned directly, so calls skip parceling. Any other binder is wrapped in a new
         * Proxy on each call.
         */
        public static IResMonitorAppCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IResMonitorAppCallback.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResMonitorAppCallback)) {
                return new Proxy(iBinder);
            }
            return (IResMonitorAppCallback) queryLocalInterface;
        }

        /**
         * Maps a code to its method name for tracing, for example 3 to debugDump; any code outside
         * 1 to 3 gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "switchDebugState";
                case 2:
                    return "notifyResNum";
                case 3:
                    return "debugDump";
                default:
                    return null;
            }
        }

        @Override // android.os.Binder, android.os.IBinder
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public int getMaxTransactionId() {
            return 2;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IResMonitorAppCallback.DESCRIPTOR;
            // Codes between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION carry the interface token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Each branch reads fields with the types and in the order the matching Proxy method
            // writes them. enforceNoDataAvail then fails the call if bytes are left unread. No
            // reply is written because these calls arrive one-way.
            if (code == 1) {
                int _arg0 = data.readInt();
                long _arg1 = data.readLong();
                int _arg2 = data.readInt();
                data.enforceNoDataAvail();
                switchDebugState(_arg0, _arg1, _arg2);
                return true;
            } else if (code == 2) {
                int _arg02 = data.readInt();
                long _arg12 = data.readLong();
                data.enforceNoDataAvail();
                notifyResNum(_arg02, _arg12);
                return true;
            } else if (code == 3) {
                // readTypedObject reads a presence marker first, so a null descriptor written by
                // the proxy arrives here as null.
                ParcelFileDescriptor _arg03 = data.readTypedObject(ParcelFileDescriptor.CREATOR);
                String[] _arg13 = data.createStringArray();
                int _arg22 = data.readInt();
                data.enforceNoDataAvail();
                debugDump(_arg03, _arg13, _arg22);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the callback. Each method obtains a Parcel, writes the token and
         * arguments, sends it, and recycles it in finally so the Parcel is released even when
         * transact throws.
         */
        private static class Proxy implements IResMonitorAppCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IResMonitorAppCallback.DESCRIPTOR;
            }

            @Override // miui.stability.IResMonitorAppCallback
            public void switchDebugState(int resType, long resNum, int state) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IResMonitorAppCallback.DESCRIPTOR);
                    _data.writeInt(resType);
                    _data.writeLong(resNum);
                    _data.writeInt(state);
                    // A null reply Parcel together with FLAG_ONEWAY means the call returns once it
                    // is queued; an exception thrown by the remote implementation is never
                    // reported back to this caller.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorAppCallback
            public void notifyResNum(int resType, long resNum) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IResMonitorAppCallback.DESCRIPTOR);
                    _data.writeInt(resType);
                    _data.writeLong(resNum);
                    this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorAppCallback
            public void debugDump(ParcelFileDescriptor fd, String[] args, int flag) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IResMonitorAppCallback.DESCRIPTOR);
                    // Writes a presence marker and then the descriptor; flags 0 means it is not
                    // marked as a return value.
                    _data.writeTypedObject(fd, 0);
                    _data.writeStringArray(args);
                    _data.writeInt(flag);
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
