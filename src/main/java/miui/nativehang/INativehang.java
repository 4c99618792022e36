/*
 * Defines the binder contract for a service that gathers hang diagnostics for processes: thread
 * traces, binder transaction state and file-descriptor data. Callers get an INativehang from
 * Stub.asInterface, which returns the local object in the same process or a Proxy otherwise. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends a numbered
 * transaction to the remote binder and reads the reply back into the caller's lists. On the
 * service side, a Stub subclass receives the same code in onTransact, reads the arguments in the
 * same order, calls the matching abstract method with fresh lists and writes the results back.
 * Proxy and onTransact must agree on every code and on the exact order and type of every field;
 * Default is a do-nothing implementation.
 */
package miui.nativehang;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface INativehang extends IInterface {
    /**
     * Written first into every call's data parcel and checked by onTransact. It is also the key
     * that attachInterface and queryLocalInterface use to find a same-process implementation, so
     * both ends must use the same string.
     */
    static final String DESCRIPTOR = "miui.nativehang.INativehang";

    /**
     * Service-side base class: an implementation extends Stub, supplies the abstract methods, and
     * is registered as a binder. Its nested Proxy is the client side of the same protocol.
     */
    public static abstract class Stub extends Binder implements INativehang {
        /**
         * Transaction codes used by onTransact and getDefaultTransactionName. Proxy passes the
         * same values as literal numbers (1 to 12), so renumbering a constant here also means
         * changing the matching literal in Proxy.
         */
        static final int TRANSACTION_catchFdInfo = 9;
        static final int TRANSACTION_checkTransaction = 6;
        static final int TRANSACTION_dumpTraceForPidList = 11;
        static final int TRANSACTION_dumpTraceForPidListAsync = 12;
        static final int TRANSACTION_dumpTraceForPidWithTimeout = 10;
        static final int TRANSACTION_dumpTraceWithBinderInfo = 1;
        static final int TRANSACTION_getAsyncTransaction = 3;
        static final int TRANSACTION_getFdSize = 8;
        static final int TRANSACTION_getThreadFullInfo = 4;
        static final int TRANSACTION_getTransactProc = 7;
        static final int TRANSACTION_getTransaction = 2;
        static final int TRANSACTION_printfProcBinderInfo = 5;

        /**
         * Client-side implementation that turns each interface call into a transaction on mRemote.
         * It keeps no state besides that binder, so one Proxy can be shared by any number of
         * callers.
         */
        private static class Proxy implements INativehang {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends the pid, the flag, the string list and the file name in that order, matching
             * the reads in onTransact case 1. The list here is input only, and the reply carries
             * nothing but the exception status. The data parcel is obtained with the target
             * binder.
             */
            public void dumpTraceWithBinderInfo(int fromPid, boolean needBinderInfo, List<String> cameraList, String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(fromPid);
                    _data.writeBoolean(needBinderInfo);
                    _data.writeStringList(cameraList);
                    _data.writeString(fileName);
                    // Flags 0 make this a blocking call that waits for the service's reply.
                    // readException then rethrows any exception the service reported in place of
                    // writeNoException.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only binderWaitTime is sent. The eight lists are output parameters: readStringList
             * overwrites each one with the matching list from the reply, so the caller must pass
             * lists it can modify. For example, cameraList receives the stub's _arg1 and
             * binderTransactionCount receives _arg8.
             */
            public boolean getTransaction(int binderWaitTime, List<String> cameraList, List<String> javaPids, List<String> nativePids, List<String> binderFromProcess, List<String> binderToProcess, List<String> binderTransactionTime, List<String> binderAllTransactionTime, List<String> binderTransactionCount) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(binderWaitTime);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds the boolean first and then the eight lists, in the order
                    // onTransact case 2 writes them. Reading in any other order would put each
                    // list's data into the wrong parameter.
                    _result = _reply.readBoolean();
                    _reply.readStringList(cameraList);
                    _reply.readStringList(javaPids);
                    _reply.readStringList(nativePids);
                    _reply.readStringList(binderFromProcess);
                    _reply.readStringList(binderToProcess);
                    _reply.readStringList(binderTransactionTime);
                    _reply.readStringList(binderAllTransactionTime);
                    _reply.readStringList(binderTransactionCount);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends two pids, then reads back a boolean and three lists in the order onTransact
             * case 3 writes them. The caller's lists are overwritten, not appended to.
             */
            public boolean getAsyncTransaction(int fromPid, int toPid, List<String> cameraList, List<String> javaPids, List<String> nativePids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(fromPid);
                    _data.writeInt(toPid);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    _reply.readStringList(cameraList);
                    _reply.readStringList(javaPids);
                    _reply.readStringList(nativePids);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends one int and gets back three filled lists and no return value. It follows the
             * same output-list pattern as getTransaction.
             */
            public void getThreadFullInfo(int threadId, List<String> cameraList, List<String> javaPids, List<String> nativePids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(threadId);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _reply.readStringList(cameraList);
                    _reply.readStringList(javaPids);
                    _reply.readStringList(nativePids);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The String is sent to the service as input and is not filled in. The reply carries
             * only the exception status.
             */
            public void printfProcBinderInfo(int pid, String outList) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeString(outList);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a pid and a wait time, then reads back the boolean result followed by two
             * lists. The lists are overwritten with the service's values.
             */
            public boolean checkTransaction(int pid, int waitTime, List<String> cameraList, List<String> javaPids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(waitTime);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    _reply.readStringList(cameraList);
                    _reply.readStringList(javaPids);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The String name is input, and the three lists are output, read back in the order
             * javaPids, nativePids, needCatchPids.
             */
            public void getTransactProc(int pid, String name, List<String> javaPids, List<String> nativePids, List<String> needCatchPids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeString(name);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _reply.readStringList(javaPids);
                    _reply.readStringList(nativePids);
                    _reply.readStringList(needCatchPids);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The result is the single int the stub writes after writeNoException.
             */
            public int getFdSize(int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pid);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The String is written before the int, unlike most calls here. onTransact case 9
             * reads them in the same order, so both sides must change together.
             */
            public void catchFdInfo(String name, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(pid);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A blocking call whose only result is the service's boolean. The int and String
             * arguments pass through unchanged to the implementation.
             */
            public boolean dumpTraceForPidWithTimeout(int pid, int timeoutMs, String path) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(timeoutMs);
                    _data.writeString(path);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readBoolean();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeIntArray writes the length followed by the elements, and writes a length of -1
             * for a null array. On the stub side, createIntArray rebuilds the array, or yields
             * null in that case.
             */
            public void dumpTraceForPidList(int[] pids, String reason, String path) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeString(reason);
                    _data.writeString(path);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same payload as dumpTraceForPidList, but sent with FLAG_ONEWAY and no reply parcel.
             * transact returns without waiting for the service, so there is no readException.
             * Failures inside the service are not reported back to the caller.
             */
            public void dumpTraceForPidListAsync(int[] pids, String reason, String path) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeString(reason);
                    _data.writeString(path);
                    this.mRemote.transact(12, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it. asInterface
         * then returns it directly in the same process instead of wrapping it in a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process, the implementation comes back as is, so
         * calls are plain Java calls with no parceling and the caller's own lists are passed
         * straight to the implementation. In another process, the binder is wrapped in a new
         * Proxy.
         */
        public static INativehang asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check stops a local interface of some other type, registered under
            // this descriptor, from being cast to INativehang. Such an object is reached through a
            // Proxy instead.
            if (iin == null || !(iin instanceof INativehang)) {
                return new Proxy(obj);
            }
            return (INativehang) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name for tracing and debugging. Codes outside 1 to
         * 12, such as 0 or 13, give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_dumpTraceWithBinderInfo /*1*/:
                    return "dumpTraceWithBinderInfo";
                case TRANSACTION_getTransaction /*2*/:
                    return "getTransaction";
                case TRANSACTION_getAsyncTransaction /*3*/:
                    return "getAsyncTransaction";
                case TRANSACTION_getThreadFullInfo /*4*/:
                    return "getThreadFullInfo";
                case TRANSACTION_printfProcBinderInfo /*5*/:
                    return "printfProcBinderInfo";
                case TRANSACTION_checkTransaction /*6*/:
                    return "checkTransaction";
                case TRANSACTION_getTransactProc /*7*/:
                    return "getTransactProc";
                case TRANSACTION_getFdSize /*8*/:
                    return "getFdSize";
                case TRANSACTION_catchFdInfo /*9*/:
                    return "catchFdInfo";
                case TRANSACTION_dumpTraceForPidWithTimeout /*10*/:
                    return "dumpTraceForPidWithTimeout";
                case TRANSACTION_dumpTraceForPidList /*11*/:
                    return "dumpTraceForPidList";
                case TRANSACTION_dumpTraceForPidListAsync /*12*/:
                    return "dumpTraceForPidListAsync";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Dispatches an incoming transaction by code. Each case reads the arguments in the order
         * its Proxy method wrote them, calls the implementation, and writes the results in the
         * order Proxy reads them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry the interface token. System codes such as
            // INTERFACE_TRANSACTION skip the check, because those callers never write a token.
            // enforceInterface throws SecurityException when the token differs.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_dumpTraceWithBinderInfo /*1*/: {
                    int _arg0 = data.readInt();
                    boolean _arg1 = data.readBoolean();
                    List<String> _arg2 = data.createStringArrayList();
                    String _arg3 = data.readString();
                    // enforceNoDataAvail rejects the call if unread bytes remain. This catches a
                    // caller that wrote more fields than this side reads, for example a Proxy from
                    // a build with an extra argument.
                    data.enforceNoDataAvail();
                    dumpTraceWithBinderInfo(_arg0, _arg1, _arg2, _arg3);
                    // writeNoException must come before any result values, because Proxy calls
                    // readException before reading them. If the implementation throws, this line
                    // is not reached.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTransaction /*2*/: {
                    int _arg0 = data.readInt();
                    // The stub supplies a new empty ArrayList for each output list. The
                    // implementation fills them, and after the boolean they are written back in
                    // the order _arg1 to _arg8, the same order Proxy reads cameraList through
                    // binderTransactionCount.
                    List<String> _arg1 = new ArrayList<>();
                    List<String> _arg2 = new ArrayList<>();
                    List<String> _arg3 = new ArrayList<>();
                    List<String> _arg4 = new ArrayList<>();
                    List<String> _arg5 = new ArrayList<>();
                    List<String> _arg6 = new ArrayList<>();
                    List<String> _arg7 = new ArrayList<>();
                    List<String> _arg8 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean _result = getTransaction(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    reply.writeStringList(_arg1);
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    reply.writeStringList(_arg4);
                    reply.writeStringList(_arg5);
                    reply.writeStringList(_arg6);
                    reply.writeStringList(_arg7);
                    reply.writeStringList(_arg8);
                    return true;
                }
                case TRANSACTION_getAsyncTransaction /*3*/: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    // Three fresh output lists for getAsyncTransaction, written back after the
                    // boolean in the order Proxy reads them.
                    List<String> _arg2 = new ArrayList<>();
                    List<String> _arg3 = new ArrayList<>();
                    List<String> _arg4 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean _result = getAsyncTransaction(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    reply.writeStringList(_arg4);
                    return true;
                }
                case TRANSACTION_getThreadFullInfo /*4*/: {
                    int _arg0 = data.readInt();
                    // Output lists for getThreadFullInfo. No boolean precedes them in the reply,
                    // so they follow writeNoException directly.
                    List<String> _arg1 = new ArrayList<>();
                    List<String> _arg2 = new ArrayList<>();
                    List<String> _arg3 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    getThreadFullInfo(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeStringList(_arg1);
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    return true;
                }
                case TRANSACTION_printfProcBinderInfo /*5*/: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    data.enforceNoDataAvail();
                    printfProcBinderInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkTransaction /*6*/: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    // checkTransaction gets two fresh output lists. The reply is the boolean
                    // followed by _arg2 and _arg3.
                    List<String> _arg2 = new ArrayList<>();
                    List<String> _arg3 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    boolean _result = checkTransaction(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    return true;
                }
                case TRANSACTION_getTransactProc /*7*/: {
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    // The String is input and the three lists are output, written back in the
                    // order getTransactProc's Proxy reads them.
                    List<String> _arg2 = new ArrayList<>();
                    List<String> _arg3 = new ArrayList<>();
                    List<String> _arg4 = new ArrayList<>();
                    data.enforceNoDataAvail();
                    getTransactProc(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeStringList(_arg2);
                    reply.writeStringList(_arg3);
                    reply.writeStringList(_arg4);
                    return true;
                }
                case TRANSACTION_getFdSize /*8*/: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    int _result = getFdSize(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_catchFdInfo /*9*/: {
                    // Reads the String before the int, mirroring the write order in
                    // Proxy.catchFdInfo.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    catchFdInfo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_dumpTraceForPidWithTimeout /*10*/: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    boolean _result = dumpTraceForPidWithTimeout(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_dumpTraceForPidList /*11*/: {
                    // createIntArray reads the length prefix and then that many ints; a length of
                    // -1 gives null.
                    int[] _arg0 = data.createIntArray();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    dumpTraceForPidList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // Case 12 writes nothing to reply. The one-way caller passes no reply parcel and
                // never reads one.
                case TRANSACTION_dumpTraceForPidListAsync /*12*/: {
                    int[] _arg0 = data.createIntArray();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    dumpTraceForPidListAsync(_arg0, _arg1, _arg2);
                    return true;
                }
                // Answers a standard descriptor query by writing DESCRIPTOR, with no token check.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Any other code goes to Binder.onTransact, which handles the remaining system
                // codes and returns false for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public int getMaxTransactionId() {
            return TRANSACTION_dumpTraceForPidList;
        }
    }

    /**
     * In the methods below, a List parameter that the Stub creates fresh is an output: a remote
     * caller's list is overwritten with the service's values. The list in dumpTraceWithBinderInfo
     * is the only input list. Exceptions cross the binder as RemoteException or as the service's
     * rethrown exception.
     */
    void catchFdInfo(String filePath, int pid) throws RemoteException;

    /**
     * Returns a boolean together with two output lists.
     */
    boolean checkTransaction(int pid, int binderWaitTime, List<String> binderInfos, List<String> processPids) throws RemoteException;

    /**
     * A blocking call with no result; compare dumpTraceForPidListAsync, which takes the same
     * arguments but is one-way.
     */
    void dumpTraceForPidList(int[] pidList, String subject, String filePath) throws RemoteException;

    void dumpTraceForPidListAsync(int[] pidList, String subject, String filePath) throws RemoteException;

    /**
     * The int and String reach the implementation exactly as the caller passed them, and the
     * boolean is the only result.
     */
    boolean dumpTraceForPidWithTimeout(int pid, int timeoutSecs, String filePath) throws RemoteException;

    void dumpTraceWithBinderInfo(int pid, boolean getBinderInfo, List<String> processes, String filePath) throws RemoteException;

    /**
     * Takes two pids as input and fills three output lists besides returning a boolean.
     */
    boolean getAsyncTransaction(int anrFromPid, int anrToPid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException;

    int getFdSize(int pid) throws RemoteException;

    void getThreadFullInfo(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException;

    void getTransactProc(int pid, String tag, List<String> pids, List<String> cmdlines, List<String> binderInfos) throws RemoteException;

    /**
     * The only method with eight output lists. Their positional order must match between Proxy and
     * onTransact case 2.
     */
    boolean getTransaction(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid, List<String> fromProcessName, List<String> toProcessName, List<String> waitTime, List<String> fromPid, List<String> toPid) throws RemoteException;

    void printfProcBinderInfo(int pid, String tag) throws RemoteException;

    /**
     * Do-nothing implementation: the boolean methods return false, getFdSize returns 0, and the
     * void methods return at once. Output lists are left untouched, so a caller sees whatever they
     * held before the call.
     */
    public static class Default implements INativehang {
        public void dumpTraceWithBinderInfo(int pid, boolean getBinderInfo, List<String> processes, String filePath) throws RemoteException {
        }

        public boolean getTransaction(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid, List<String> fromProcessName, List<String> toProcessName, List<String> waitTime, List<String> fromPid, List<String> toPid) throws RemoteException {
            return false;
        }

        public boolean getAsyncTransaction(int anrFromPid, int anrToPid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
            return false;
        }

        public void getThreadFullInfo(int pid, List<String> binderInfos, List<String> javaProcessPid, List<String> nativeProcessPid) throws RemoteException {
        }

        public void printfProcBinderInfo(int pid, String tag) throws RemoteException {
        }

        public boolean checkTransaction(int pid, int binderWaitTime, List<String> binderInfos, List<String> processPids) throws RemoteException {
            return false;
        }

        public void getTransactProc(int pid, String tag, List<String> pids, List<String> cmdlines, List<String> binderInfos) throws RemoteException {
        }

        public int getFdSize(int pid) throws RemoteException {
            return 0;
        }

        public void catchFdInfo(String filePath, int pid) throws RemoteException {
        }

        public boolean dumpTraceForPidWithTimeout(int pid, int timeoutSecs, String filePath) throws RemoteException {
            return false;
        }

        public void dumpTraceForPidList(int[] pidList, String subject, String filePath) throws RemoteException {
        }

        public void dumpTraceForPidListAsync(int[] pidList, String subject, String filePath) throws RemoteException {
        }

        /**
         * Returns null because Default has no binder behind it and cannot be sent to another
         * process.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
