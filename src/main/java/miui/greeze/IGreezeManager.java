/*
 * Carries remote calls for freezing and thawing processes and apps, for reporting binder, signal
 * and network activity, and for pushing state events, and holds both ends that carry those calls.
 * A caller turns an IBinder into an IGreezeManager with Stub.asInterface. That method returns the
 * local object when the service is in the same process and wraps the handle in Proxy otherwise.
 * Proxy writes the interface token and then the arguments into a Parcel in a fixed order and sends
 * them under a numeric transaction code. Stub.onTransact checks the token, reads the arguments
 * back in that same order and calls the matching abstract method; one-way calls return at once
 * with no reply, while the others block until the reply yields an exception or a result.
 */
package miui.greeze;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each abstract method is one remote call, and its transaction code lives in Stub. Proxy sends
 * every report and notify method one-way. Every other method is a blocking two-way call, including
 * the void updateAurogonUidRule and closeSocketForAurogon.
 */
public interface IGreezeManager extends IInterface {
    /**
     * This is the interface token. Proxy writes it at the head of every request, Stub.onTransact
     * checks it with enforceInterface, and asInterface uses it to look up an implementation in the
     * same process. Changing it on only one side makes every call from the other side fail the
     * token check.
     */
    String DESCRIPTOR = "miui.greeze.IGreezeManager";
    /**
     * These are module ids. The parameters named module in getFrozenPids, getFrozenUids, thawAll,
     * registerCallback and getLastThawedTime take a plain int, so nothing in this file ties them
     * to these values or rejects other values.
     */
    int GREEZER_MODULE_ALL = 9999;
    /**
     * Equals the number of concrete module ids: UNKNOWN, POWER, PERFORMANCE, GAME and PRELOAD run
     * from 0 to 4. An array of this length indexed by those ids covers each of them, while ALL
     * (9999) would be out of range.
     */
    int GREEZER_MODULE_COUNT = 5;
    int GREEZER_MODULE_GAME = 3;
    int GREEZER_MODULE_PERFORMANCE = 2;
    int GREEZER_MODULE_POWER = 1;
    int GREEZER_MODULE_PRELOAD = 4;
    int GREEZER_MODULE_UNKNOWN = 0;
    /**
     * These labels are plain strings. Stub and Proxy pass any reason String through unchanged, so
     * nothing in this file ties these labels to a particular call or checks the text a caller
     * sends.
     */
    String GREEZE_UNF_CMD_THUID = "cmd: thuid";
    String GREEZE_UNF_REASON_ACTIVITY_FOCUS = "focus";
    String GREEZE_UNF_REASON_ACTIVITY_FRONT = "Activity Front";
    String GREEZE_UNF_REASON_ACTIVITY_RESUME = "Activity Resume";
    String GREEZE_UNF_REASON_ACTIVITY_START = "Activity Start";
    String GREEZE_UNF_REASON_AJD = "adj";
    String GREEZE_UNF_REASON_ALERT = "alert";
    String GREEZE_UNF_REASON_APPZYGOTE = "AppZygote";
    String GREEZE_UNF_REASON_BACKING = "backing";
    String GREEZE_UNF_REASON_BC_ACTION = "bc_action";
    String GREEZE_UNF_REASON_BF = "BF";
    String GREEZE_UNF_REASON_BINDER_SERVICE = "bindservice";
    String GREEZE_UNF_REASON_BLUETOOTH = "bluetooth";
    String GREEZE_UNF_REASON_BLUETOOTH_NERABY = "nearby";
    String GREEZE_UNF_REASON_BROADCAST = "broadcast";
    String GREEZE_UNF_REASON_BROADCAST_CL = "broadcast_cl";
    String GREEZE_UNF_REASON_CHECK_BINDER = "Check Binder";
    String GREEZE_UNF_REASON_CMD_THPID = "cmd: thpid";
    String GREEZE_UNF_REASON_DISABLE_DOUBLE = "disable double";
    String GREEZE_UNF_REASON_DISABLE_FB = "freezebinder";
    String GREEZE_UNF_REASON_DISPLAY_ON = "Display_On";
    String GREEZE_UNF_REASON_DUMPING = "Dumping";
    String GREEZE_UNF_REASON_EXCUTE_SERVICE = "Excute Service";
    String GREEZE_UNF_REASON_FG_ACTIVITY = "FG activity";
    String GREEZE_UNF_REASON_FG_IMPOROTANT = "fg important";
    String GREEZE_UNF_REASON_FREEFORMMODE = "FreeformMode";
    String GREEZE_UNF_REASON_FROM_MSG = "from msg";
    String GREEZE_UNF_REASON_GEO = "geo event";
    String GREEZE_UNF_REASON_ISO = "iso";
    String GREEZE_UNF_REASON_KEYCODE = "keycode";
    String GREEZE_UNF_REASON_MODULE_DIED = "module died";
    String GREEZE_UNF_REASON_MULTITASK = "Multitask";
    String GREEZE_UNF_REASON_NFC = "nfc";
    String GREEZE_UNF_REASON_NOTIFY = "PendingNotify";
    String GREEZE_UNF_REASON_PACKET = "PACKET";
    String GREEZE_UNF_REASON_PROCESSSTART = "process start";
    String GREEZE_UNF_REASON_PROVIDER = "provider";
    String GREEZE_UNF_REASON_SCREENOFF = "screen off";
    String GREEZE_UNF_REASON_SCREENON = "screen on";
    String GREEZE_UNF_REASON_SHELL_COMMAND = "ShellCommand: thaw all";
    String GREEZE_UNF_REASON_SIGNAL_ISO = "Signal iso";
    String GREEZE_UNF_REASON_SIGNAL_OTHER = "Signal other";
    String GREEZE_UNF_REASON_SMALLWIN = "SmallWin";
    String GREEZE_UNF_REASON_START_SERVICE = "startservice";
    String GREEZE_UNF_REASON_SUBPROCESS_EXIT = "subprocess exit";
    String GREEZE_UNF_REASON_SYNC_BINDER = "Sync Binder";
    String GREEZE_UNF_REASON_TIMEOUT_PID = "Timeout pid";
    String GREEZE_UNF_REASON_UI_BAR = "UI bar";
    /**
     * These are monitor type codes 1 to 3. registerMonitor receives its type as a plain int, which
     * Stub hands to the implementation without a range check, so values outside these three still
     * reach it.
     */
    int TYPE_MONITOR_BINDER = 1;
    int TYPE_MONITOR_NET = 3;
    int TYPE_MONITOR_SIGNAL = 2;

    void closeSocketForAurogon(int[] uids) throws RemoteException;

    /**
     * Two-way call that returns whatever List the implementation builds, read back on the proxy
     * side as an ArrayList. pids may be null; it travels as a null array.
     */
    List freezePids(int[] pids, long timeout, int fromWho, String reason) throws RemoteException;

    /**
     * Same shape as freezePids, with one more boolean, checkAudioGps, sent last after the reason
     * string.
     */
    List freezeUids(int[] uids, long timeout, int fromWho, String reason, boolean checkAudioGps) throws RemoteException;

    /**
     * Returns the pid array produced by the implementation for the given module. A null array
     * survives the round trip as null.
     */
    int[] getFrozenPids(int module) throws RemoteException;

    int[] getFrozenUids(int module) throws RemoteException;

    int[] getImportantApps() throws RemoteException;

    /**
     * Answers with a long read straight from the reply. Default returns 0 here.
     */
    long getLastThawedTime(int uid, int module) throws RemoteException;

    boolean isAllowWakeUpList(int uid) throws RemoteException;

    boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException;

    boolean isUidActive(int uid) throws RemoteException;

    boolean isUidFrozen(int uid) throws RemoteException;

    void notifyBluetooth(int state, int scene, String pkg, int uid) throws RemoteException;

    /**
     * One-way call. The Bundle is written with a presence marker, so b may be null and arrives as
     * null. The caller gets no result and no remote exception.
     */
    void notifyEvent(int event, Bundle b) throws RemoteException;

    void notifyGreezerMultiTaskActionEnd() throws RemoteException;

    void notifyGreezerMultiTaskActionStart() throws RemoteException;

    void notifyKeyEvent(Bundle b) throws RemoteException;

    /**
     * One-way call. uids is written last as an int array, after the two strings, and the stub
     * reads the fields in that same order.
     */
    void notifySyncEvent(int state, int scene, String reason, String pkg, int[] uids) throws RemoteException;

    /**
     * Sends the callback as a strong binder reference. Stub turns it back into an IGreezeCallback
     * with asInterface, which yields null when a null callback was sent.
     */
    boolean registerCallback(IGreezeCallback callback, int module) throws RemoteException;

    /**
     * Encoded like registerCallback, but with an IMonitorToken and a monitor type code.
     */
    boolean registerMonitor(IMonitorToken token, int type) throws RemoteException;

    /**
     * One-way report of five values in the order uid, pid, tid, binderState, now; now is the only
     * long.
     */
    void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException;

    /**
     * One-way report carrying nine values. Proxy writes them as five ints, a boolean, a long and
     * two ints, and Stub reads exactly that sequence. Reordering or retyping any parameter must
     * change both sides together.
     */
    void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean isOneway, long now, int buffer, int code) throws RemoteException;

    void reportLoopOnce() throws RemoteException;

    void reportNet(int uid, long now) throws RemoteException;

    void reportSignal(int uid, int pid, long now, int sig) throws RemoteException;

    /**
     * Unlike thawPids and thawUids, it takes no id array: only a module id, the caller code and a
     * reason. It returns the implementation's List.
     */
    List thawAll(int module, int fromWho, String reason) throws RemoteException;

    List thawPids(int[] pids, int fromWho, String reason) throws RemoteException;

    List thawUids(int[] uids, int fromWho, String reason) throws RemoteException;

    void updateAurogonUidRule(int uid, boolean allow) throws RemoteException;

    /**
     * This is the receiving side. An implementation extends Stub and supplies the abstract
     * methods, and Stub decodes each incoming Parcel into a call on them. Stub also holds the
     * transaction codes that Proxy uses, so both ends agree on them.
     */
    public static abstract class Stub extends Binder implements IGreezeManager {
        /**
         * Transaction codes, one per method, running 1 through 28 with no gaps or repeats. Each
         * Proxy method sends its code and onTransact switches on it, so a code must stay paired
         * with the same argument layout on both ends.
         */
        static final int TRANSACTION_closeSocketForAurogon = 19;
        static final int TRANSACTION_freezePids = 5;
        static final int TRANSACTION_freezeUids = 6;
        static final int TRANSACTION_getFrozenPids = 10;
        static final int TRANSACTION_getFrozenUids = 14;
        static final int TRANSACTION_getImportantApps = 22;
        static final int TRANSACTION_getLastThawedTime = 16;
        static final int TRANSACTION_isAllowWakeUpList = 21;
        static final int TRANSACTION_isNeedCachedAlarmForAurogon = 20;
        static final int TRANSACTION_isUidActive = 11;
        static final int TRANSACTION_isUidFrozen = 17;
        static final int TRANSACTION_notifyBluetooth = 25;
        static final int TRANSACTION_notifyEvent = 26;
        static final int TRANSACTION_notifyGreezerMultiTaskActionEnd = 24;
        static final int TRANSACTION_notifyGreezerMultiTaskActionStart = 23;
        static final int TRANSACTION_notifyKeyEvent = 28;
        static final int TRANSACTION_notifySyncEvent = 27;
        static final int TRANSACTION_registerCallback = 15;
        static final int TRANSACTION_registerMonitor = 12;
        static final int TRANSACTION_reportBinderState = 4;
        static final int TRANSACTION_reportBinderTrans = 3;
        static final int TRANSACTION_reportLoopOnce = 13;
        static final int TRANSACTION_reportNet = 2;
        static final int TRANSACTION_reportSignal = 1;
        static final int TRANSACTION_thawAll = 9;
        static final int TRANSACTION_thawPids = 7;
        static final int TRANSACTION_thawUids = 8;
        static final int TRANSACTION_updateAurogonUidRule = 18;

        /**
         * Registers this object under DESCRIPTOR. queryLocalInterface on it then returns this
         * object, so asInterface in the same process skips Proxy.
         */
        public Stub() {
            attachInterface(this, IGreezeManager.DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder living in this process yields its own IGreezeManager
         * through queryLocalInterface, so calls stay direct Java calls with no Parcel. Any other
         * binder is wrapped in a new Proxy, so each call here returns a fresh wrapper around the
         * same remote binder.
         */
        public static IGreezeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IGreezeManager.DESCRIPTOR);
            // The instanceof test sends a local object that is registered under this descriptor
            // but does not implement this interface on to Proxy, instead of casting it.
            if (iin != null && (iin instanceof IGreezeManager)) {
                return (IGreezeManager) iin;
            }
            return new Proxy(obj);
        }

        /**
         * A Stub is its own binder, so handing out its binder passes this object.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps a transaction code to its method name; for example, 8 maps to thawUids and 19 to
         * closeSocketForAurogon. Codes outside 1 to 28 give null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_reportSignal /* 1 */:
                    return "reportSignal";
                case TRANSACTION_reportNet /* 2 */:
                    return "reportNet";
                case TRANSACTION_reportBinderTrans /* 3 */:
                    return "reportBinderTrans";
                case TRANSACTION_reportBinderState /* 4 */:
                    return "reportBinderState";
                case TRANSACTION_freezePids /* 5 */:
                    return "freezePids";
                case TRANSACTION_freezeUids /* 6 */:
                    return "freezeUids";
                case TRANSACTION_thawPids /* 7 */:
                    return "thawPids";
                case TRANSACTION_thawUids /* 8 */:
                    return "thawUids";
                case TRANSACTION_thawAll /* 9 */:
                    return "thawAll";
                case TRANSACTION_getFrozenPids /* 10 */:
                    return "getFrozenPids";
                case TRANSACTION_isUidActive /* 11 */:
                    return "isUidActive";
                case TRANSACTION_registerMonitor /* 12 */:
                    return "registerMonitor";
                case TRANSACTION_reportLoopOnce /* 13 */:
                    return "reportLoopOnce";
                case TRANSACTION_getFrozenUids /* 14 */:
                    return "getFrozenUids";
                case TRANSACTION_registerCallback /* 15 */:
                    return "registerCallback";
                case TRANSACTION_getLastThawedTime /* 16 */:
                    return "getLastThawedTime";
                case TRANSACTION_isUidFrozen /* 17 */:
                    return "isUidFrozen";
                case TRANSACTION_updateAurogonUidRule /* 18 */:
                    return "updateAurogonUidRule";
                case TRANSACTION_closeSocketForAurogon /* 19 */:
                    return "closeSocketForAurogon";
                case TRANSACTION_isNeedCachedAlarmForAurogon /* 20 */:
                    return "isNeedCachedAlarmForAurogon";
                case TRANSACTION_isAllowWakeUpList /* 21 */:
                    return "isAllowWakeUpList";
                case TRANSACTION_getImportantApps /* 22 */:
                    return "getImportantApps";
                case TRANSACTION_notifyGreezerMultiTaskActionStart /* 23 */:
                    return "notifyGreezerMultiTaskActionStart";
                case TRANSACTION_notifyGreezerMultiTaskActionEnd /* 24 */:
                    return "notifyGreezerMultiTaskActionEnd";
                case TRANSACTION_notifyBluetooth /* 25 */:
                    return "notifyBluetooth";
                case TRANSACTION_notifyEvent /* 26 */:
                    return "notifyEvent";
                case TRANSACTION_notifySyncEvent /* 27 */:
                    return "notifySyncEvent";
                case TRANSACTION_notifyKeyEvent /* 28 */:
                    return "notifyKeyEvent";
                default:
                    return null;
            }
        }

        /**
         * Uses the same fixed table, so every implementation reports the same names.
         */
        @Override // android.os.Binder, android.os.IBinder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * Dispatches one incoming call. It reads the arguments in the exact order Proxy wrote them
         * and calls the implementation. For two-way calls it then writes a no-exception header
         * followed by the result. Returning true marks the code as handled.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IGreezeManager.DESCRIPTOR;
            // Only ordinary method codes carry an interface token, so system codes such as the
            // interface query are not checked. A token mismatch makes enforceInterface throw
            // before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // Answers an interface query with the descriptor string and nothing else.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_reportSignal /* 1 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    long _arg2 = data.readLong();
                    int _arg3 = data.readInt();
                    // enforceNoDataAvail throws if bytes remain after the expected arguments, so a
                    // request carrying more data than this layout expects is rejected.
                    data.enforceNoDataAvail();
                    reportSignal(_arg0, _arg1, _arg2, _arg3);
                    // Nothing goes into reply, because Proxy sends this code one-way and reads no
                    // reply.
                    return true;
                }
                case TRANSACTION_reportNet /* 2 */: {
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    data.enforceNoDataAvail();
                    reportNet(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_reportBinderTrans /* 3 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    boolean _arg5 = data.readBoolean();
                    long _arg6 = data.readLong();
                    int _arg7 = data.readInt();
                    int _arg8 = data.readInt();
                    data.enforceNoDataAvail();
                    reportBinderTrans(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                    return true;
                }
                case TRANSACTION_reportBinderState /* 4 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    long _arg4 = data.readLong();
                    data.enforceNoDataAvail();
                    reportBinderState(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_freezePids /* 5 */: {
                    // createIntArray reads a length prefix and returns null when the sender wrote
                    // a null array, so pids can be null here.
                    int[] _arg0 = data.createIntArray();
                    long _arg1 = data.readLong();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    data.enforceNoDataAvail();
                    List _result = freezePids(_arg0, _arg1, _arg2, _arg3);
                    // writeNoException comes before the result so that the proxy's readException
                    // finds a clean header. A runtime exception thrown by the implementation skips
                    // this line and is reported to the caller by Binder instead.
                    reply.writeNoException();
                    // writeList writes each element with a type tag, so the elements must be
                    // values Parcel knows how to write. Proxy reads the list back into an
                    // ArrayList.
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_freezeUids /* 6 */: {
                    int[] _arg0 = data.createIntArray();
                    long _arg1 = data.readLong();
                    int _arg2 = data.readInt();
                    String _arg3 = data.readString();
                    boolean _arg4 = data.readBoolean();
                    data.enforceNoDataAvail();
                    // Same reply layout as freezePids: the no-exception header, then the list.
                    List _result = freezeUids(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_thawPids /* 7 */: {
                    int[] _arg0 = data.createIntArray();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    List _result = thawPids(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                case TRANSACTION_thawUids /* 8 */: {
                    int[] _arg0 = data.createIntArray();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    List _result = thawUids(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                // The module id arrives first, then the caller code and the reason, matching
                // Proxy.thawAll.
                case TRANSACTION_thawAll /* 9 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    data.enforceNoDataAvail();
                    List _result = thawAll(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeList(_result);
                    return true;
                }
                // Replies with the array. A null array from the implementation is written with a
                // negative length and read back as null.
                case TRANSACTION_getFrozenPids /* 10 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    int[] _result = getFrozenPids(_arg0);
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_isUidActive /* 11 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = isUidActive(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_registerMonitor /* 12 */: {
                    // readStrongBinder may give null, and asInterface then returns null, so
                    // registerMonitor can receive a null token.
                    IMonitorToken _arg0 = IMonitorToken.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = registerMonitor(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                // Takes no arguments and writes no reply, since it is sent one-way.
                case TRANSACTION_reportLoopOnce /* 13 */:
                    reportLoopOnce();
                    return true;
                case TRANSACTION_getFrozenUids /* 14 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    int[] _result = getFrozenUids(_arg0);
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_registerCallback /* 15 */: {
                    IGreezeCallback _arg0 = IGreezeCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_getLastThawedTime /* 16 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    data.enforceNoDataAvail();
                    long _result = getLastThawedTime(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_isUidFrozen /* 17 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = isUidFrozen(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                // A void call that still answers: the no-exception header lets the blocking proxy
                // learn whether the call succeeded.
                case TRANSACTION_updateAurogonUidRule /* 18 */: {
                    int _arg0 = data.readInt();
                    boolean _arg1 = data.readBoolean();
                    data.enforceNoDataAvail();
                    updateAurogonUidRule(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeSocketForAurogon /* 19 */: {
                    int[] _arg0 = data.createIntArray();
                    data.enforceNoDataAvail();
                    closeSocketForAurogon(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isNeedCachedAlarmForAurogon /* 20 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = isNeedCachedAlarmForAurogon(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                case TRANSACTION_isAllowWakeUpList /* 21 */: {
                    int _arg0 = data.readInt();
                    data.enforceNoDataAvail();
                    boolean _result = isAllowWakeUpList(_arg0);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    return true;
                }
                // There are no arguments to read, so the result array is written straight after
                // the header.
                case TRANSACTION_getImportantApps /* 22 */: {
                    int[] _result = getImportantApps();
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_notifyGreezerMultiTaskActionStart /* 23 */:
                    notifyGreezerMultiTaskActionStart();
                    return true;
                case TRANSACTION_notifyGreezerMultiTaskActionEnd /* 24 */:
                    notifyGreezerMultiTaskActionEnd();
                    return true;
                case TRANSACTION_notifyBluetooth /* 25 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    int _arg3 = data.readInt();
                    data.enforceNoDataAvail();
                    notifyBluetooth(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_notifyEvent /* 26 */: {
                    int _arg0 = data.readInt();
                    // readTypedObject reads a presence marker first and returns null when the
                    // sender wrote a null Bundle; otherwise Bundle.CREATOR builds the Bundle.
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    data.enforceNoDataAvail();
                    notifyEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_notifySyncEvent /* 27 */: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    String _arg3 = data.readString();
                    // The uid array is the last field, matching the proxy's write order of reason,
                    // pkg, then uids.
                    int[] _arg4 = data.createIntArray();
                    data.enforceNoDataAvail();
                    notifySyncEvent(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_notifyKeyEvent /* 28 */: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    data.enforceNoDataAvail();
                    notifyKeyEvent(_arg0);
                    return true;
                }
                // Unknown codes go to Binder's own handling, which deals with its system codes and
                // otherwise reports the code as unhandled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public int getMaxTransactionId() {
            return TRANSACTION_notifySyncEvent;
        }

        /**
         * This is the sending side, used when the service lives in another process. Each method
         * packs its arguments into a Parcel, transacts on mRemote and, for two-way calls, unpacks
         * the reply. Each Parcel is recycled in a finally block whether or not the call throws.
         */
        private static class Proxy implements IGreezeManager {
            /**
             * The remote binder that every call is sent to; it is set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder, not this wrapper, so passing a Proxy along passes the
             * underlying service.
             */
            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Reports the same DESCRIPTOR that the stub checks.
             */
            public String getInterfaceDescriptor() {
                return IGreezeManager.DESCRIPTOR;
            }

            /**
             * One-way call: transact gets a null reply Parcel and FLAG_ONEWAY, so the call returns
             * without waiting and the method has no result to read.
             */
            @Override // miui.greeze.IGreezeManager
            public void reportSignal(int uid, int pid, long now, int sig) throws RemoteException {
                // The Parcel is obtained for the target binder and then filled with the token and
                // the four fields in the order the stub reads them: uid, pid, now, sig.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(pid);
                    _data.writeLong(now);
                    _data.writeInt(sig);
                    this.mRemote.transact(TRANSACTION_reportSignal, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws. The Parcel must not be used after this.
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportNet(int uid, long now) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeLong(now);
                    this.mRemote.transact(Stub.TRANSACTION_reportNet, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Writes the nine fields in parameter order: five ints from dstUid to callerTid, then
             * isOneway, now, buffer and code. This matches Stub case 3 field for field.
             */
            @Override // miui.greeze.IGreezeManager
            public void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean isOneway, long now, int buffer, int code) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(dstUid);
                    _data.writeInt(dstPid);
                    _data.writeInt(callerUid);
                    _data.writeInt(callerPid);
                    _data.writeInt(callerTid);
                    _data.writeBoolean(isOneway);
                    _data.writeLong(now);
                    _data.writeInt(buffer);
                    _data.writeInt(code);
                    this.mRemote.transact(Stub.TRANSACTION_reportBinderTrans, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(pid);
                    _data.writeInt(tid);
                    _data.writeInt(binderState);
                    _data.writeLong(now);
                    this.mRemote.transact(Stub.TRANSACTION_reportBinderState, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Two-way call: it blocks until the service replies, then checks the reply header and
             * reads the list.
             */
            @Override // miui.greeze.IGreezeManager
            public List freezePids(int[] pids, long timeout, int fromWho, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                // The reply Parcel comes from the plain pool; only the outgoing request is tied to
                // the binder.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeLong(timeout);
                    _data.writeInt(fromWho);
                    _data.writeString(reason);
                    this.mRemote.transact(Stub.TRANSACTION_freezePids, _data, _reply, 0);
                    // readException rethrows an exception the service reported, so the list below
                    // is read only after a clean reply.
                    _reply.readException();
                    // The proxy's own class loader is used to rebuild any list elements that need
                    // a class to be loaded.
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    // The reply is recycled before the request, and both are released on success
                    // and on failure.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same as freezePids, except that checkAudioGps is written after the reason as the
             * fifth field.
             */
            @Override // miui.greeze.IGreezeManager
            public List freezeUids(int[] uids, long timeout, int fromWho, String reason, boolean checkAudioGps) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(uids);
                    _data.writeLong(timeout);
                    _data.writeInt(fromWho);
                    _data.writeString(reason);
                    _data.writeBoolean(checkAudioGps);
                    this.mRemote.transact(Stub.TRANSACTION_freezeUids, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way call. Unlike freezePids it has no timeout, so the layout is the id array,
             * fromWho, then reason.
             */
            @Override // miui.greeze.IGreezeManager
            public List thawPids(int[] pids, int fromWho, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(pids);
                    _data.writeInt(fromWho);
                    _data.writeString(reason);
                    this.mRemote.transact(Stub.TRANSACTION_thawPids, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout and reply handling as thawPids, but for uids.
             */
            @Override // miui.greeze.IGreezeManager
            public List thawUids(int[] uids, int fromWho, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(uids);
                    _data.writeInt(fromWho);
                    _data.writeString(reason);
                    this.mRemote.transact(Stub.TRANSACTION_thawUids, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the module id where the thaw-by-id calls send an array.
             */
            @Override // miui.greeze.IGreezeManager
            public List thawAll(int module, int fromWho, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    _data.writeInt(fromWho);
                    _data.writeString(reason);
                    this.mRemote.transact(Stub.TRANSACTION_thawAll, _data, _reply, 0);
                    _reply.readException();
                    ClassLoader cl = getClass().getClassLoader();
                    return _reply.readArrayList(cl);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads the array after the exception header; createIntArray returns null when the
             * service wrote a null array.
             */
            @Override // miui.greeze.IGreezeManager
            public int[] getFrozenPids(int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    this.mRemote.transact(Stub.TRANSACTION_getFrozenPids, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a single boolean after the exception header; Default answers false.
             */
            @Override // miui.greeze.IGreezeManager
            public boolean isUidActive(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_isUidActive, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeStrongInterface writes the token's binder, or a null reference if token is
             * null, which the stub turns back into a null IMonitorToken.
             */
            @Override // miui.greeze.IGreezeManager
            public boolean registerMonitor(IMonitorToken token, int type) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeStrongInterface(token);
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_registerMonitor, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way call carrying only the interface token, so it sends no data and returns at
             * once.
             */
            @Override // miui.greeze.IGreezeManager
            public void reportLoopOnce() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_reportLoopOnce, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Mirrors getFrozenPids under its own transaction code.
             */
            @Override // miui.greeze.IGreezeManager
            public int[] getFrozenUids(int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(module);
                    this.mRemote.transact(Stub.TRANSACTION_getFrozenUids, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same encoding as registerMonitor. The callback's binder crosses to the
             * service, so the service receives a handle through which it can call into this
             * process.
             */
            @Override // miui.greeze.IGreezeManager
            public boolean registerCallback(IGreezeCallback callback, int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(module);
                    this.mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two-way call. uid is written before module, the order in which Stub case 16 reads
             * them, and the answer is a long.
             */
            @Override // miui.greeze.IGreezeManager
            public long getLastThawedTime(int uid, int module) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(module);
                    this.mRemote.transact(Stub.TRANSACTION_getLastThawedTime, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isUidFrozen(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_isUidFrozen, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns nothing but is sent two-way with a reply Parcel. The caller therefore waits
             * for the service to finish and sees any exception it reports.
             */
            @Override // miui.greeze.IGreezeManager
            public void updateAurogonUidRule(int uid, boolean allow) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeBoolean(allow);
                    this.mRemote.transact(Stub.TRANSACTION_updateAurogonUidRule, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Also two-way despite returning void. A null uids array is sent as a null array.
             */
            @Override // miui.greeze.IGreezeManager
            public void closeSocketForAurogon(int[] uids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeIntArray(uids);
                    this.mRemote.transact(Stub.TRANSACTION_closeSocketForAurogon, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Plain boolean query, sent two-way; Default answers false.
             */
            @Override // miui.greeze.IGreezeManager
            public boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_isNeedCachedAlarmForAurogon, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public boolean isAllowWakeUpList(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_isAllowWakeUpList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the interface token. The answer is an int array that may come back null.
             */
            @Override // miui.greeze.IGreezeManager
            public int[] getImportantApps() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getImportantApps, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One-way call with no arguments. It shares a name pattern with
             * notifyGreezerMultiTaskActionEnd, but nothing here enforces that the two are called
             * in pairs.
             */
            @Override // miui.greeze.IGreezeManager
            public void notifyGreezerMultiTaskActionStart() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_notifyGreezerMultiTaskActionStart, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void notifyGreezerMultiTaskActionEnd() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_notifyGreezerMultiTaskActionEnd, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way call. pkg may be null, since writeString encodes null and readString returns
             * it.
             */
            @Override // miui.greeze.IGreezeManager
            public void notifyBluetooth(int state, int scene, String pkg, int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(scene);
                    _data.writeString(pkg);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_notifyBluetooth, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // miui.greeze.IGreezeManager
            public void notifyEvent(int event, Bundle b) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(event);
                    // writeTypedObject with flags 0 writes either a null marker or a present
                    // marker followed by the Bundle, so a null b is allowed.
                    _data.writeTypedObject(b, 0);
                    this.mRemote.transact(Stub.TRANSACTION_notifyEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way call: two ints, two strings, then the uid array, mirroring Stub case 27.
             */
            @Override // miui.greeze.IGreezeManager
            public void notifySyncEvent(int state, int scene, String reason, String pkg, int[] uids) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(scene);
                    _data.writeString(reason);
                    _data.writeString(pkg);
                    _data.writeIntArray(uids);
                    this.mRemote.transact(Stub.TRANSACTION_notifySyncEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One-way call carrying only the Bundle, which may be null.
             */
            @Override // miui.greeze.IGreezeManager
            public void notifyKeyEvent(Bundle b) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IGreezeManager.DESCRIPTOR);
                    _data.writeTypedObject(b, 0);
                    this.mRemote.transact(Stub.TRANSACTION_notifyKeyEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * An implementation that does nothing: void methods return at once and queries answer null,
     * false or 0. asBinder gives null, so it has no binder and cannot be passed across processes.
     */
    public static class Default implements IGreezeManager {
        @Override // miui.greeze.IGreezeManager
        public void reportSignal(int uid, int pid, long now, int sig) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportNet(int uid, long now) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportBinderTrans(int dstUid, int dstPid, int callerUid, int callerPid, int callerTid, boolean isOneway, long now, int buffer, int code) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void reportBinderState(int uid, int pid, int tid, int binderState, long now) throws RemoteException {
        }

        /**
         * Returns null rather than an empty list, so code handed a Default must expect null from
         * the freeze and thaw calls.
         */
        @Override // miui.greeze.IGreezeManager
        public List freezePids(int[] pids, long timeout, int fromWho, String reason) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List freezeUids(int[] uids, long timeout, int fromWho, String reason, boolean checkAudioGps) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawPids(int[] pids, int fromWho, String reason) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawUids(int[] uids, int fromWho, String reason) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public List thawAll(int module, int fromWho, String reason) throws RemoteException {
            return null;
        }

        /**
         * The int array queries getFrozenPids, getFrozenUids and getImportantApps also return null
         * here.
         */
        @Override // miui.greeze.IGreezeManager
        public int[] getFrozenPids(int module) throws RemoteException {
            return null;
        }

        /**
         * Every boolean query in Default answers false.
         */
        @Override // miui.greeze.IGreezeManager
        public boolean isUidActive(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean registerMonitor(IMonitorToken token, int type) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public void reportLoopOnce() throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public int[] getFrozenUids(int module) throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean registerCallback(IGreezeCallback callback, int module) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public long getLastThawedTime(int uid, int module) throws RemoteException {
            return 0L;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isUidFrozen(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public void updateAurogonUidRule(int uid, boolean allow) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void closeSocketForAurogon(int[] uids) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isNeedCachedAlarmForAurogon(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public boolean isAllowWakeUpList(int uid) throws RemoteException {
            return false;
        }

        @Override // miui.greeze.IGreezeManager
        public int[] getImportantApps() throws RemoteException {
            return null;
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyGreezerMultiTaskActionStart() throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyGreezerMultiTaskActionEnd() throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyBluetooth(int state, int scene, String pkg, int uid) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyEvent(int event, Bundle b) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifySyncEvent(int state, int scene, String reason, String pkg, int[] uids) throws RemoteException {
        }

        @Override // miui.greeze.IGreezeManager
        public void notifyKeyEvent(Bundle b) throws RemoteException {
        }

        /**
         * No binder backs this object, so it has none to return.
         */
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
