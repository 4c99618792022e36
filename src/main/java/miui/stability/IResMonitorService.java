/*
 * Defines a synchronous Binder interface between an app process and a resource-monitoring service.
 * Through it the app can register an IResMonitorAppCallback, ask whether a resource type is
 * enabled, fetch thresholds, switch states and check intervals, and report heap leaks and frequent
 * GC. Every Proxy call writes the token and arguments, blocks in transact until Stub.onTransact
 * returns, rethrows any remote exception through readException, and then reads results in the
 * order the Stub wrote them. Several methods return data through arguments the caller supplies: an
 * int array, a List or an FgcThreshold. The Stub allocates a fresh one, the implementation fills
 * it, and the Proxy copies the reply back into the caller's object.
 */
package miui.stability;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IResMonitorService extends IInterface {
    /**
     * Interface token that each Proxy call writes first and that onTransact enforces for codes in
     * the call range; both sides must use this same string.
     */
    public static final String DESCRIPTOR = "miui.stability.IResMonitorService";

    boolean fillJavaHeapLoopIntervals(List<CheckInterval> intervals) throws RemoteException;

    boolean getFgcThreshold(String procName, FgcThreshold threshold) throws RemoteException;

    long[] getJavaHeapLeakThreshold(String procName) throws RemoteException;

    boolean getResMonitorSwitchState(int[] resTypes, String procType, int[] state) throws RemoteException;

    boolean isMiApp(String processName) throws RemoteException;

    boolean isResMonitorEnabled(int resType) throws RemoteException;

    void registerAppCallback(IResMonitorAppCallback callback, String procName) throws RemoteException;

    void reportFrequentGC(int pid, String procName, String procType, long versionCode, String summary) throws RemoteException;

    void reportJavaHeapLeak(int pid, String procName, String pkgName, long versionCode, String summary) throws RemoteException;

    /**
     * Fallback implementation. Every call does nothing, returns false, or returns a null threshold
     * array, and asBinder returns null.
     */
    public static class Default implements IResMonitorService {
        @Override // miui.stability.IResMonitorService
        public void registerAppCallback(IResMonitorAppCallback callback, String packageName) throws RemoteException {
        }

        @Override // miui.stability.IResMonitorService
        public boolean isResMonitorEnabled(int type) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public long[] getJavaHeapLeakThreshold(String apkType) throws RemoteException {
            return null;
        }

        @Override // miui.stability.IResMonitorService
        public boolean getResMonitorSwitchState(int[] switches, String packageName, int[] resSwitchState) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public boolean fillJavaHeapLoopIntervals(List<CheckInterval> intervals) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public void reportJavaHeapLeak(int num, String packageName, String processName, long versionCode, String stack) throws RemoteException {
        }

        @Override // miui.stability.IResMonitorService
        public void reportFrequentGC(int num, String packageName, String processName, long versionCode, String stack) throws RemoteException {
        }

        @Override // miui.stability.IResMonitorService
        public boolean getFgcThreshold(String packageName, FgcThreshold threshold) throws RemoteException {
            return false;
        }

        @Override // miui.stability.IResMonitorService
        public boolean isMiApp(String packageName) throws RemoteException {
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Server side. A subclass implements the nine methods and receives them from onTransact under
     * the codes below, which must match the codes each Proxy method passes to transact.
     */
    public static abstract class Stub extends Binder implements IResMonitorService {
        static final int TRANSACTION_fillJavaHeapLoopIntervals = 5;
        static final int TRANSACTION_getFgcThreshold = 8;
        static final int TRANSACTION_getJavaHeapLeakThreshold = 3;
        static final int TRANSACTION_getResMonitorSwitchState = 4;
        static final int TRANSACTION_isMiApp = 9;
        static final int TRANSACTION_isResMonitorEnabled = 2;
        static final int TRANSACTION_registerAppCallback = 1;
        static final int TRANSACTION_reportFrequentGC = 7;
        static final int TRANSACTION_reportJavaHeapLeak = 6;

        public Stub() {
            attachInterface(this, IResMonitorService.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder whose attached interface has this type
         * is returned directly, so calls skip parceling. Any other binder gets a new Proxy.
         */
        public static IResMonitorService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IResMonitorService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IResMonitorService)) {
                return new Proxy(iBinder);
            }
            return (IResMonitorService) queryLocalInterface;
        }

        /**
         * Maps a transaction code to its method name for tracing, for example 5 to
         * fillJavaHeapLoopIntervals; any code outside 1 to 9 returns null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "registerAppCallback";
                case 2:
                    return "isResMonitorEnabled";
                case 3:
                    return "getJavaHeapLeakThreshold";
                case 4:
                    return "getResMonitorSwitchState";
                case 5:
                    return "fillJavaHeapLoopIntervals";
                case 6:
                    return "reportJavaHeapLeak";
                case 7:
                    return "reportFrequentGC";
                case 8:
                    return "getFgcThreshold";
                case 9:
                    return "isMiApp";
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
            return 8;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IResMonitorService.DESCRIPTOR;
            // Codes between FIRST_CALL_TRANSACTION and LAST_CALL_TRANSACTION carry the interface token
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // INTERFACE_TRANSACTION
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Each case reads arguments in Proxy order and calls enforceNoDataAvail to reject
            // trailing bytes, then invokes the implementation. It writes writeNoException before
            // any result, so readException in the Proxy finds the status header first. If the
            // implementation throws, no success header is written.
            switch (code) {
                case 1: {
                    // readStrongBinder yields null when the proxy wrote a null callback, and
                    // asInterface then returns null, so the implementation can receive a null
                    // callback.
                    IResMonitorAppCallback callback = IResMonitorAppCallback.Stub.asInterface(data.readStrongBinder());
                    String procName = data.readString();
                    data.enforceNoDataAvail();
                    registerAppCallback(callback, procName);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    int resType = data.readInt();
                    data.enforceNoDataAvail();
                    boolean enabled = isResMonitorEnabled(resType);
                    reply.writeNoException();
                    reply.writeBoolean(enabled);
                    return true;
                }
                case 3: {
                    String procName = data.readString();
                    data.enforceNoDataAvail();
                    long[] threshold = getJavaHeapLeakThreshold(procName);
                    reply.writeNoException();
                    // writeLongArray writes a length of -1 for a null array, which createLongArray
                    // in the Proxy turns back into null.
                    reply.writeLongArray(threshold);
                    return true;
                }
                case 4: {
                    int[] resTypes = data.createIntArray();
                    String procType = data.readString();
                    // Only the length of the caller's out array crosses the wire, never its
                    // contents. A negative length means null. Lengths above 1000000 are refused
                    // before any allocation. For example, a length of 4 gives the implementation a
                    // zero-filled int[4].
                    int stateLength = data.readInt();
                    if (stateLength > 1000000) {
                        throw new BadParcelableException("Array too large: " + stateLength);
                    }
                    // The out array is only sized here; the service fills it in
                    int[] state = stateLength < 0 ? null : new int[stateLength];
                    data.enforceNoDataAvail();
                    boolean switchResult = getResMonitorSwitchState(resTypes, procType, state);
                    reply.writeNoException();
                    reply.writeBoolean(switchResult);
                    // Sends the filled array back after the boolean; the Proxy copies it into the
                    // caller's array with readIntArray.
                    reply.writeIntArray(state);
                    return true;
                }
                case 5: {
                    // No arguments are read for this call; the list starts empty and the
                    // implementation adds the intervals it reports.
                    List<CheckInterval> intervals = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean filled = fillJavaHeapLoopIntervals(intervals);
                    reply.writeNoException();
                    reply.writeBoolean(filled);
                    // Flag 1 marks the elements as return values; writeTypedList writes the count
                    // and then each element behind a presence marker, which readTypedList in the
                    // Proxy expects.
                    reply.writeTypedList(intervals, 1);
                    return true;
                }
                // Reads pid, two strings, a long version code and a summary string, in the order
                // the Proxy's reportJavaHeapLeak writes them.
                case 6: {
                    int pid = data.readInt();
                    String procName = data.readString();
                    String pkgName = data.readString();
                    long versionCode = data.readLong();
                    String summary = data.readString();
                    data.enforceNoDataAvail();
                    reportJavaHeapLeak(pid, procName, pkgName, versionCode, summary);
                    reply.writeNoException();
                    return true;
                }
                // Same wire layout as case 6, read in the order the Proxy's reportFrequentGC
                // writes its arguments.
                case 7: {
                    int pid = data.readInt();
                    String procName = data.readString();
                    String procType = data.readString();
                    long versionCode = data.readLong();
                    String summary = data.readString();
                    data.enforceNoDataAvail();
                    reportFrequentGC(pid, procName, procType, versionCode, summary);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    String procName = data.readString();
                    // A fresh FgcThreshold is passed for the implementation to fill.
                    // writeTypedObject then sends a non-null marker and its fields, which the
                    // Proxy reads with readInt and readFromParcel.
                    FgcThreshold threshold = new FgcThreshold();
                    data.enforceNoDataAvail();
                    boolean found = getFgcThreshold(procName, threshold);
                    reply.writeNoException();
                    reply.writeBoolean(found);
                    reply.writeTypedObject(threshold, 1);
                    return true;
                }
                case 9: {
                    String processName = data.readString();
                    data.enforceNoDataAvail();
                    boolean miApp = isMiApp(processName);
                    reply.writeNoException();
                    reply.writeBoolean(miApp);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side of the service. Each method obtains a request Parcel and a reply Parcel,
         * calls transact with flags 0 so the caller waits for the reply, and recycles both in
         * finally even when transact or a read throws.
         */
        private static class Proxy implements IResMonitorService {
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

            @Override // miui.stability.IResMonitorService
            public void registerAppCallback(IResMonitorAppCallback callback, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeString(packageName);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service side reported, so a failed registration
                    // throws here rather than returning quietly.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean isResMonitorEnabled(int type) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                // The false default is never returned on failure: a transact or readException
                // failure throws out of the method instead.
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public long[] getJavaHeapLeakThreshold(String apkType) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                long[] _result = null;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(apkType);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Gives null when the service returned a null array, so callers must handle a
                    // missing threshold.
                    _result = _reply.createLongArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean getResMonitorSwitchState(int[] switches, String packageName, int[] resSwitchState) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeIntArray(switches);
                    _data.writeString(packageName);
                    // Reads the length of resSwitchState, so the out array must be non-null; for
                    // example, a length of 3 makes the stub allocate int[3] for the implementation
                    // to fill.
                    _data.writeInt(resSwitchState.length);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    // Copies the returned values into the caller's array in place; if the reply's
                    // length differs from the array's length, the read throws.
                    _reply.readIntArray(resSwitchState);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean fillJavaHeapLoopIntervals(List<CheckInterval> intervals) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Sends only the interface token; the intervals come back in the reply after
                    // the boolean.
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    // readTypedList fills the caller's list in place, overwriting existing
                    // entries, appending new ones and dropping extras, so the list must be
                    // non-null and ends with exactly the service's entries.
                    _reply.readTypedList(intervals, CheckInterval.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public void reportJavaHeapLeak(int pid, String processName, String packageName, long versionCode, String stack) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes pid, processName, packageName, versionCode and stack; onTransact
                    // reads these five positionally, so the order must match case 6.
                    _data.writeInt(pid);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    _data.writeLong(versionCode);
                    _data.writeString(stack);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public void reportFrequentGC(int pid, String processName, String packageName, long versionCode, String stack) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same five-field layout as reportJavaHeapLeak, sent under code 7.
                    _data.writeInt(pid);
                    _data.writeString(processName);
                    _data.writeString(packageName);
                    _data.writeLong(versionCode);
                    _data.writeString(stack);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean getFgcThreshold(String packageName, FgcThreshold threshold) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    // This int is the presence marker written by writeTypedObject. Zero means the
                    // service sent null, and threshold is then left unchanged; any other value
                    // refills threshold from the reply.
                    if (_reply.readInt() != 0) {
                        threshold.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.stability.IResMonitorService
            public boolean isMiApp(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(processName);
                    // Sends the process name and reads back a single boolean.
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
