/*
 * Defines a one-way Binder callback that delivers an integer event code and an optional Bundle to
 * a receiver. A sender wraps a remote IBinder with Stub.asInterface and gets either the local Stub
 * or a Proxy. The Proxy's notifyEvent writes the interface token, the code and the Bundle, then
 * sends them without waiting. On the receiving side, onTransact checks the token, reads the two
 * arguments in the same order and calls the subclass's notifyEvent.
 */
package com.miui.whetstone;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPowerInsightClient extends IInterface {
    public static final String DESCRIPTOR = "com.miui.whetstone.IPowerInsightClient";
    /**
     * Values for the event argument of notifyEvent; the Binder layer passes the int through
     * without checking it against this list.
     */
    public static final int AUDIO_START = 1;
    public static final int AUDIO_STOP = 2;
    public static final int AUDIO_DEVICE_UPDATE = 3;
    public static final int AUDIO_TRACK_VOLUME_UPDATE = 4;
    public static final int AUDIO_FINAL_VOLUME_UPDATE = 5;
    public static final int AUDIO_IN_START = 6;
    public static final int AUDIO_IN_STOP = 7;
    public static final int GPS_START = 8;
    public static final int GPS_STOP = 9;
    public static final int WIFI_START_SCAN = 10;
    public static final int WIFI_STOP_SCAN = 11;
    public static final int FLOAT_WINDOW = 13;

    void notifyEvent(int event, Bundle bundle) throws RemoteException;

    public abstract class Stub extends Binder implements IPowerInsightClient {

        /**
         * FIRST_CALL_TRANSACTION is 1, so this code is 1, which is the literal case in onTransact;
         * both ends must agree on it.
         */
        static final int TRANSACTION_notifyEvent = (Binder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in this process answers queryLocalInterface with the Stub itself, so calls skip
         * parceling; a remote one gets a Proxy, and null gives null.
         */
        public static IPowerInsightClient asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                if (iIn != null && iIn instanceof IPowerInsightClient) {
                    return (IPowerInsightClient) iIn;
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
         * Maps the one known code to its method name for tracing; every other code yields null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            if (transactionCode != TRANSACTION_notifyEvent) {
                return null;
            }
            return "notifyEvent";
        }

        @Override // android.os.Binder
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        /**
         * With TRANSACTION_notifyEvent equal to 1, this returns 0, the offset of the only method.
         */
        public int getMaxTransactionId() {
            return TRANSACTION_notifyEvent - 1;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry an interface token; enforceInterface throws when the
            // token is not DESCRIPTOR, so a parcel meant for another interface is rejected.
            if (code >= Binder.FIRST_CALL_TRANSACTION && code <= Binder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION asks which interface this binder implements and is answered
            // with DESCRIPTOR instead of a method call.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // Read in the order the Proxy writes them, the int and then the typed
                        // Bundle; a Bundle sent as null arrives as null.
                        int _arg0 = data.readInt();
                        Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                        // Throws if bytes remain after the two arguments, so notifyEvent never
                        // runs on a parcel with extra data.
                        data.enforceNoDataAvail();
                        // Nothing is written to reply, because the call is one-way.
                        notifyEvent(_arg0, _arg1);
                        return true;
                    default:
                        // Codes other than notifyEvent go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Caller-side implementation that turns each notifyEvent into a transaction on the remote
         * binder it holds.
         */
        private static class Proxy implements IPowerInsightClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IPowerInsightClient.DESCRIPTOR;
            }

            @Override // com.miui.whetstone.IPowerInsightClient
            public void notifyEvent(int event, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    // The token goes first and the arguments follow in the order onTransact reads
                    // them.
                    _data.writeInterfaceToken(IPowerInsightClient.DESCRIPTOR);
                    _data.writeInt(event);
                    // A null bundle is written as a marker and read back as null, so callers may
                    // pass null.
                    _data.writeTypedObject(bundle, 0);
                    // FLAG_ONEWAY makes transact return without waiting, so there is no reply
                    // parcel and an exception thrown by the receiver's notifyEvent never reaches
                    // this caller.
                    this.mRemote.transact(Stub.TRANSACTION_notifyEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel goes back to the pool even when
                    // transact throws.
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: asBinder returns null and notifyEvent drops the event.
     */
    public static class Default implements IPowerInsightClient {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.miui.whetstone.IPowerInsightClient
        public void notifyEvent(int event, Bundle bundle) throws RemoteException {
        }
    }
}
