/*
 * Defines a Binder call contract. Each call carries string arguments, usually a caller package
 * name first. The calls register or unregister callbacks, record events, look up typed values by
 * key with a caller-supplied default, or take input, output and package strings and return an int.
 * Stub is the receiving side: onTransact checks the interface token, reads the arguments from the
 * request Parcel in a fixed order, calls the abstract method a subclass implements, and writes a
 * no-exception marker followed by any result. Proxy is the sending side: each method writes the
 * token and arguments in exactly the order Stub reads them, makes a blocking transact with the
 * matching code, rethrows any exception the remote side recorded, and then reads the result.
 * asInterface chooses between a same-process Stub and a new Proxy, and Default answers every call
 * with nothing, null, zero or false.
 */
package miui.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

public interface IMiTelephony extends IInterface {
    /**
     * Every Proxy request writes this token first, and Stub.onTransact checks it before reading
     * any argument. The Stub constructor also attaches the object under it, so queryLocalInterface
     * finds a same-process Stub by this string. If only one side changes it, every call fails the
     * token check.
     */
    String DESCRIPTOR = "miui.telephony.IMiTelephony";

    /**
     * Proxy sends callingPkg, the callback's binder and eventId, in that order. Stub rebuilds the
     * callback from the binder with IMiPhoneCallback.Stub.asInterface before calling the
     * implementation.
     */
    void registerMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                 int eventId) throws RemoteException;

    /**
     * Uses the same wire layout as registerMiPhoneCallback, so on the wire the two calls differ
     * only in their transaction code.
     */
    void unregisterMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                   int eventId) throws RemoteException;

    /**
     * params is sent as an int count followed by that many key/value string pairs, and -1 stands
     * for null. An empty map sends 0 and arrives as an empty map, not null.
     */
    void recordObjectEvent(String callingPkg, String category, String key,
            Map<String, String> params) throws RemoteException;

    void recordCountEvent(String callingPkg, String category, String key) throws RemoteException;

    /**
     * This result uses Parcel.writeMap and readHashMap, so its values travel in Parcel's typed
     * value format rather than as the plain string pairs used by the String maps here.
     */
    Map recordMiTelephonyEvent(String callingPkg, String category, String key)
            throws RemoteException;

    /**
     * Each lookup sends callingPkg, key and the default, in that order, and returns whatever the
     * implementation returns. Stub never substitutes defValue itself, so whether the default is
     * used is up to the implementation.
     */
    String getStringFromCloud(String callingPkg, String key, String defValue) throws RemoteException;

    /**
     * A null defValues list is sent with Parcel's string-list format as count -1 and is read back
     * as null on the receiving side.
     */
    List<String> getStringListFromCloud(String callingPkg, String key, List<String> defValues)
            throws RemoteException;

    /**
     * Uses the count-then-pairs map format in both directions. A null default or a null result is
     * sent as -1 and arrives as null.
     */
    Map<String,String> getStringMapFromCloud(String callingPkg, String key,
            Map<String,String> defValues) throws RemoteException;

    /**
     * The int, long, float and boolean lookups differ only in which primitive is written for the
     * default and read back for the result. A primitive can't be null, so these calls have no null
     * case.
     */
    int getIntFromCloud(String callingPkg, String key, int defValue) throws RemoteException;

    long getLongFromCloud(String callingPkg, String key, long defValue) throws RemoteException;

    float getFloatFromCloud(String callingPkg, String key, float defValue) throws RemoteException;

    boolean getBooleanFromCloud(String callingPkg, String key, boolean defValue)
            throws RemoteException;

    /**
     * The strings go out as input, output, pkgName, and the int result is passed back unchanged.
     * Its meaning is set entirely by the implementation.
     */
    int compressJpgForSatelliteData(String input, String output, String pkgName)
            throws RemoteException;

    /**
     * Same wire layout as compressJpgForSatelliteData; only the transaction code differs.
     */
    int surperviseForSatelliteData(String input, String output, String pkgName)
            throws RemoteException;

    /**
     * Receiving side of the contract. Subclasses implement the IMiTelephony methods, and
     * onTransact unpacks each incoming Parcel into a call to one of them.
     */
    abstract class Stub extends Binder implements IMiTelephony {
        /**
         * The codes are consecutive offsets 0 through 13 from FIRST_CALL_TRANSACTION. The number
         * alone selects the method on the receiving side, so Proxy and Stub must share this table,
         * and inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_registerMiPhoneCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterMiPhoneCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_recordObjectEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_recordCountEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_recordMiTelephonyEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStringFromCloud = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getStringListFromCloud = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getStringMapFromCloud = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getIntFromCloud = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getLongFromCloud = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getFloatFromCloud = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getBooleanFromCloud = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_compressJpgForSatelliteData =
                IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_surperviseForSatelliteData = IBinder.FIRST_CALL_TRANSACTION
                + 13;

        /**
         * attachInterface records this object under DESCRIPTOR so that queryLocalInterface on this
         * binder returns it. That lets asInterface hand same-process callers the object directly,
         * with no Parcel involved.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder that is a local IMiTelephony is returned as itself,
         * so calls become plain Java calls. Any other binder gets wrapped in a new Proxy on each
         * call.
         */
        public static IMiTelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface gives null when the binder lives in another process or was
            // attached under a different descriptor, which leads to the Proxy branch.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMiTelephony) {
                return (IMiTelephony) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps each of the 14 codes to its method name. Any other code, including the platform's
         * built-in ones, falls through to null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_registerMiPhoneCallback:
                    return "registerMiPhoneCallback";
                case TRANSACTION_unregisterMiPhoneCallback:
                    return "unregisterMiPhoneCallback";
                case TRANSACTION_recordObjectEvent:
                    return "recordObjectEvent";
                case TRANSACTION_recordCountEvent:
                    return "recordCountEvent";
                case TRANSACTION_recordMiTelephonyEvent:
                    return "recordMiTelephonyEvent";
                case TRANSACTION_getStringFromCloud:
                    return "getStringFromCloud";
                case TRANSACTION_getStringListFromCloud:
                    return "getStringListFromCloud";
                case TRANSACTION_getStringMapFromCloud:
                    return "getStringMapFromCloud";
                case TRANSACTION_getIntFromCloud:
                    return "getIntFromCloud";
                case TRANSACTION_getLongFromCloud:
                    return "getLongFromCloud";
                case TRANSACTION_getFloatFromCloud:
                    return "getFloatFromCloud";
                case TRANSACTION_getBooleanFromCloud:
                    return "getBooleanFromCloud";
                case TRANSACTION_compressJpgForSatelliteData:
                    return "compressJpgForSatelliteData";
                case TRANSACTION_surperviseForSatelliteData:
                    return "surperviseForSatelliteData";
            }

            return null;
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the user range must carry the interface token. Built-in codes such as
            // INTERFACE_TRANSACTION sit outside this range and arrive without one, so checking
            // them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // A descriptor query is answered by writing DESCRIPTOR alone; no method is called.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            // Each case reads arguments in the exact order the matching Proxy method wrote them.
            // It then calls enforceNoDataAvail, which fails the call if bytes remain unread, so a
            // mismatch in argument count between the two sides surfaces here instead of shifting
            // later reads.
            switch (code) {
                case TRANSACTION_registerMiPhoneCallback: {
                    String arg0 = data.readString();
                    // readStrongBinder yields the binder Proxy wrote with writeStrongInterface,
                    // and asInterface turns it back into an IMiPhoneCallback.
                    IMiPhoneCallback arg1 = IMiPhoneCallback.Stub.asInterface(data.readStrongBinder());
                    int arg2 = data.readInt();
                    data.enforceNoDataAvail();
                    registerMiPhoneCallback(arg0, arg1, arg2);
                    // The no-exception marker must come before any result, because Proxy calls
                    // readException first and only then reads the result.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterMiPhoneCallback: {
                    String arg0 = data.readString();
                    IMiPhoneCallback arg1 = IMiPhoneCallback.Stub.asInterface(data.readStrongBinder());
                    int arg2 = data.readInt();
                    data.enforceNoDataAvail();
                    unregisterMiPhoneCallback(arg0, arg1, arg2);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_recordObjectEvent: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    Map<String, String> arg3 = null;
                    // A negative size marks a null map
                    int n = data.readInt();
                    // Example: n = 2 reads "k1", "v1", "k2", "v2" and stores two entries, while n
                    // = 0 yields an empty map. If a key appears twice in the stream, the later
                    // value overwrites the earlier one.
                    if (n >= 0) {
                        Map<String, String> arg = new HashMap<>();
                        // The lambda fills the same HashMap that arg3 then refers to, so the
                        // entries read here are the ones the implementation sees.
                        Map<String, String> finalR = arg;
                        IntStream.range(0, n)
                                .forEach(index -> {
                                    String key = data.readString();
                                    String value = data.readString();
                                    finalR.put(key, value);
                                });
                        arg3 = arg;
                    }
                    data.enforceNoDataAvail();
                    recordObjectEvent(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_recordCountEvent: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    data.enforceNoDataAvail();
                    recordCountEvent(arg0, arg1, arg2);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_recordMiTelephonyEvent: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    data.enforceNoDataAvail();
                    // The result map goes out via writeMap and is read back in Proxy with
                    // readHashMap; the two calls must stay paired.
                    Map _result = recordMiTelephonyEvent(arg0, arg1, arg2);
                    reply.writeNoException();
                    // Written after writeNoException, matching the order in which Proxy reads the
                    // reply.
                    reply.writeMap(_result);
                    break;
                }
                case TRANSACTION_getStringFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    data.enforceNoDataAvail();
                    String _result = getStringFromCloud(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_getStringListFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // createStringArrayList returns null when the sender wrote a null list, so
                    // arg2 may be null.
                    List<String> arg2 = data.createStringArrayList();
                    data.enforceNoDataAvail();
                    List<String> _result = getStringListFromCloud(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    break;
                }
                case TRANSACTION_getStringMapFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    Map<String, String> arg2 = null;
                    // Same count-then-pairs format as recordObjectEvent: any negative count leaves
                    // arg2 null.
                    int n = data.readInt();
                    if (n >= 0) {
                        Map<String, String> arg = new HashMap<>();
                        Map<String, String> finalTmp = arg;
                        IntStream.range(0, n)
                                .forEach(index -> {
                                    String key = data.readString();
                                    String value = data.readString();
                                    finalTmp.put(key, value);
                                });
                        arg2 = arg;
                    }
                    data.enforceNoDataAvail();
                    Map<String, String> _result = getStringMapFromCloud(arg0, arg1, arg2);
                    reply.writeNoException();
                    // A null result is written as -1, and Proxy's n >= 0 test turns it back into
                    // null. The reply then holds the no-exception marker followed by -1.
                    if (_result == null) {
                        reply.writeInt(-1);
                        break;
                    }
                    // Writes the count and then each pair in the map's iteration order. For
                    // example, {"a":"1"} becomes 1, "a", "1".
                    reply.writeInt(_result.size());
                    _result.forEach((k, v) -> {
                        reply.writeString(k);
                        reply.writeString(v);
                    });
                    break;
                }
                case TRANSACTION_getIntFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // The default is read with the reader that matches Proxy's writer (readInt for
                    // writeInt); a different reader would desynchronize the stream.
                    int defVal = data.readInt();
                    data.enforceNoDataAvail();
                    int _result = getIntFromCloud(arg0, arg1, defVal);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_getLongFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // readLong pairs with Proxy's writeLong.
                    long defVal = data.readLong();
                    data.enforceNoDataAvail();
                    long _result = getLongFromCloud(arg0, arg1, defVal);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    break;
                }
                case TRANSACTION_getFloatFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // readFloat pairs with Proxy's writeFloat.
                    float defVal = data.readFloat();
                    data.enforceNoDataAvail();
                    float _result = getFloatFromCloud(arg0, arg1, defVal);
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    break;
                }
                case TRANSACTION_getBooleanFromCloud: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    // readBoolean pairs with Proxy's writeBoolean.
                    boolean defVal = data.readBoolean();
                    data.enforceNoDataAvail();
                    boolean _result = getBooleanFromCloud(arg0, arg1, defVal);
                    reply.writeNoException();
                    reply.writeBoolean(_result);
                    break;
                }
                case TRANSACTION_compressJpgForSatelliteData: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    data.enforceNoDataAvail();
                    // The int result passes through unchanged after the no-exception marker.
                    int _result = compressJpgForSatelliteData(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_surperviseForSatelliteData: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    data.enforceNoDataAvail();
                    // Same layout as the case above, under its own code.
                    int _result = surperviseForSatelliteData(arg0, arg1, arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                default: {
                    // Any code not listed, such as a built-in one, is handed to Binder's own
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }

            // Returning true tells the Binder layer that this code was handled and that reply
            // holds the answer.
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            // 13 is the offset of TRANSACTION_surperviseForSatelliteData from
            // FIRST_CALL_TRANSACTION. Adding a method means raising this value to the new highest
            // offset.
            return 13;
        }

        /**
         * Sending side, used when asInterface finds no local object. Each method turns one call
         * into one blocking transaction on the held binder.
         */
        private static class Proxy implements IMiTelephony {
            /**
             * Set once in the constructor. Every method transacts on it, and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                // The same token every request writes as its first item.
                return DESCRIPTOR;
            }

            @Override
            public void registerMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                                int eventId) throws RemoteException {
                // The request parcel is obtained for the remote binder, and the reply parcel is a
                // plain pooled one.
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                // Both parcels are recycled in finally, even when transact or readException
                // throws. After that they must not be read, which is why each lookup copies its
                // result out inside the try.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    // Writes the callback's binder so the receiving side can rebuild an
                    // IMiPhoneCallback from it.
                    _data.writeStrongInterface(callback);
                    _data.writeInt(eventId);
                    // Flags 0 makes this a blocking two-way call: transact returns only after Stub
                    // has filled _reply.
                    this.mRemote.transact(TRANSACTION_registerMiPhoneCallback, _data, _reply, 0);
                    // Rethrows an exception recorded by the remote side; otherwise it consumes the
                    // no-exception marker Stub wrote.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void unregisterMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                                  int eventId) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeStrongInterface(callback);
                    _data.writeInt(eventId);
                    // Same sequence as registerMiPhoneCallback, sent under the unregister code.
                    this.mRemote.transact(TRANSACTION_unregisterMiPhoneCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void recordObjectEvent(String callingPkg, String category, String key,
                                          Map<String, String> params) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(category);
                    _data.writeString(key);
                    // Null params is sent as -1, and Stub's n >= 0 test turns that back into null.
                    if (params == null) {
                        _data.writeInt(-1);
                    } else {
                        // Writes the size and then each pair. Example: {"x":"1","y":"2"} goes out
                        // as 2, "x", "1", "y", "2", or with the two pairs swapped; either order
                        // works because Stub rebuilds a HashMap.
                        _data.writeInt(params.size());
                        params.forEach((k, v) -> {
                            _data.writeString(k);
                            _data.writeString(v);
                        });
                    }
                    this.mRemote.transact(TRANSACTION_recordObjectEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void recordCountEvent(String callingPkg, String category,
                                         String key) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(category);
                    _data.writeString(key);
                    // No result is read; readException alone tells the call whether it succeeded.
                    this.mRemote.transact(TRANSACTION_recordCountEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public Map recordMiTelephonyEvent(String callingPkg, String category,
                                                           String key) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(category);
                    _data.writeString(key);
                    this.mRemote.transact(TRANSACTION_recordMiTelephonyEvent, _data, _reply, 0);
                    _reply.readException();
                    Map _result;
                    // readHashMap uses this class loader to resolve any typed values stored in the
                    // map.
                    ClassLoader cl = this.getClass().getClassLoader();
                    _result = _reply.readHashMap(cl);
                    // Returning inside try is fine: the finally still recycles both parcels after
                    // _result has been read out.
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public String getStringFromCloud(String callingPkg, String key,
                                             String defValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    _data.writeString(defValue);
                    this.mRemote.transact(TRANSACTION_getStringFromCloud, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, matching Stub's
                    // writeNoException-then-writeString order.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<String> getStringListFromCloud(String callingPkg, String key,
                                                       List<String> defValues) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    // A null list is written with count -1 and comes back as null on the other
                    // side.
                    _data.writeStringList(defValues);
                    this.mRemote.transact(TRANSACTION_getStringListFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public Map<String, String> getStringMapFromCloud(String callingPkg, String key,
                                                             Map<String, String> defValues) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                Map<String, String> result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    if (defValues == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(defValues.size());
                        defValues.forEach((k, v) -> {
                            _data.writeString(k);
                            _data.writeString(v);
                        });
                    }
                    this.mRemote.transact(TRANSACTION_getStringMapFromCloud, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException; a negative count is the null marker Stub writes
                    // for a null result.
                    int n = _reply.readInt();
                    Map<String, String> _result = null;
                    if (n >= 0) {
                        Map<String, String> arg = new HashMap<>();
                        Map<String, String> finalResult = arg;
                        // Example: a reply holding 2, "a", "1", "b", "2" yields {a=1, b=2}. A key
                        // repeated in the stream keeps its last value.
                        IntStream.range(0, n)
                                .forEach(i -> {
                                    String entryKey = _reply.readString();
                                    String value = _reply.readString();
                                    finalResult.put(entryKey, value);
                                });
                        _result = arg;
                    }

                    // Assigned inside try so the value survives the recycle in finally.
                    result = _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public int getIntFromCloud(String callingPkg, String key, int defValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    // A primitive default, so there is no null marker; the remote side always
                    // receives a value.
                    _data.writeInt(defValue);
                    this.mRemote.transact(TRANSACTION_getIntFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public long getLongFromCloud(String callingPkg, String key, long defValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    // The long default uses writeLong, matching Stub's readLong.
                    _data.writeLong(defValue);
                    this.mRemote.transact(TRANSACTION_getLongFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public float getFloatFromCloud(String callingPkg, String key, float defValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    // The float default uses writeFloat, matching Stub's readFloat.
                    _data.writeFloat(defValue);
                    this.mRemote.transact(TRANSACTION_getFloatFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean getBooleanFromCloud(String callingPkg, String key,
                                               boolean defValue) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callingPkg);
                    _data.writeString(key);
                    _data.writeBoolean(defValue);
                    this.mRemote.transact(TRANSACTION_getBooleanFromCloud, _data, _reply, 0);
                    _reply.readException();
                    // readBoolean pairs with Stub's writeBoolean of the result.
                    _result = _reply.readBoolean();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int compressJpgForSatelliteData(String input, String output,
                                                   String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(input);
                    _data.writeString(output);
                    _data.writeString(pkgName);
                    // Same token-arguments-transact-readException sequence as the other methods,
                    // under this code.
                    this.mRemote.transact(TRANSACTION_compressJpgForSatelliteData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int surperviseForSatelliteData(String input, String output,
                                                  String pkgName) throws RemoteException {
                Parcel _data = Parcel.obtain(this.asBinder());
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(input);
                    _data.writeString(output);
                    _data.writeString(pkgName);
                    // Same sequence again, under the last code, offset 13.
                    this.mRemote.transact(TRANSACTION_surperviseForSatelliteData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Stand-alone implementation with no binder behind it. Void methods do nothing, lookups return
     * null, 0 or false regardless of the default passed, and asBinder returns null.
     */
    class Default implements IMiTelephony {
        @Override
        public void registerMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                            int eventId) throws RemoteException {

        }

        @Override
        public void unregisterMiPhoneCallback(String callingPkg, IMiPhoneCallback callback,
                                              int eventId) throws RemoteException {

        }

        @Override
        public void recordObjectEvent(String callingPkg, String category, String key,
                                      Map<String, String> params) throws RemoteException {

        }

        @Override
        public void recordCountEvent(String callingPkg, String category,
                                     String key) throws RemoteException {

        }

        @Override
        public Map recordMiTelephonyEvent(String callingPkg, String category,
                                                   String key) throws RemoteException {
            // Returns null rather than an empty map.
            return null;
        }

        @Override
        public String getStringFromCloud(String callingPkg, String key,
                                         String defValue) throws RemoteException {
            // Returns null, not defValue.
            return null;
        }

        @Override
        public List<String> getStringListFromCloud(String callingPkg, String key,
                                                   List<String> defValues) throws RemoteException {
            // Returns null, not defValues.
            return null;
        }

        @Override
        public Map<String, String> getStringMapFromCloud(String callingPkg, String key,
                                                         Map<String, String> defValues) throws RemoteException {
            // Returns null, not defValues.
            return null;
        }

        @Override
        public int getIntFromCloud(String callingPkg, String key, int defValue) throws RemoteException {
            // Returns 0, not defValue. For example, getIntFromCloud(pkg, key, 5) returns 0.
            return 0;
        }

        @Override
        public long getLongFromCloud(String callingPkg, String key, long defValue) throws RemoteException {
            // Returns 0 whatever defValue is.
            return 0;
        }

        @Override
        public float getFloatFromCloud(String callingPkg, String key, float defValue) throws RemoteException {
            // Returns 0 whatever defValue is.
            return 0;
        }

        @Override
        public boolean getBooleanFromCloud(String callingPkg, String key,
                                           boolean defValue) throws RemoteException {
            // Returns false even when defValue is true.
            return false;
        }

        @Override
        public int compressJpgForSatelliteData(String input, String output,
                                               String pkgName) throws RemoteException {
            // Returns 0 and does nothing with the three strings.
            return 0;
        }

        @Override
        public int surperviseForSatelliteData(String input, String output,
                                              String pkgName) throws RemoteException {
            // Returns 0 and does nothing with the three strings.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so asBinder has nothing to return.
            return null;
        }
    }
}
