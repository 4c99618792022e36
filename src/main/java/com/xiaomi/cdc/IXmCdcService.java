/*
 * Defines the binder contract for three CDC calls and both ends of it. Callers get an
 * IXmCdcService from Stub.asInterface, which returns the same-process object directly or wraps a
 * remote binder in Proxy. Proxy writes the interface token and arguments into a Parcel and
 * transacts with codes 1 to 3. The receiving Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the matching method, and writes a no-exception header followed by the
 * boolean result. Proxy reads these back in that same order. Default answers false to every call
 * and has no binder.
 */
package com.xiaomi.cdc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXmCdcService extends IInterface {
    /**
     * Interface token that Proxy writes and onTransact checks. Both sides must use the same
     * string, or enforceInterface rejects the call.
     */
    String DESCRIPTOR = "com.xiaomi.cdc.IXmCdcService";

    boolean reportDataToCdc(int eventId, Bundle data) throws RemoteException;

    boolean reportDataToCdcLegacy(String eventName, Bundle data) throws RemoteException;

    boolean requestCdcDataAsync(int msgId, int slotId, IXmCdcResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IXmCdcService {
        /**
         * These codes travel on the wire, so changing one breaks any peer built with the old
         * value. getDefaultTransactionName maps the same numbers to names.
         */
        static final int TRANSACTION_reportDataToCdc = 1;
        static final int TRANSACTION_reportDataToCdcLegacy = 2;
        static final int TRANSACTION_requestCdcDataAsync = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IXmCdcService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A missing or foreign local interface means the binder lives in another process, so
            // calls go through a Proxy that marshals them into parcels.
            if (localInterface == null || !(localInterface instanceof IXmCdcService)) {
                return new Proxy(binder);
            }
            return (IXmCdcService) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "reportDataToCdc";
                case 2:
                    return "reportDataToCdcLegacy";
                case 3:
                    return "requestCdcDataAsync";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.xiaomi.cdc.IXmCdcService";
            // Only user call codes carry an interface token. Framework codes such as
            // INTERFACE_TRANSACTION lie outside that range and skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else {
                switch (code) {
                    case 1:
                        int eventId = data.readInt();
                        // readTypedObject accepts the null marker that writeTypedObject writes, so
                        // eventData is null when the caller passed no Bundle.
                        Bundle eventData = data.readTypedObject(Bundle.CREATOR);
                        // Throws if unread bytes remain, so a caller that sends extra or
                        // mismatched arguments fails instead of being half read.
                        data.enforceNoDataAvail();
                        boolean reportDataToCdc = reportDataToCdc(eventId, eventData);
                        // The no-exception header must precede the result, because Proxy calls
                        // readException before readBoolean.
                        reply.writeNoException();
                        reply.writeBoolean(reportDataToCdc);
                        break;
                    case 2:
                        String eventName = data.readString();
                        Bundle legacyData = data.readTypedObject(Bundle.CREATOR);
                        data.enforceNoDataAvail();
                        boolean reportDataToCdcLegacy = reportDataToCdcLegacy(eventName, legacyData);
                        reply.writeNoException();
                        reply.writeBoolean(reportDataToCdcLegacy);
                        break;
                    case 3:
                        int msgId = data.readInt();
                        int slotId = data.readInt();
                        // The callback arrives as a raw binder and is wrapped through
                        // IXmCdcResponse.Stub.asInterface, so the service can call back into the
                        // requesting process.
                        IXmCdcResponse response = IXmCdcResponse.Stub.asInterface(data.readStrongBinder());
                        data.enforceNoDataAvail();
                        boolean requestCdcDataAsync = requestCdcDataAsync(msgId, slotId, response);
                        reply.writeNoException();
                        reply.writeBoolean(requestCdcDataAsync);
                        break;
                    default:
                        // Codes not listed here go to Binder's own handling, which covers the
                        // framework's reserved transactions.
                        return super.onTransact(code, data, reply, flags);
                }
                return true;
            }
        }

        public int getMaxTransactionId() {
            return 2;
        }

        private static class Proxy implements IXmCdcService {

            /**
             * The remote binder that every call is sent through. asBinder also returns it, so
             * CdcManager can link its death recipient to it.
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
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean reportDataToCdc(int eventId, Bundle data) throws RemoteException {
                boolean result;
                // The data parcel is obtained for the target binder. Both parcels are recycled in
                // finally, even when transact or readException throws.
                Parcel dataParcel = Parcel.obtain(asBinder());
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    dataParcel.writeInt(eventId);
                    dataParcel.writeTypedObject(data, 0);
                    // Flags 0 makes the call synchronous, so the thread blocks until the service
                    // has written the reply.
                    this.mRemote.transact(Stub.TRANSACTION_reportDataToCdc, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    result = replyParcel.readBoolean();
                    return result;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public boolean reportDataToCdcLegacy(String eventName, Bundle data) throws RemoteException {
                boolean result;
                Parcel dataParcel = Parcel.obtain(asBinder());
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    dataParcel.writeString(eventName);
                    dataParcel.writeTypedObject(data, 0);
                    this.mRemote.transact(Stub.TRANSACTION_reportDataToCdcLegacy, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    result = replyParcel.readBoolean();
                    return result;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }

            @Override
            public boolean requestCdcDataAsync(int msgId, int slotId, IXmCdcResponse response) throws RemoteException {
                boolean result;
                Parcel dataParcel = Parcel.obtain(asBinder());
                Parcel replyParcel = Parcel.obtain();
                try {
                    dataParcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    dataParcel.writeInt(msgId);
                    dataParcel.writeInt(slotId);
                    // Writes the callback's binder so the service can call into it; this call
                    // itself still waits for the boolean reply.
                    dataParcel.writeStrongInterface(response);
                    this.mRemote.transact(Stub.TRANSACTION_requestCdcDataAsync, dataParcel, replyParcel, 0);
                    replyParcel.readException();
                    result = replyParcel.readBoolean();
                    return result;
                } finally {
                    replyParcel.recycle();
                    dataParcel.recycle();
                }
            }
        }
    }

    /**
     * Fallback implementation where every call reports failure with false. asBinder returns null,
     * so there is nothing to transact with or link to.
     */
    public class Default implements IXmCdcService {
        @Override // com.xiaomi.cdc.IXmCdcService
        public boolean requestCdcDataAsync(int msgId, int slotId, IXmCdcResponse response) {
            return false;
        }

        @Override // com.xiaomi.cdc.IXmCdcService
        public boolean reportDataToCdc(int eventId, Bundle data) {
            return false;
        }

        @Override // com.xiaomi.cdc.IXmCdcService
        public boolean reportDataToCdcLegacy(String eventName, Bundle data) {
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
