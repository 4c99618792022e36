/*
 * Defines a Binder interface for querying per-process dmabuf usage and reporting hang events. The
 * Stub decodes the four numbered transactions on the service side and calls the abstract methods.
 * The Proxy encodes the same calls on the client side: it writes the descriptor token, then the
 * arguments, in the order the Stub reads them back. asInterface chooses between the local object
 * and a Proxy, and Default supplies neutral return values.
 */
package miui.stability.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IStabilitySdk extends IInterface {
    String DESCRIPTOR = "miui.stability.sdk.IStabilitySdk";

    long getUsedDmabufSize(int pid) throws RemoteException;

    boolean usedDmabufExceedThreshold(int pid) throws RemoteException;

    List<ProcessInfo> getTopProcessesByDmabufSize() throws RemoteException;

    void reportHangEvent(String packageName, int hangType, int extraInfo) throws RemoteException;

    /**
     * Service side; a subclass implements the four methods, and the constructor registers this
     * object under the descriptor so local lookups find it.
     */
    public static abstract class Stub extends Binder implements IStabilitySdk {
        static final int TRANSACTION_getUsedDmabufSize = 1;
        static final int TRANSACTION_usedDmabufExceedThreshold = 2;
        static final int TRANSACTION_getTopProcessesByDmabufSize = 3;
        static final int TRANSACTION_reportHangEvent = 4;

        public Stub() {
            attachInterface(this, "miui.stability.sdk.IStabilitySdk");
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise wraps it in a
         * Proxy; a null binder gives null.
         */
        public static IStabilitySdk asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("miui.stability.sdk.IStabilitySdk");
            if (iin != null && (iin instanceof IStabilitySdk)) {
                return (IStabilitySdk) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps codes 1 to 4 to method names; any other code gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "getUsedDmabufSize";
                case 2:
                    return "usedDmabufExceedThreshold";
                case 3:
                    return "getTopProcessesByDmabufSize";
                case 4:
                    return "reportHangEvent";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * The descriptor token is checked for codes in the user call range. INTERFACE_TRANSACTION
         * answers with the descriptor, and unknown codes go to Binder's default handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("miui.stability.sdk.IStabilitySdk");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("miui.stability.sdk.IStabilitySdk");
                return true;
            }
            switch (code) {
                case 1:
                    int _arg0 = data.readInt();
                    // enforceNoDataAvail rejects a parcel with bytes left after the expected
                    // arguments.
                    data.enforceNoDataAvail();
                    long _result = getUsedDmabufSize(_arg0);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    break;
                case 2:
                    int _arg02 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result2 = usedDmabufExceedThreshold(_arg02);
                    reply.writeNoException();
                    reply.writeBoolean(_result2);
                    break;
                case 3:
                    List<ProcessInfo> _result3 = getTopProcessesByDmabufSize();
                    reply.writeNoException();
                    // The list is written typed, so the Proxy must read it back with
                    // ProcessInfo.CREATOR.
                    reply.writeTypedList(_result3, 1);
                    break;
                case 4:
                    String _arg03 = data.readString();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    data.enforceNoDataAvail();
                    // Nothing is written to the reply because the Proxy sends this call one-way
                    // and reads no reply.
                    reportHangEvent(_arg03, _arg1, _arg2);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        public int getMaxTransactionId() {
            return 3;
        }

        /**
         * Client side. Each two-way method writes the token and arguments, transacts, rethrows any
         * remote exception through readException, then reads the result, recycling both parcels in
         * finally.
         */
        private static class Proxy implements IStabilitySdk {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "miui.stability.sdk.IStabilitySdk";
            }

            @Override // miui.stability.sdk.IStabilitySdk
            public long getUsedDmabufSize(int processId) throws RemoteException {
                // Argument order must match Stub case 1: the descriptor token, then the int pid.
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("miui.stability.sdk.IStabilitySdk");
                    _data.writeInt(processId);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.sdk.IStabilitySdk
            public boolean usedDmabufExceedThreshold(int processId) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("miui.stability.sdk.IStabilitySdk");
                    _data.writeInt(processId);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.sdk.IStabilitySdk
            public List<ProcessInfo> getTopProcessesByDmabufSize() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("miui.stability.sdk.IStabilitySdk");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Builds a new list from the reply.
                    List<ProcessInfo> _result = _reply.createTypedArrayList(ProcessInfo.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.sdk.IStabilitySdk
            public void reportHangEvent(String packageName, int hangType, int extraInfo) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken("miui.stability.sdk.IStabilitySdk");
                    _data.writeString(packageName);
                    _data.writeInt(hangType);
                    _data.writeInt(extraInfo);
                    // FLAG_ONEWAY with a null reply means the call returns without waiting for the
                    // service or seeing its exceptions.
                    this.mRemote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing: numbers come back as 0, flags as false, the list and binder as null, and hang
     * reports are dropped.
     */
    public static class Default implements IStabilitySdk {
        @Override // miui.stability.sdk.IStabilitySdk
        public long getUsedDmabufSize(int processId) throws RemoteException {
            return 0L;
        }

        @Override // miui.stability.sdk.IStabilitySdk
        public boolean usedDmabufExceedThreshold(int processId) throws RemoteException {
            return false;
        }

        @Override // miui.stability.sdk.IStabilitySdk
        public List<ProcessInfo> getTopProcessesByDmabufSize() throws RemoteException {
            return null;
        }

        @Override // miui.stability.sdk.IStabilitySdk
        public void reportHangEvent(String packageName, int hangType, int extraInfo) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
