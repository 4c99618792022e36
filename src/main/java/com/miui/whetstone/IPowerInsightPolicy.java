/*
 * Defines a synchronous Binder interface. Through it a caller reads per-uid long values,
 * subscription records, per-process CPU statistic lists for a tracker type, a single long and a
 * list of uid/session pairs, and hands the implementing side an IBinder of its own. Each Proxy
 * method writes the interface token and its arguments, transacts with flag 0, waits, rethrows any
 * exception the remote side reported, and then reads the result. The Stub's onTransact does the
 * reverse, dispatching on transaction codes that are fixed offsets from FIRST_CALL_TRANSACTION and
 * must match on both ends. Default answers every query with 0 or null.
 */
package com.miui.whetstone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.SubscriptionInfo;

import java.util.List;

public interface IPowerInsightPolicy extends IInterface {
    public static final String DESCRIPTOR = "com.miui.whetstone.IPowerInsightPolicy";
    /**
     * Values for the type argument of getProcessCpuStats; onTransact passes the int through
     * without checking it.
     */
    public static final int TRACKER_TYPE_CPU = 0;
    public static final int TRACKER_TYPE_DDR = 1;

    List<ActiveSessionInfo> getActiveSessions() throws RemoteException;

    SubscriptionInfo getActiveSubscriptionInfo(int subId) throws RemoteException;

    List<SubscriptionInfo> getActiveSubscriptionInfoList() throws RemoteException;

    List<PowerInsightCpuStats> getProcessCpuStats(int type) throws RemoteException;

    long getRefreshRateNoForLtpo() throws RemoteException;

    long getUidRxBytes(int uid) throws RemoteException;

    long getUidTxBytes(int uid) throws RemoteException;

    void offerPowerInsightIBinder(IBinder client) throws RemoteException;

    public abstract class Stub extends Binder implements IPowerInsightPolicy {
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus an offset, from 0 for
         * offerPowerInsightIBinder up to 7 for getActiveSessions. The declaration order differs
         * from the numbering, and only the numbers matter on the wire, so renumbering an entry
         * breaks peers that use the old value.
         */
        static final int TRANSACTION_getActiveSessions = (Binder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getActiveSubscriptionInfo = (Binder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getActiveSubscriptionInfoList = (Binder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getProcessCpuStats = (Binder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getRefreshRateNoForLtpo = (Binder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getUidRxBytes = (Binder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getUidTxBytes = (Binder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_offerPowerInsightIBinder = (Binder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself for a binder in this process, so calls run directly without
         * parceling; a remote binder is wrapped in a Proxy, and null gives null.
         */
        public static IPowerInsightPolicy asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                if (iIn != null && iIn instanceof IPowerInsightPolicy) {
                    return (IPowerInsightPolicy) iIn;
                }
                return new Proxy(obj);
            }
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Maps each of the eight codes to its method name for tracing; an unknown code yields
         * null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_offerPowerInsightIBinder:
                    return "offerPowerInsightIBinder";
                case TRANSACTION_getUidRxBytes:
                    return "getUidRxBytes";
                case TRANSACTION_getUidTxBytes:
                    return "getUidTxBytes";
                case TRANSACTION_getActiveSubscriptionInfoList:
                    return "getActiveSubscriptionInfoList";
                case TRANSACTION_getActiveSubscriptionInfo:
                    return "getActiveSubscriptionInfo";
                case TRANSACTION_getProcessCpuStats:
                    return "getProcessCpuStats";
                case TRANSACTION_getRefreshRateNoForLtpo:
                    return "getRefreshRateNoForLtpo";
                case TRANSACTION_getActiveSessions:
                    return "getActiveSessions";
                default:
                    return null;
            }
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * TRANSACTION_getActiveSessions is 1 + 7 = 8, so this returns 7, the highest offset in
         * use.
         */
        public int getMaxTransactionId() {
            return TRANSACTION_getActiveSessions - 1;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; enforceInterface throws on a token
            // other than DESCRIPTOR before any argument is read.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION is answered with the descriptor string instead of a method
            // call.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_offerPowerInsightIBinder:
                        // Returns the binder the Proxy wrote with writeStrongBinder, or null if
                        // null was sent.
                        IBinder _arg0 = data.readStrongBinder();
                        // Throws if bytes remain after the expected arguments, so the method runs
                        // only on a parcel of exactly the expected shape.
                        data.enforceNoDataAvail();
                        offerPowerInsightIBinder(_arg0);
                        // Even a void method writes the success header, because the Proxy always
                        // calls readException on the reply.
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getUidRxBytes:
                        int _arg02 = data.readInt();
                        data.enforceNoDataAvail();
                        long _result = getUidRxBytes(_arg02);
                        // The success header comes first and the result second; the Proxy reads
                        // them in the same order, so swapping them here breaks every caller.
                        reply.writeNoException();
                        reply.writeLong(_result);
                        return true;
                    case TRANSACTION_getUidTxBytes:
                        int _arg03 = data.readInt();
                        data.enforceNoDataAvail();
                        long _result2 = getUidTxBytes(_arg03);
                        reply.writeNoException();
                        reply.writeLong(_result2);
                        return true;
                    case TRANSACTION_getActiveSubscriptionInfoList:
                        // This case and the other two without arguments read nothing from data
                        // after the token.
                        List<SubscriptionInfo> _result3 = getActiveSubscriptionInfoList();
                        reply.writeNoException();
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the elements
                        // as a return value. A null list is written as length -1 and comes back as
                        // null in the Proxy.
                        reply.writeTypedList(_result3, 1);
                        return true;
                    case TRANSACTION_getActiveSubscriptionInfo:
                        int _arg04 = data.readInt();
                        data.enforceNoDataAvail();
                        SubscriptionInfo _result4 = getActiveSubscriptionInfo(_arg04);
                        reply.writeNoException();
                        // A null result is written as a 0 marker, so the Proxy's readTypedObject
                        // returns null instead of failing.
                        reply.writeTypedObject(_result4, 1);
                        return true;
                    case TRANSACTION_getProcessCpuStats:
                        int _arg05 = data.readInt();
                        data.enforceNoDataAvail();
                        List<PowerInsightCpuStats> _result5 = getProcessCpuStats(_arg05);
                        reply.writeNoException();
                        reply.writeTypedList(_result5, 1);
                        return true;
                    case TRANSACTION_getRefreshRateNoForLtpo:
                        long _result6 = getRefreshRateNoForLtpo();
                        reply.writeNoException();
                        reply.writeLong(_result6);
                        return true;
                    case TRANSACTION_getActiveSessions:
                        List<ActiveSessionInfo> _result7 = getActiveSessions();
                        reply.writeNoException();
                        // Each ActiveSessionInfo writes its uid and then its session, so the list
                        // costs a length plus two ints per element.
                        reply.writeTypedList(_result7, 1);
                        return true;
                    default:
                        // Codes outside the eight known ones go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Caller-side implementation. Each method builds a fresh pair of parcels, sends one
         * blocking transaction on the held binder and unpacks the reply.
         */
        private static class Proxy implements IPowerInsightPolicy {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IPowerInsightPolicy.DESCRIPTOR;
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public void offerPowerInsightIBinder(IBinder powerinsightBinder) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    _data.writeStrongBinder(powerinsightBinder);
                    // Flag 0 makes transact block until the implementation returns, unlike the
                    // one-way client callback, so a slow implementation stalls this thread.
                    this.mRemote.transact(Stub.TRANSACTION_offerPowerInsightIBinder, _data, _reply, 0);
                    // Rethrows an exception that the implementing side reported in the reply
                    // header; otherwise it returns and the result can be read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public long getUidRxBytes(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_getUidRxBytes, _data, _reply, 0);
                    _reply.readException();
                    // The long is read only after readException has confirmed success; for uid
                    // 1000 the reply holds a header and then one long.
                    return _reply.readLong();
                } finally {
                    // Both parcels are released on every path, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public long getUidTxBytes(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    _data.writeInt(uid);
                    this.mRemote.transact(Stub.TRANSACTION_getUidTxBytes, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public List<SubscriptionInfo> getActiveSubscriptionInfoList() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getActiveSubscriptionInfoList, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList builds a new ArrayList using each element's CREATOR;
                    // the -1 length that the Stub writes for a null list gives null here, so
                    // callers must check for it.
                    return _reply.createTypedArrayList(SubscriptionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public SubscriptionInfo getActiveSubscriptionInfo(int subId) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    _data.writeInt(subId);
                    this.mRemote.transact(Stub.TRANSACTION_getActiveSubscriptionInfo, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the Stub wrote the null marker, for example when no record
                    // matches subId.
                    return _reply.readTypedObject(SubscriptionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public List<PowerInsightCpuStats> getProcessCpuStats(int type) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_getProcessCpuStats, _data, _reply, 0);
                    _reply.readException();
                    // Elements are rebuilt with PowerInsightCpuStats.CREATOR, so its read order
                    // must match the order in which each element writes itself.
                    return _reply.createTypedArrayList(PowerInsightCpuStats.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public long getRefreshRateNoForLtpo() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getRefreshRateNoForLtpo, _data, _reply, 0);
                    _reply.readException();
                    // No arguments follow the token; the reply carries only the header and one
                    // long.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.miui.whetstone.IPowerInsightPolicy
            public List<ActiveSessionInfo> getActiveSessions() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IPowerInsightPolicy.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getActiveSessions, _data, _reply, 0);
                    _reply.readException();
                    // Each element is rebuilt by the ActiveSessionInfo Parcel constructor, which
                    // reads uid and then session.
                    return _reply.createTypedArrayList(ActiveSessionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing and talks to no remote side: the long getters return 0, the object getters
     * return null, and offerPowerInsightIBinder ignores its binder.
     */
    public static class Default implements IPowerInsightPolicy {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public void offerPowerInsightIBinder(IBinder powerinsightBinder) throws RemoteException {
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public long getUidRxBytes(int uid) throws RemoteException {
            // A caller cannot tell this 0 from a real zero reported by a remote implementation.
            return 0;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public long getUidTxBytes(int uid) throws RemoteException {
            return 0;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public List<SubscriptionInfo> getActiveSubscriptionInfoList() throws RemoteException {
            return null;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public SubscriptionInfo getActiveSubscriptionInfo(int subId) throws RemoteException {
            return null;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public List<PowerInsightCpuStats> getProcessCpuStats(int type) throws RemoteException {
            return null;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public long getRefreshRateNoForLtpo() throws RemoteException {
            return 0;
        }

        @Override // com.miui.whetstone.IPowerInsightPolicy
        public List<ActiveSessionInfo> getActiveSessions() throws RemoteException {
            return null;
        }
    }
}
